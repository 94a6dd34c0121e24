/*
 * Runs the login screen: it checks the typed name, password and, when GlobalPamas.ZX_LCCB is set,
 * a drawn numeric code, then sends the login request. On success it saves the returned session
 * into the shared LoginInfo, marks other stored users as not current, and starts three requests:
 * level limits, profile and contact sync. The profile reply leads to the avatar download, then the
 * desktop request, then settings. Contact sync either runs UpdateContactDeptThread or downloads a
 * zip package, which ziprunnable loads into the Contact and Dept tables on a worker thread.
 * Progress and completion go back through mHandler, and only its messages open MainActivity.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.AppConfigLogic;
import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.LevelAuthLogic;
import com.dordator.android.Logic.LoginLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.Logic.MyProfileLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.LevelAuthResult;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.CheckRootUtil;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.DisplayUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.utility.ValcodeManager;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * 输入框区域
	 */
	private LinearLayout layout_input;
	/**
	 * 登录者输入用户名
	 */
	private EditText et_username;

	/**
	 * 登录者输入密码
	 */
	private EditText et_password;

	/**
	 * 老用户头像
	 */
	private ImageView mImageView;

	/*
	 * 登录时下载登录者头像的网络请求
	 */
	private ImageDownloadLogic idLogic;
	/*
	 * 获取个人信息的网络请求
	 */
	private MyProfileLogic mProfileLogic;
	/*
	 * 获取工作平台的网络请求
	 */
	private DesktopLogic workPlatformLogic;
	/*
	 * 获取设置的网络请求
	 */
	private SettingLogic sLogic;

	/**
	 * 用户名输入框右边的删除按钮
	 */
	private LinearLayout usernameDelete;
	/**
	 * 密码输入框右边的删除按钮
	 */
	private LinearLayout passwordDelete;
	/*
	 * 老用户
	 */
	private LoginInfo info;

	/**
	 * 自动登录checkbox
	 */
	private CheckBox isAutoLogin;

	/*
	 * 对登录信息进行数据库操作
	 */
	private LoginDao loginDao;

	/*
	 * 登录是否成功返回的信息
	 */
	private LoginResult loginResult;

	public final String TAG = "LoginActivity";
	/**
	 * Holds the BitmapCache instance only after loadHeadIcon has had to download an avatar, so
	 * onDestroy releases it only in that case.
	 */
	private BitmapCache cache;
	private TextView tv_change_pwd;
	/**
	 * The three code views are assigned only in showValcode, so they stay null unless
	 * GlobalPamas.ZX_LCCB is true; validate reads et_valcode only under the same flag.
	 */
	private RelativeLayout layout_valcode;
	private ImageView iv_valcode;
	private EditText et_valcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A COMPANY value of "1" selects activity_login and any other value selects
		// activity_login2, so both layouts must hold every view id looked up below.
		if (GlobalPamas.COMPANY.equals("1")) {
			setContentView(R.layout.activity_login);
		} else {
			setContentView(R.layout.activity_login2);
		}
		loginDao = new LoginDao(this);
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		isAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		mImageView = (ImageView) findViewById(R.id.image_head);
		usernameDelete = (LinearLayout) findViewById(R.id.iv_username);
		passwordDelete = (LinearLayout) findViewById(R.id.iv_password);
		// In simulation mode these views are INVISIBLE rather than GONE, so they keep their space.
		// validate then skips the password check, and login calls simulate with the user name
		// only.
		if (Constants.isMoni) {
			et_password.setVisibility(View.INVISIBLE);
			isAutoLogin.setVisibility(View.INVISIBLE);
		}
		tv_change_pwd=(TextView)findViewById(R.id.tv_change_pwd);
		// The focus listeners attach their TextWatchers only when a field gains focus, so the
		// setText in getIntentData does not trigger checkExist.
		setUserNamePasswordListener();
		getIntentData();
		saveData("all_switch", true);
		// 禁用手势密码
		saveData("all_gesturelock", false);
		// With the gesture lock switched off, any stored gesture secret is removed; getProfile may
		// write it again after login.
		getSP().edit().remove("gesturelock").commit();
		isNeedLogin = false;
		Utils.setBadgeNum(getApplicationContext(),0);
		// A pending deep link is kept in GlobalPamas.SCHEME. Only a path of "/zoom", in any letter
		// case, is handled: the dialog asks for a name, and both the neutral and the negative
		// callbacks pass it on to selectmeeting.
		if (GlobalPamas.SCHEME != null){
			final Uri uri =GlobalPamas.SCHEME;
			String path = uri.getPath();
			if (path != null && path.toLowerCase().equals("/zoom")) {//如果是ZOOM会议
				createETAlertDialog(false, true, getString(R.string.text_joinMeeting), getString(R.string.text_etMeetingName), new String[] {
						getString(R.string.text_cancel),
						getString(R.string.text_ok) }, new CustomAlertDialog.DialogETButtonClickListener() {
					@Override
					public void etpositiveButtonClick(String et_message) {
					}

					@Override
					public void etneutralButtonClick(String et_message) {
						selectmeeting(uri,et_message);
					}

					@Override
					public void etnegativeButtonClick(String et_message) {
						selectmeeting(uri,et_message);
					}
				});
			}
		}
		// Asks for both permissions when either one is missing, with request code 1; the grant
		// result is not handled in this class.
		checkMyPermission();
		if (GlobalPamas.ZX_LCCB){
			showValcode();
			checkRoot();
		}
		// updateChangePwdView runs here with whatever config is already held, and again when
		// getAppConfig succeeds. Each call is wrapped so that a missing config cannot stop
		// onCreate.
		try {
			updateChangePwdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAppConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getAppConfig()throws Exception{
		// Success refreshes the change-password link after the superclass handles the result;
		// errors are left to the superclass alone.
		AppConfigLogic appConfigLogic=new AppConfigLogic(){
			@Override
			public void updateUIBySucess(String result) {
				super.updateUIBySucess(result);
				try {
					updateChangePwdView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				super.updateUIByError(result);
			}
		};
		appConfigLogic.getAppConfig();
	}
	private void updateChangePwdView(){
		String url=HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
		// The test is true when url is a suffix of "-1", so a value of "-1" hides the link and a
		// full address shows it. A null url throws, which both callers catch.
		if("-1".endsWith(url)){
			tv_change_pwd.setVisibility(View.INVISIBLE);
		}else{
			tv_change_pwd.setVisibility(View.VISIBLE);
		}
	}
	private void checkRoot(){
		// Only shows a warning when either su or root files are found; login stays possible.
		if (CheckRootUtil.checkSuFile()||CheckRootUtil.checkRootFile()){
			showConfirmDialog("检测到手机已Root，交易环境可能存在风险。");
		}
	}
	private void showValcode(){
		layout_valcode=(RelativeLayout)findViewById(R.id.layout_valcode);
		layout_valcode.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)layout_input.getLayoutParams();
		// Shrinks the input area's weight to 0.85 so the code row that has just been shown fits
		// beside it.
		params.weight=0.85f;
		layout_input.setLayoutParams(params);
		et_valcode = (EditText) findViewById(R.id.et_valcode);
		iv_valcode=(ImageView)findViewById(R.id.iv_valcode);
		iv_valcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshValCode();
			}
		});
		createValcode();
	}
	private void refreshValCode(){
		// A CheckVersionLogic round trip gates the redraw: on success the version result is
		// ignored and only a new code is drawn. On failure the error dialog shows result.error.
		CheckVersionLogic ckLogic = new CheckVersionLogic() {
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				createValcode();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				showConfirmFinishDialog(result.error, "获取验证码失败", LoginActivity.this);
			}

		};
		ckLogic.check();
	}
	private void createValcode(){
		// All sizes are given in dp and converted to pixels, so the 100x40 dp code image keeps its
		// size across screen densities.
		int fontSize= DisplayUtil.dip2px(LoginActivity.this,18);
		int width = DisplayUtil.dip2px(LoginActivity.this, 100);
		int height = DisplayUtil.dip2px(LoginActivity.this, 40);
		int baseLeft= DisplayUtil.dip2px(LoginActivity.this, 5);
		int rangeLeft= DisplayUtil.dip2px(LoginActivity.this, 20);
		int baseTop= DisplayUtil.dip2px(LoginActivity.this, 20);
		int rangeTop= DisplayUtil.dip2px(LoginActivity.this, 20);
		// Draws a 4-digit numeric code with 2 noise lines into iv_valcode; validate compares the
		// user's entry with ValcodeManager.build().getCode().
		ValcodeManager.build().backColor(0xeeeeee).codeLength(4)
				.fontSize(fontSize).lineNumber(2).size(width, height)
				.padding(baseLeft, rangeLeft, baseTop, rangeTop).
				type(ValcodeManager.TYPE.NUMBER).into(iv_valcode);
	}

	private void checkMyPermission(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
			ActivityCompat.requestPermissions(this, permissionArray, 1);
		}
	}

	public void selectmeeting(Uri uri, String et_message){
		// For action "start", the uid and token from the link go to startMeeting; any other
		// action, including none, joins the meeting by id. et_message is the name typed in the
		// dialog.
		String action =uri.getQueryParameter("action");
		String meetingID=uri.getQueryParameter("id");
		com.dordator.android.utility.Log.log(TAG,"ZOOM会议action="+action+",id="+meetingID);
		if ("start".equals(action)){
			String uID =uri.getQueryParameter("uid");
			String token =uri.getQueryParameter("token");
			startMeeting(uID,token,meetingID,et_message,"");
		}
		else {
			joinMeeting(meetingID,et_message,"","");
		}
		// Clearing SCHEME stops the same link from being handled again on a later start of this
		// screen.
		GlobalPamas.SCHEME = null;
	}

	/**
	 * 隐藏/显示清空输入框
	 */
	public void setUserNamePasswordListener() {
		// A new TextWatcher is added on every focus gain and none is removed, so after the field
		// has gained focus three times each edit runs three watchers, and so three checkExist
		// lookups.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (et_username.getText().toString().length() > 0) {
						usernameDelete.setVisibility(View.VISIBLE);
					}
					et_username.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							if (et_username.getText().toString().length() > 0) {
								usernameDelete.setVisibility(View.VISIBLE);
							} else {
								usernameDelete.setVisibility(View.GONE);
							}
							// Each edit looks up the trimmed name in the stored users, so both the
							// avatar and the info object follow what is typed.
							checkExist(et_username.getText().toString().trim());
						}
					});
				} else {
					usernameDelete.setVisibility(View.GONE);
				}
			}
		});
		// Same pattern as the user name field, except that edits only toggle the clear button.
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (et_password.getText().toString().length() > 0) {
						passwordDelete.setVisibility(View.VISIBLE);
					}
					et_password.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							if (et_password.getText().toString().length() > 0) {
								passwordDelete.setVisibility(View.VISIBLE);
							} else {
								passwordDelete.setVisibility(View.GONE);
							}
						}
					});
				} else {
					passwordDelete.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * 获取传递过来的User
	 */
	public void getIntentData() {
		// A missing LoginUser extra gives a blank LoginInfo, because validate and saveLoginInfo
		// write into info. A passed user fills in the name and shows its avatar, with hasNext
		// false so no requests follow.
		info = (LoginInfo) getIntent().getSerializableExtra("LoginUser");
		Log.log(TAG, "登录者信息" + info);
		if (info == null) {
			info = new LoginInfo();
		} else {
			et_username.setText(info.userName);
			loadHeadIcon(false, info.userIcon);
		}
	}

	/*
	 * 检查登录者是否为老用户，判断切换显示的头像
	 */
	public void checkExist(String userName) {
		// Replaces info with the stored record for this name, or with a blank one and the default
		// head image when none exists.
		info = loginDao.getLoginUser(userName);
		if (info == null) {
			info = new LoginInfo();
			mImageView.setImageResource(R.drawable.moren);
		} else {
			loadHeadIcon(false, info.userIcon);
		}
	}

	@Override
	protected void onClick(int vId) {
		switch (vId) {
		case R.id.iv_username:
			if (et_username != null) {
				et_username.setText("");
			}
			break;
		case R.id.iv_password:
			if (et_password != null) {
				et_password.setText("");
			}
			break;
		case R.id.bt_login:
			// 登录
			if (validate())
				login();
			break;

		case R.id.tv_register:
			Intent intent = new Intent(LoginActivity.this, HtmlViewActivity.class);
			// The tv_register id opens the help page; a language value of 1 adds "/en" to the help
			// URL.
			if (GlobalPamas.language==1){
				intent.putExtra("gotoURL", GlobalPamas.HELP_URL+"/en");
			}else {
				intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
			}
			intent.putExtra("moduleName", getString(R.string.text_help));
			intent.putExtra("help", true);
			intent.putExtra("isgetsetting", false);
			startActivity(intent);
			break;

		case R.id.tv_change_pwd:
			// Opens the change-password URL from the runtime config, which updateChangePwdView has
			// already checked, with typeID 101.
			String url=HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
			Intent changePwdIntent = new Intent(LoginActivity.this, HtmlViewActivity.class);
			changePwdIntent.putExtra("gotoURL", url);
			changePwdIntent.putExtra("typeID", 101);
			changePwdIntent.putExtra("isgetsetting", false);
			startActivity(changePwdIntent);
			break;
		default:
			break;

		}

	}


	/*
	 * 登录数据校验
	 */
	private boolean validate() {
		// Checks run in order (name, then password unless in simulation mode, then the code when
		// ZX_LCCB is set); the first failure shows a dialog, focuses its field and returns false.
		boolean flag = false;
		String userName = et_username.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showConfirmDialog(getString(R.string.login_etDia_title),
					getString(R.string.login_et_user));
			et_username.requestFocus();
		} else {
			/*
			 * 当前登录用户名跟上一次的用户名不同时，退出前次登录者
			 */
			if (info.userName != null && !userName.equals(info.userName)) {
				// A name that differs from the previous info.userName logs out the previous user
				// before this login.
				userQuit();
			}
			// The name is written into info before the password check, so a failed check still
			// leaves the new name there.
			info.userName = userName;
			if (!Constants.isMoni) {
				String passWord = et_password.getText().toString().trim();
				if (TextUtils.isEmpty(passWord)) {
					showConfirmDialog(getString(R.string.login_etDia_title),
							getString(R.string.login_et_pwd));
					et_password.requestFocus();
					return flag;
				}
				info.userPWD = passWord;
			}
			if (GlobalPamas.ZX_LCCB){
				String valcode=et_valcode.getText().toString();
				if (TextUtils.isEmpty(valcode)){
					showConfirmDialog(getString(R.string.login_etDia_title),
							getString(R.string.login_et_valcode));
					et_valcode.requestFocus();
					return flag;
				}
				long expireTime= ValcodeManager.build().getExpireTimeLong();
				// An expired code gets a fresh one at once. A wrong entry does not, so the same
				// code can be tried again until it expires.
				if (System.currentTimeMillis()>expireTime){
					showConfirmDialog(getString(R.string.text_tishi),
							"验证码已过期");
					refreshValCode();
					return flag;
				}
				String realCode=ValcodeManager.build().getCode();
				// The comparison is exact and the entry is not trimmed, so a trailing space counts
				// as a mismatch.
				if (!realCode.equals(valcode)){
					showConfirmDialog(getString(R.string.text_tishi),
							"验证码输入错误");
					return flag;
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 登录请求
	 */
	private void login() {
		LoginLogic loginLogic = new LoginLogic() {

			@Override
			public void updateUIBySucess(LoginResult lrb) {
				// The result is kept in a field because saveLoginInfo and modifiedOtherLoginInfo
				// read it. showDeclarationDialog shows no dialog; it starts the chain of
				// post-login requests.
				loginResult = lrb;
				showDeclarationDialog(lrb.user_id);

			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.login_dia_error), result,
						false);
				// A failed login also replaces the code, so each new attempt needs a fresh one.
				if (GlobalPamas.ZX_LCCB){
					refreshValCode();
				}
			}
		};
		// The wait dialog stays up through the whole post-login chain until an error callback or
		// mHandler dismisses it.
		showWaitDialog(getString(R.string.login_dia_loading));
		if (Constants.isMoni) {
			info.isAutoLogin = 0;
			loginLogic.simulate(info.userName);
		} else {
			info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0;
			loginLogic.login(info);
		}
	}

	/**
	 * 保存消息推送时间和登录信息，再获取个人信息和通讯录
	 */
	private void showDeclarationDialog(int userID) {
		// Times are compared as strings, so the stored value only moves forward when both use the
		// same layout. The default "0" sorts before any time that starts with a digit from 1 to 9.
		String spmsgtime = getSaveStringData("msg_push_time" + userID, "0");
		String msgtime = Utils.getMessageTime();
		if (spmsgtime.compareTo(msgtime) < 0) {
			saveData("msg_push_time" + userID, msgtime);
		}
		// saveLoginInfo must run first: it sets Constants.loginInfo, whose userID getLevelAuth
		// uses for its keys. The three requests after it are started without waiting for each
		// other.
		saveLoginInfo(loginResult);
		modifiedOtherLoginInfo(loginResult);
		getLevelAuth();
		getProfile();
		isAll();
	}

	/*
	 * 获取个人信息
	 */
	private void getProfile() {
		// Everything below, including the avatar, desktop and settings chain, runs only when rn is
		// "1"; the IM switch is saved in either case.
		mProfileLogic = new MyProfileLogic(LoginActivity.this) {
			@Override
			public void updateUIBySucess(MyProfileEntity profile) {

				// 保存沟通工具线上线下开关
				if (profile.isOpenHx == 1)
					saveData("is_open_hxIM", true);
				else
					saveData("is_open_hxIM", false);

				// 手势密码开关
				if (profile != null && profile.rn != null
						&& profile.rn.equals("1")) {
					GestureLockEntity gesLock = new GestureLockEntity();
					// -1 clears the stored gesture timing, so each new login starts the gesture
					// check again.
					saveData("gesturelock_time", -1L);// 每次重新登录手势密码判断状态清空
					// A gesture from the server stores both its secret_key and the whole entity as
					// JSON; with no gesture both keys are removed.
					if (profile.gesture != null) {
						gesLock = profile.gesture;
						saveData("gesturelock", gesLock.secret_key);
						saveData("module_list_lock", new Gson().toJson(gesLock));
					} else {
						getSP().edit().remove("gesturelock").commit();
						getSP().edit().remove("module_list_lock").commit();
					}
					saveData("sp_is_login_out", false); // 重新登录清空token过期提示记录

					// 获取完个人信息后下载头像并进行其后操作
					if (profile.avatar == null || profile.avatar.trim().equals("")) {
						getDashboard();
					} else {
						loadHeadIcon(true, profile.avatar);
					}
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.login_dia_profile_error),
						result, false);
			}
		};
		mProfileLogic.profile();
	}

	/**
	 * 下载登录者头像
	 * 
	 * @param hasNext
	 *            是否请求后续接口（工作平台）
	 */
	public void loadHeadIcon(final boolean hasNext, final String avatar) {
		// The avatar string is appended to the cache directory, so an avatar that contains "../"
		// could point elsewhere. isInsideDir decides whether this path may be read from or written
		// to.
		final String path = "/sdcard/huaxiaOaCache/" + avatar;
		final boolean cacheable = isInsideDir("/sdcard/huaxiaOaCache/", path);
		File file = new File(path);
		// The image is downloaded when it is not cached yet or when its path leaves the cache
		// directory; in the second case it is shown but never written to disk.
		if (!cacheable || !file.exists()) {
			File dir = new File("/sdcard/huaxiaOaCache/");
			if (!dir.exists() || !dir.isDirectory()) {// 判断文件目录是否存在
				// mkdir creates only the last directory level and its result is not checked, so a
				// failed write is left to copyImage's catch.
				dir.mkdir();
			}
			cache = BitmapCache.getInstance();
			idLogic = new ImageDownloadLogic(cache) {

				@Override
				public void UpdateUIBySucess(Bitmap bitmap) {
					if (bitmap != null) {
						// The rounded copy is shown, but the original bitmap is what gets saved,
						// so later loads from the cache are rounded again.
						Bitmap output = ImageUtils.toRoundCorner(getApplicationContext(), bitmap, 100);
						mImageView.setImageBitmap(output);
						if (cacheable) {
							try {
								ImageUtils.copyImage(bitmap, path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// hasNext continues the chain whether the download succeeded or not, so a
					// missing avatar never blocks login.
					if (hasNext) {
						getDashboard();
					}
				}

				@Override
				public void UpdateUIByError(VolleyError error) {
					if (hasNext) {
						getDashboard();
					}
				}

			};
			idLogic.downloadImage(avatar);

		} else {
			// A cached file is decoded from disk with no network request; hasNext still continues
			// to the desktop request.
			Bitmap bitmap = BitmapFactory
					.decodeFile("/sdcard/huaxiaOaCache/" + avatar);
			Bitmap output = ImageUtils.toRoundCorner(getApplicationContext(),bitmap, 100);
			mImageView.setImageBitmap(output);
			if (hasNext) {
				getDashboard();
			}
		}
	}

	/**
	 * Canonical paths resolve "." and ".." before the prefix test. Appending the separator means
	 * "/sdcard/huaxiaOaCacheX/a" and the base directory itself do not count as inside, while
	 * "/sdcard/huaxiaOaCache/a.png" does. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * 获取工作平台
	 */
	public void getDashboard() {

		// When the desktop is requested, stored desktop rows are deleted first, and only a
		// non-empty reply moves on to settings; an empty reply stops the chain there.
		if (GlobalPamas.isRequestDeskTop){
			DesktopDao desktopDao=new DesktopDao(app);
			desktopDao.delete();
			workPlatformLogic = new DesktopLogic() {
				@Override
				public void updateUIBySucess(String desktop) {
					// 展现完成的工作平台后在获取设置
					if (!TextUtils.isEmpty(desktop)) {
						getSettings();
					}
				}

				@Override
				public void updateUIByError(RequestBaseResult result) {
					dismissDialog();
					dealErrorMsg(getString(R.string.login_dia_work_error),
							result, false);
				}
			};

			workPlatformLogic.workPlatform(this);
		}else{
			getSettings();
		}
	}

	/*
	 * 获取设置
	 */
	public void getSettings() {
		sLogic = new SettingLogic() {
			@Override
			public void updateUIBySucess(SettingsResult sr) {
				Log.log(TAG, "获取设置的数据" + sr);
				if (sr != null && sr.rn.equals("1")) {
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.login_dia_set_error), result,
						false);
			}
		};
		sLogic.get();
	}

	/**
	 * 创建职级限制的回调
	 */
	public void getLevelAuth() {
		LevelAuthLogic logic = new LevelAuthLogic() {

			@Override
			public void getLevelAuthSucess(LevelAuthResult lar) {
				Log.log(TAG, "获取职级限制" + lar);
				// The keys join the user id and a suffix, so user 42 gets "42lvmax" and "42lvmin";
				// this relies on saveLoginInfo having set Constants.loginInfo first.
				saveData(Constants.loginInfo.userID+"lvmax", lar.max);
				saveData(Constants.loginInfo.userID+"lvmin", lar.min);
				GlobalPamas.level_Max = lar.max;
				GlobalPamas.level_Min = lar.min;
			}

			@Override
			public void getLevelAuthError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.text_tishi), result, false);
			}
		};
		logic.getLevelAuth();
	}

	public void isAll() {
		// A stored "SQLiteDatabase" value of 12 forces a fresh zip package; handler message 106
		// resets it to 0 after an import.
		final int dbVer=getSaveIntData("SQLiteDatabase", 0);
		ContactAllLogic isAll = new ContactAllLogic(){

			@Override
			public void isAllSucess(String result) {
				if (dbVer==12){
					versionnum();
				}
				else {
					// 是否从缓存提取
					if (result.equals("-1")) {// 从数据库更新
						versionnum();
					} else {// 下载组织通讯录数据
						int updateCount = 0;
						try {
							updateCount = Integer.parseInt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (updateCount > 1000) {
							mHandler.sendEmptyMessage(102);
						}
						new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
					}
				}
			}

			@Override
			public void isAllError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.text_tishi), result, false);
			}

			@Override
			public void versionnumSucess(String result){
				// The returned file name must stay inside allzip; a name that escapes it sends
				// 104, which goes to the main screen without a contact update.
				if (!isInsideDir("/sdcard/huaxiaOaCache/allzip/", "/sdcard/huaxiaOaCache/allzip/" + result)) {
					mHandler.sendEmptyMessage(104);
					return;
				}
				zipName=result;
				// With the forced value 12 the old package is always deleted and fetched again.
				// Otherwise a file already on disk under this name is reused and loaded by
				// UpdateContactDeptThread instead of being unzipped.
				if (dbVer==12){
					Utils.deleteFile("/sdcard/huaxiaOaCache/allzip/");
					downloaderAllzip(mHandler,result);
				}
				else {
					File file=new File("/sdcard/huaxiaOaCache/allzip/"+zipName);
					if(file.exists()&&file.isFile()){
						updatedContactorsData();
					}else {
						Utils.deleteFile("/sdcard/huaxiaOaCache/allzip/");
						downloaderAllzip(mHandler,result);
					}
				}
			}

			@Override
			public void versionnumError(RequestBaseResult result){
				dismissDialog();
				dealErrorMsg(getString(R.string.text_tishi), result, false);
			}
		};
		// The time saved by ziprunnable after the last full import is sent, so the server can
		// judge what has changed since then.
		String date = getSaveStringData("update_contact_time",GlobalPamas.DEFALUT_TIME);
		isAll.isAll(date);
	}

	public void updatedContactorsData(){
		// Dropping the dialog reference makes handler message 103 skip its progress update, since
		// it checks for null.
		waitDialog = null;
		new UpdateContactDeptThread(this, mHandler).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap outside the input fields hides the soft keyboard when a focused view is attached
		// to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				hideKeyboard();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (cache!=null){
			cache.release();
		}
		super.onDestroy();
	}

	/*
	 * 获取所有toDo数
	 */
	private void isALlToDo() {
		if (getSaveBooleanData("isAllToDo", true)) {
			MessagesLogic msgLogic = new MessagesLogic() {
				@Override
				public void updateUIBySucess(MessagesResult mr) {
					MessageUtil.saveMessage(getApplicationContext(), mr,
							mHandler, Constants.SAVE_MESSAGE,
							Constants.SAVE_MESSAGE_ERR);
				}

				@Override
				public void updateUIByError(RequestBaseResult result) {
					intoMainActivity();
				}

			};
			msgLogic.getAllToDo();
		}else {
			intoMainActivity();
		}
	}

	private void intoMainActivity() {
		// Resets shared navigation and scroll positions and the unread count, so the main screen
		// starts fresh for this user.
		GlobalPamas.deptID = 0;
		GlobalPamas.changeId = 0;
		GlobalPamas.click_position = -1;
		GlobalPamas.scroll_right_position = 0;
		GlobalPamas.scroll_position = 0;
		saveData("unReadCount", 0);
		saveData("sp_is_login_out", false);
		// Only the non-"1" company variant starts the IM manager with the logged-in user name.
		if (!GlobalPamas.COMPANY.equals("1")) {
			IMManager mIMmanager = IMManager.getInstance();
			mIMmanager.initIMManager(this, Constants.loginInfo.userName, "", MainActivity.class);
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the login screen, so Back from MainActivity does not return here.
		finish();
	}

	public String zipName;

	private int zippersons=0,zipdepts=0,zipcoun=0;
	/**
	 * Created on the main thread, so messages sent from worker threads such as ziprunnable run
	 * their UI work here. 104, 105 and WHAT_FAIL all close the dialog and open the main screen.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 104:
					dismissDialog();
					intoMainActivity();
					break;
				case 105 :
					dismissDialog();
					intoMainActivity();
					break;
				case 102:{
					// 显示加载进度框
					dismissDialog();
					showWaitDialog(getString(R.string.text_up_loading) + "0%");
					// Relies on showWaitDialog having just assigned waitDialog.
					waitDialog.startAnim();
					break;
				}
				case 103:{
					// 更新加载进度
					int percent = msg.arg1;
					if (waitDialog != null)
						waitDialog.updateMessage(getString(R.string.text_up_loading) + percent + "%");
					break;}
				case Constants.WHAT_FAIL:
					dismissDialog();
					intoMainActivity();
					break;
				case Constants.WHAT_COMPLETE:
					//异步执行解压任务
					Thread mThread = new Thread(ziprunnable);
					mThread.start();
					break;
				case Constants.SAVE_MESSAGE:
					intoMainActivity();
					break;
				case Constants.SAVE_MESSAGE_ERR:
					intoMainActivity();
					break;
				case 106:
					// 压缩包数据已导入数据库
					dismissDialog();
					// Resetting "SQLiteDatabase" to 0 means the next login no longer forces a full
					// package; the incremental thread then applies changes made since the package
					// time.
					waitDialog.dismiss();
					saveData("SQLiteDatabase", 0);
					new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
					break;
			}
		}

	};


	/**
	 * Joins the bytes of every non-directory entry into one buffer and parses it as a single UTF-8
	 * JSON document, so the package is expected to hold one JSON file. ZipInputStream only lists
	 * the entries, and ZipFile supplies their bytes.
	 */
	Runnable ziprunnable =new Runnable() {
		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String zipPath= "/sdcard/huaxiaOaCache/allzip/"+zipName;
			try (ZipFile zf = new ZipFile(zipPath);
				InputStream in = new BufferedInputStream(new FileInputStream(zipPath));
				ZipInputStream zin = new ZipInputStream(in)) {
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					if (ze.isDirectory()) {
					} else {
						InputStream br = zf.getInputStream(ze);
						byte[] b = new byte[1024];
						int len;
						while ((len = br.read(b))!=-1){
							baos.write(b,0,len);
							baos.flush();
						}
						br.close();
					}
				}
				zin.closeEntry();
				String json = new String(baos.toByteArray(),"utf-8");
				baos.close();
				//json数据解析
				ContactsJsonParseEntity result =new Gson().fromJson(json, ContactsJsonParseEntity.class);

				DatabaseHelper helper = DatabaseHelper.getInstance();
				if (helper == null) {
					helper = DatabaseHelper.getInstance(getApplicationContext());
				}
				//删除表
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
				//创建表
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);

				// Departments and persons share one progress scale: with 300 departments and 1700
				// persons the total is 2000, departments are passed the offset 0 and persons the
				// offset 300.
				zippersons = result.persons.size();
				zipdepts = result.depts.size();
				//通讯录，部门数量之和按百分比加载
				zipcoun = zippersons + zipdepts;
				mHandler.sendEmptyMessage(102);

				ContactDao contactDao = new ContactDao(LoginActivity.this);
				DeptDao deptDao = new DeptDao(LoginActivity.this);
				//加载部门数据
				deptDao.addDept2(result.depts,0,zipcoun,mHandler);
				//加载通讯录数据
				contactDao.addContact2(result.persons,zipdepts,zipcoun,mHandler);
				// The package time is saved only after both imports return, so a failed import
				// keeps the older time for the next isAll request.
				saveData("update_contact_time",result.time);
				Message m = mHandler.obtainMessage();
				m.what = 106;
				mHandler.sendMessage(m);
			}catch (Exception e){
				// Any failure, whether reading, parsing or writing to the database, sends 104,
				// which opens the main screen without the new contacts.
				Message m = mHandler.obtainMessage();
				m.what = 104;
				mHandler.sendMessage(m);
				e.printStackTrace();
			}

		}
	};

	/*
	 * 保存登录状态下的个人信息，包括密码
	 */
	public void saveLoginInfo(LoginResult lrb) {

		// cookie保存
		StringBuffer cookieSB = new StringBuffer();
		// Each cookie becomes key=value followed by a semicolon, so two cookies give "a=1;b=2;"
		// with a trailing semicolon.
		if (lrb.cookie != null) {
			for (int i = 0; i < lrb.cookie.size(); i++) {
				cookieSB.append(lrb.cookie.get(i).key + "="
						+ lrb.cookie.get(i).value);
				// 如果是多个cookie，用分号隔开
				cookieSB.append(";");
			}
		}

		// The typed password set in validate is kept while the server's id, name, token and cookie
		// overwrite the rest. Constants.loginInfo then refers to this same object, which is also
		// stored.
		info.userID = lrb.user_id;
		info.userName = lrb.username;
		info.token = lrb.access_token;
		info.tokenExpire = lrb.token_expires_in;
		info.cookie = cookieSB.toString();
		info.cookieExpire = lrb.cookie_expires_in;
		info.isCurrentUser = 1;// 登录的信息默认保存为当前用户
		Constants.loginInfo = info;
		loginDao.createOrupdate(info);
	}

	/*
	 * 对已经登录过的用户信息进行状态修改
	 */
	public void modifiedOtherLoginInfo(LoginResult lrb) {
		// 查找除这次登陆之外的所有用户，更改现用登陆状态信息
		List<LoginInfo> list = loginDao.getOtherLoginUser(lrb.user_id);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LoginInfo info = list.get(i);
				// Sets every other stored user to 0, so only the user just saved has isCurrentUser
				// 1.
				info.isCurrentUser = 0;
				loginDao.update(info);
				Log.log(TAG, "修改其他登录信息中的iscurrentUser"
						+ list.get(i).userID);
			}
		} else {
			Log.e(TAG, "修改其他登录信息中的iscurrentUser");
		}
	}

	/**
	 * 返回键：关闭等待框，否则结束界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes a visible wait dialog, which leaves running requests alone, or else
			// finishes the screen. The method returns false for every key, including Back after
			// handling it.
			if(waitDialog != null && waitDialog.isShowing()){
				dismissDialog();
			}else{
				finish();
			}
		}
		return false;
	}

}
