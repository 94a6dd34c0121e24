/*
 * Keeps the client logged in. login asks IMManager to relogin unless a connection attempt is
 * already running, and the connectivity receiver registered by initialize repeats that check on
 * each network change. destroy unregisters the receiver, and a second destroy does nothing.
 */
package com.mirero.ecloud.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.manager.IMManager;

/**
 * 重新登录：点“重新登录”时登录，网络恢复时对需要自动登录（登录方式不为 0）且未连接的账号自动登录。
 */
public class ReLoginController {

	private final Context context;
	private BroadcastReceiver networkReceiver;

	public ReLoginController(Context context) {
		this.context = context;
	}

	/** 开始监听网络；loginNow 为 true 时马上登录一次 */
	public void initialize(boolean loginNow) {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ECloudApp app = ECloudApp.i();
				// Relogin happens only when a network type other than "none" is reported, the
				// login type is not 0, and the app is neither connected nor connecting; every
				// other connectivity change is ignored.
				if (!"none".equals(NetworkUtil.getNetworkType()) && app.getUserLogintype() != 0
						&& !app.isConnect() && !app.isConnecting()) {
					login();
				}
			}
		};
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (loginNow) {
			login();
		}
	}

	/** 用上次的账号重新登录；正在连接时什么也不做 */
	public void login() {
		if (!ECloudApp.i().isConnecting()) {
			IMManager.getInstance().relogin();
		}
	}

	public void destroy() {
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}
}
