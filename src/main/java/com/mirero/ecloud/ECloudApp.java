/*
 * Application object that holds process-wide IM state: the login and config models, the
 * MessageContentResolver, the status thread and a set of volatile connection flags that other
 * threads set and read without locking. The single instance is published in attachBaseContext, so
 * static code can reach it through i() before onCreate runs. Language and login-type choices
 * persist in a private preference file named ecloud_im and are written asynchronously with apply.
 */
package com.mirero.ecloud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.mirero.ecloud.model.ConfigInfo;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.service.MessageContentResolver;
import com.mirero.ecloud.service.StatusThread;

/**
 * IM 部分的 Application：保存登录信息、连接状态标志、消息变化分发器和状态拉取线程。
 * 其它类通过 ECloudApp.i() 取得它（im/data 下的 AUTHORITY 在类加载时就要用到）。
 */
public class ECloudApp extends Application {

	private static final String PREFS = "ecloud_im";
	private static final String KEY_LANG = "im_language";
	private static final String KEY_LOGINTYPE = "im_logintype";

	/**
	 * Set in attachBaseContext; i() returns null only if it is called before the Application is
	 * attached.
	 */
	private static ECloudApp instance;

	/** 登录已发出、数据尚未就绪 */
	public volatile boolean isLoginAndWait;
	/** 数据库复制进度，负数表示没有复制 */
	public volatile int dbcopyStep = -1;

	/**
	 * Written and read from different threads, hence volatile. Each flag is independent, and
	 * nothing here keeps the flags consistent with one another.
	 */
	private volatile boolean connect;
	private volatile boolean connecting;
	private volatile boolean repeatLogin;
	private volatile boolean forbidden;
	private volatile boolean serverOverload;
	private volatile boolean needUpgrade;

	/**
	 * Created with the Application and never replaced, so references handed out by the getters
	 * stay valid for the life of the process.
	 */
	private final LoginInfo loginInfo = new LoginInfo();
	private final ConfigInfo configInfo = new ConfigInfo();
	private final MessageContentResolver messageContentResolver = new MessageContentResolver();
	private StatusThread statusThread;

	public static ECloudApp i() {
		return instance;
	}

	/**
	 * Providers are created before onCreate and the im/data authorities read ECloudApp.i() when
	 * they load, so the instance is set as soon as the base context is attached.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public MessageContentResolver getMessageContentResolver() {
		return messageContentResolver;
	}

	public synchronized StatusThread GetStatusThread() {
		return statusThread;
	}

	public synchronized void SetStatusThread(StatusThread thread) {
		// Replacing the thread stops the old one first. Passing the same thread again stops
		// nothing, and passing null stops the current thread and clears the field.
		if (statusThread != null && statusThread != thread) {
			statusThread.Stop();
		}
		statusThread = thread;
	}

	/** IM 语言：保存的是 1 中文、2 英文；返回 0 中文、1 英文 */
	public int GetCurrentLang() {
		// A stored 2 maps to 1 (English). A stored 1, which is also the default when nothing was
		// saved, maps to 0 (Chinese), as does any other stored value.
		return prefs().getInt(KEY_LANG, 1) == 2 ? 1 : 0;
	}

	public void SetCurrentLang(int imLanguage) {
		// The argument is stored as is, so callers pass the stored form (1 or 2), not the 0 or 1
		// that GetCurrentLang returns.
		prefs().edit().putInt(KEY_LANG, imLanguage).apply();
	}

	/** 登录方式：0 不自动登录，1 用保存的账号自动重连 */
	public int getUserLogintype() {
		return prefs().getInt(KEY_LOGINTYPE, 0);
	}

	public void setUserLogintype(int type) {
		prefs().edit().putInt(KEY_LOGINTYPE, type).apply();
	}

	public void clearUserLogintype() {
		// Once the key is removed, getUserLogintype falls back to 0.
		prefs().edit().remove(KEY_LOGINTYPE).apply();
	}

	public String getIMEI() {
		// Returns Settings.Secure.ANDROID_ID, with null turned into an empty string.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	public boolean isRepeatLogin() {
		return repeatLogin;
	}

	public void setRepeatLogin(boolean repeatLogin) {
		this.repeatLogin = repeatLogin;
	}

	public boolean isForbidden() {
		return forbidden;
	}

	public void setForbidden(boolean forbidden) {
		this.forbidden = forbidden;
	}

	public boolean isServerOverload() {
		return serverOverload;
	}

	public void setServerOverload(boolean serverOverload) {
		this.serverOverload = serverOverload;
	}

	public boolean isNeedUpgrade() {
		return needUpgrade;
	}

	public void setNeedUpgrade(boolean needUpgrade) {
		this.needUpgrade = needUpgrade;
	}
}
