/*
 * Hosts the app's tabbed home screen: each bottom tab click swaps fragments into R.id.fl_main and
 * the right drawer R.id.ll_work_right, records the current tab in index and redraws all six tab
 * buttons. onCreate loads the logged-in user into Constants.loginInfo and may start IMManager,
 * depending on GlobalPamas.COMPANY and the saved is_open_hxIM flag. It then builds the views and
 * picks the first tab from a pending share, a pending scheme URI, a notification launch or the
 * desk settings, and registers ContactReceiver for IM broadcasts. Background work covers
 * common-contact sync, a cookie refresh chained after the app config request, an optional
 * home-page ad, a 15-minute calendar sync timer and a full contact table rebuild. onResume and
 * onPause pair the unread badge refresh with registering and unregistering the message receiver
 * and shake listener; onDestroy unregisters ContactReceiver, logs out of IM and stops the timer.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.AppConfigLogic;
import com.dordator.android.Logic.ContactsCommonLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.RefreshCookieLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.ContactSQLiteOpenHelper;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.fragment.FragmentFirst;
import com.dordator.android.fragment.FragmentFourth;
import com.dordator.android.fragment.FragmentITSupport;
import com.dordator.android.fragment.FragmentSecond;
import com.dordator.android.fragment.FragmentSlidingContact;
import com.dordator.android.fragment.FragmentSlidingRightSetting;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;
import com.dordator.android.model.response.RefreshCookieResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.ADUtility;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.DateUtil;
import com.dordator.android.utility.DeptPermissionManager;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.HuaweiUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread2;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.mirero.ecloud.im.activity.ShareActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * @ClassName: MainActivity 
 * @Description: 工作页面主Activity
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, OnFragmentPassValuesListener {

    /**
     * Request code for the phone-state, camera and microphone request made by checkZXPermission;
     * in onRequestPermissionsResult a full grant initializes IMManager, and any denial shows the
     * go-to-settings prompt.
     */
    private static final int REQUEST_CODE_PERMISSION_ZX = 3002;
	private String TAG = "MainActivity";
	/**
	 * Request code for the external storage request from checkMyPermission; a denial the system
	 * will not ask about again leads to the settings prompt.
	 */
	private static final int REQUEST_CODE_PERMISSION_STORAGE = 3001;
	/**
	 * Request code for the calendar read/write request made in onCreate; a full grant runs
	 * MyAccountManager.checkSystemAccount.
	 */
	private static final int REQUEST_CODE_PERMISSION_CALENDAR = 3003;
	/**
	 * 工作页面
	 */
	private Button btn_main_first;
	/**
	 * 平台页面
	 */
	private Button btn_main_second;
	/**
	 * 联系人页面
	 */
	private Button btn_main_third;
	/**
	 * 之信页面
	 */
	private Button btn_main_im;
	/**
	 * 我页面
	 */
	private Button btn_main_six;
	/**
	 * IT服务页面
	 */
	private Button btn_main_fourth;

	/**
	 * 之信未读消息
	 */
	private TextView tv_zx_unread;
	/**
	 * Unread badge on the sixth tab, used when COMPANY is "1" and IM is on; in every other case
	 * the count goes to tv_zx_unread on the IM tab.
	 */
	private TextView tv_hx_unread;
	/**
	 * fragment管理器
	 */
	private FragmentManager fm;
	/**
	 * 工作列表
	 */
	private FragmentFirst fragmentFirst;
	/**
	 * 平台列表
	 */
	private FragmentSecond secondFragment;
	/**
	 * 联系人列表
	 */
	private FragmentThird fragmentThird;
	/**
	 * 联系人侧边列表
	 */
	private FragmentSlidingContact fragmentSlidingContact;
	/**
	 * 之信消息列表
	 */
	private ConversationFragment fragmentConversation;
	/**
	 * IT服务列表
	 */
	private FragmentITSupport fragmentIT;
	/**
	 * 我页面列表
	 */
	private FragmentFourth fragmentFourth;
	/**
	 * 设置侧边列表
	 */
	private FragmentSlidingRightSetting settingFragment;
	// 判断当前浏览的是哪个fragment：0工作，1平台，2联系人，3 IT服务，4之信，5我
	private int index = 0;

	/**
	 * 工作布局
	 */
	private LinearLayout ll_main_one;
	/**
	 * Tab containers; onNewIntent maps tab numbers to them in the order one, two, three, four, im,
	 * six, and setListener makes this activity their click listener.
	 */
	private LinearLayout ll_main_two;
	private LinearLayout ll_main_three;
	private LinearLayout ll_main_four;
	private RelativeLayout ll_main_im;
	private RelativeLayout ll_main_six;

	/**
	 * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
	 * front; it rebuilds the work tab when an action_message_receiver broadcast arrives while
	 * index is 0.
	 */
	private MessageReceiver receiver;
	/**
	 * Assigned wherever IM is initialized: in onCreate, after a full IM permission grant, and when
	 * the open-IM broadcast turns IM on. onResume, the unread handling and the group limit check
	 * read it.
	 */
	private IMManager mIMmanager;
	/**
	 * 桌面名称
	 */
	private String deskName;
	/**
	 * 之信注册广播
	 */
	private ContactReceiver contactReceiver;
	/**
	 * intentfilter对象
	 */
	private IntentFilter intentFilter;
	/**
	 * Set by getIntentData from the Notification_TAG extra; when true, initData opens the work tab
	 * instead of consulting the desk-first setting.
	 */
	private boolean isNotification = false;
	/**
	 * Drawer whose right side holds either the setting panel or the contact side panel; it starts
	 * locked closed, and several tab methods lock it closed again.
	 */
	private DrawerLayout dl_work;
	/**
	 * Tag passed to ImageUtils.loadPathIcon for avatar loads in ContactReceiver, and to
	 * ImageDownloadLogic.cancelRequest in onDestroy to drop any still pending.
	 */
	public static final String IMTAG = "ContactReceiver";
	private CommonDao commonDao;
	/**
	 * Current user id read in init; it keys the saved common-contact sync date in getCommon and
	 * looks up the user's department in initData.
	 */
	private int userID;
	/**
	 * True from onPreExecute to onPostExecute of updateContactTask; initFragmentContacts shows the
	 * layout_update overlay only while it is set.
	 */
	private boolean isUpdateContact = false;
	/**
	 * Saved is_open_hxIM flag. With COMPANY "1" it decides whether IM starts at all and whether
	 * the sixth tab shows the conversation list instead of the me page; ContactReceiver updates it
	 * when the saved flag changes.
	 */
	private boolean isOpenIM = false;
	/**
	 * Overlay shown on the contacts tab while a contact rebuild runs; it is faded out in
	 * onPostExecute and hidden on every tab switch in onClick.
	 */
	private LinearLayout layout_update;

	// 之信选中
	public static final int CASE_DEFAULT_MSG = 1;

	// 之信按search选中
	public static final int CASE_SEARCH_RESULT = 2;

	// 之信开关状态变更广播
	public static final String ACTION_INTENT_ISPOPENIM = "com.hx.im.isopen";
	/** 本应用签名的应用才有的权限：接收器只收它们发来的广播 */
	static final String INNER_BROADCAST = "com.dordator.android.permission.INNER_BROADCAST";

    /**
     * Obtained in init; the accelerometer listener is registered in onResume and removed in
     * onPause, so shakes are only handled while the activity is resumed.
     */
    private SensorManager sensorManager;
	/**
	 * Message what value sent from the sensor listener to handler, which calls
	 * fragmentThird.initMeDept on the main thread.
	 */
	private static final int SENSOR_SHAKE = 10;
	/**
	 * Bottom tab bar; after its first layout pass getScrHeight stores its height in
	 * GlobalPamas.bg_heignt.
	 */
	private LinearLayout rg_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // Read before the company branch below, and loginInfo is loaded right after, because
        // IMManager is initialized with Constants.loginInfo.userName.
        isOpenIM = getSaveBooleanData("is_open_hxIM", false);
        // 登陆信息
		LoginDao loginDao = new LoginDao(this);
		Constants.loginInfo = loginDao.getCurrentUser();

	    // With COMPANY "1" IM starts only when the user switched it on; for every other company it
	    // always starts. checkZXPermission only asks for missing permissions and its result is not
	    // used here, so IMManager is initialized at once and initialized again after a full grant
	    // in onRequestPermissionsResult.
	    if(GlobalPamas.COMPANY.equals("1")){
	    	if (isOpenIM) {
                checkZXPermission();

                mIMmanager = IMManager.getInstance();
                mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "",
                        MainActivity.class);
                setIMLanguage();
            }
		}else{
            checkZXPermission();

	    		mIMmanager = IMManager.getInstance();
    		mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "",
					MainActivity.class);
    		setIMLanguage();
		}

		// fm must be set before init and initData because every initFragment method opens a
		// transaction on it.
		fm = this.getSupportFragmentManager();
		isNeedLogin = false;
		// 初始化
		init();
		/**
		 * 获取常用联系人
		 */
		getCommon();
		// initView must run before initDeskAttr and setListener, which use the buttons and layouts
		// it looks up; getIntentData must run before initData, which reads isNotification.
		initView();
		initDeskAttr();
		getIntentData();

		initData();
		setListener();

		// 启动提醒服务
		Utils.startNoticeService(this);

		// One receiver handles every IM action listed here. Passing INNER_BROADCAST to
		// registerReceiver means only senders holding that permission are delivered to it.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.zx.zhixin.contactrecevier.action");
		intentFilter.addAction("com.zx.zhixin.oauerinfo.action");
		intentFilter.addAction("com.zx.zhixin.netmeeting.action");
		intentFilter.addAction("com.zx.zhixin.im.unread");
		intentFilter.addAction("com.zx.zhixin.getavatar.action");
		intentFilter.addAction("com.zx.zhixin.login");
		intentFilter.addAction("com.zx.zhixin.im.sendmsg");
		intentFilter.addAction(ACTION_INTENT_ISPOPENIM);
		contactReceiver = new ContactReceiver();
		registerReceiver(contactReceiver, intentFilter, INNER_BROADCAST, null);

		/**
		 * 关闭除MainActivity外的Activity
		 */
		app.finishNoMainActivity();

		// Push is connected only when HuaweiUtil.canConnectHMS allows it on this device;
		// connectHMS only logs the results.
		if(HuaweiUtil.canConnectHMS(this)){
			connectHMS();
		}

		// 开启日历同步的轮询
		if (GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2") || GlobalPamas.COMPANY.equals("3")) {
			// Calendar sync applies only to companies "1", "2" and "3", and only when
			// GlobalPamas.isCondition is set and Constants.isMoni is false.
			if(GlobalPamas.isCondition && !Constants.isMoni){
				MyAccountManager accountManager = new MyAccountManager();
				// 同步要读写手机日历：没有权限先申请，同意后再加同步账户
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
					accountManager.checkSystemAccount(this);
				} else {
					// Without calendar write access the account check waits for
					// onRequestPermissionsResult with REQUEST_CODE_PERMISSION_CALENDAR.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_PERMISSION_CALENDAR);
				}
				// The timer starts whatever the permission outcome; its first run is 15 minutes
				// from now.
				startSyncCalendarTimer();				
			}

		}
		
		// Web cookies are synced for GlobalPamas.BASE_URL_MY and the in-app ad checked only when
		// Constants.isMoni is false; any exception is printed and startup goes on.
		try {
			if(!Constants.isMoni){
				HttpUtils.synCookies(this,GlobalPamas.BASE_URL_MY);
	    		checkInAppAd();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getAppConfig chains refreshCookie onto a successful config reply; if starting either
		// request throws, refreshCookie is tried directly so the cookie check still happens.
		try {
			getAppConfig();
			requestDeptScope();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				refreshCookie();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		checkMyPermission();
		
		CommonLogManager.getInstance().logInfo("CalDAV", "启动MainActivity");
	}

	/**
	 * Requests external storage write access if it is not granted; a permanent denial is handled
	 * in onRequestPermissionsResult by offering the app settings page.
	 */
	private void checkMyPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
			return;
		}
	}

    /**
     * Collects which of phone state, camera and microphone are not granted and asks for only those
     * in one request. Returns true when none are missing; e.g. with only CAMERA denied the request
     * array has length 1 and the method returns false. Callers in this class ignore the return
     * value.
     */
    private boolean checkZXPermission() {
		// 检查该权限是否已经获取
        List<String> lackedPermission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.RECORD_AUDIO);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            return true;
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ActivityCompat.requestPermissions(this, requestPermissions, REQUEST_CODE_PERMISSION_ZX);
            return false;
        }
    }

	/**
	 * Shows at most one full-screen ad per call: skipped during the configured rush hour and when
	 * nothing is cached under admag; otherwise ADUtility.analyzeAD chooses an entry from the
	 * cached JSON list, and a null choice shows nothing.
	 */
	private void checkInAppAd() {
		if (HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()) {
			return;
		}
		String sp_adMsg = getSaveStringData("admag",null);
		if (sp_adMsg != null) {
			Gson gson = new Gson();
			ADImageListEntity adistMsg = gson.fromJson(sp_adMsg,
					ADImageListEntity.class);
			ADUtility adUtility = new ADUtility();

			ADImageEntity msg = adUtility.analyzeAD(adistMsg, this,
					getSP(), 2);
			if (msg!=null) {
				Intent adIntent = new Intent(this,AdOnHomePageActivity.class);
				adIntent.putExtra("AdOnHomePageActivity.BUNDLE_KEY_URL", msg.ad_url);
				adIntent.putExtra("AdOnHomePageActivity.BUNDLE_KEY_SKIP", msg.skip);

				startActivity(adIntent);
				// Saves the show time and a show count under keys ending in the ad id, then
				// reports the show through ADimageLogic.adshowcount. The count saved is
				// GlobalPamas.adShowNum after increment, a single counter shared by all ads in the
				// process.
				saveData("adtime"+msg.id, Utils.getTimeLong().longValue());
				saveData("adshow"+msg.id, ++GlobalPamas.adShowNum);
				
				ADimageLogic adLogic = new ADimageLogic();
				adLogic.adshowcount(msg.id);
				
			}

		}
	}

    /**
	 * 获取app配置开关
	 * @throws Exception
	 */
	private void getAppConfig() throws Exception {
		// The anonymous subclass runs refreshCookie after a successful config reply, so the cookie
		// check reads REFRESH_COOKIE_INTERVAL and the rush-hour setting only once the config
		// request has succeeded; errors only go to the base handler.
		AppConfigLogic appConfigLogic = new AppConfigLogic() {
			@Override
			public void updateUIBySucess(String result) {
				super.updateUIBySucess(result);
				try {
					MainActivity.this.refreshCookie();
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult errorResult) {
				super.updateUIByError(errorResult);
			}
		};
		appConfigLogic.getAppConfig();
	}
	
	/**
	 * Creates the department permission manager and stores it on the application object before
	 * starting its scope request; exceptions go to the caller in onCreate, which then tries
	 * refreshCookie.
	 */
	private void requestDeptScope() throws Exception{
		DeptPermissionManager deptPermissionManager = new DeptPermissionManager(this);
		HuaXiaMOAApplication.applicationContext.setDeptPermissionManager(deptPermissionManager);
		deptPermissionManager.requestDeptScope();
	}

	/**
	 * Throttles cookie refresh: it does nothing when Constants.isMoni is set, during rush hour, or
	 * when fewer than REFRESH_COOKIE_INTERVAL minutes have passed since lastRefreshCookieTime.
	 */
	private void refreshCookie() {
		if (Constants.isMoni) {
			return;
		}
		if (HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()) {
			return;
		}
		long lastRefreshCookieTime = getSaveLongData("lastRefreshCookieTime", 0L);
		long timeNow = System.currentTimeMillis();
		int refreshTokenInterval = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().REFRESH_COOKIE_INTERVAL;	
		
		// Elapsed minutes as a float; e.g. 2,700,000 ms gives 2,700,000 / 1000 / 60 = 45.0, which
		// returns early with an interval of 60. A missing timestamp (0) gives a very large value,
		// so the refresh goes ahead.
		float minutesFromLast = (timeNow - lastRefreshCookieTime)/ 1000.0f / 60;
		if (minutesFromLast < refreshTokenInterval) {
			return;
		}
		
		RefreshCookieLogic logic = new RefreshCookieLogic() {
			@Override
			public void updateUIBySucess(RefreshCookieResult result) {
				super.updateUIBySucess(result);
				// The time is saved on any reply, whatever its msg, so the next attempt waits a
				// full interval.
				MainActivity.this.saveData("lastRefreshCookieTime", System.currentTimeMillis());
				// An "ok" reply with a cookie list rewrites the stored user's cookie as key=value
				// pairs each ending in ";", e.g. [a=1, b=2] becomes "a=1;b=2;". A cookie field
				// holding the text "null" is treated like no cookie and the stored value is kept.
				if("ok".equals(result.msg)){
					if(result.cookie != null && !"null".equals(result.cookie)){
						LoginDao dao = new LoginDao(MainActivity.this);
						LoginInfo info = dao.getCurrentUser();
						StringBuffer cookieSB = new StringBuffer();
						if (result.cookie != null) {
							for (int i = 0; i < result.cookie.size(); i++) {
								 cookieSB.append(result.cookie.get(i).key).append("=")
										 .append(result.cookie.get(i).value);
								 cookieSB.append(";");
							 }
						}
						info.cookie = cookieSB.toString();
						dao.update(info);
					}
				}else{
					// Any other msg logs out of IM unless COMPANY is "1", calls
					// MyAccountManager.removeAccounts, and shows msg in a dialog whose button
					// calls relogin; failures of the logout and the account removal are swallowed
					// so the dialog still appears.
					if(!GlobalPamas.COMPANY.equals("1")){
						try {
							IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);
							MainActivity.this.app.getLoginInfo().setUserid(0);
						} catch (Exception e) {
						}
					}
                    try {
                        MyAccountManager manager = new MyAccountManager();
                        manager.removeAccounts(MainActivity.this);
                    } catch (Exception e) {
                    }
                    MainActivity.this.showAlertDialog(false, getString(R.string.text_tishi),result.msg, new String[]{getString(R.string.text_ok)},
							new CustomAlertDialog.DialogButtonClickListener() {
                                public void positiveButtonClick() {
									MainActivity.this.relogin();
                                }
                                public void neutralButtonClick() {
                                }
                                public void negativeButtonClick() {
                                }
                            });
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult errorResult) {
				super.updateUIByError(errorResult);
			}
		};
		logic.refreshCookie();
	}

	/**
	 * Connects to the push agent and, once connected, asks for a push token; both result codes are
	 * only logged.
	 */
	private void connectHMS() {
		HMSAgent.connect(this, new ConnectHandler() {
			@Override
			public void onConnect(int rst) {
				Log.log(TAG, "HMS connect end:" + rst);
				HMSAgent.Push.getToken(new GetTokenHandler() {
					@Override
					public void onResult(int rtnCode) {
						Log.log(TAG, "get token: end" + rtnCode);
					}
				});
			}
		});
	}

	/**
	 *
	 * 功能描述：根据上次更新时间判断是否需要更新通讯录
	 *
	 */
	public void updateContact() throws ParseException {
		// Reads the last contact update time in yyyyMMddHHmmss form, defaulting to
		// GlobalPamas.DEFALUT_TIME, and starts a rebuild only when it is not on today's date; a
		// value that does not parse throws ParseException to the caller.
		String dateString = getSaveStringData("update_contact_time",
				GlobalPamas.DEFALUT_TIME);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = sdf.parse(dateString);
		Date now = new Date(System.currentTimeMillis());
		if(DateUtil.isSameDay(date, now)){
			Log.log(TAG, "上次更新时间为：" + dateString + "，在同一天无需更新");
		}else{
			updateContactTask();	
		}
	}

	/**
	 * Rebuilds the contact and department tables off the main thread: live rows are copied into
	 * the ContactSQLiteOpenHelper database, UpdateContactDeptThread2.update runs, and the live
	 * tables in HuaXiaMobileOA.db are then replaced by the helper's tables. Contact.db is deleted
	 * before and after.
	 */
	@SuppressLint("StaticFieldLeak")
	private void updateContactTask(){
		new AsyncTask<Void, Void, Boolean>() {
            // Runs on the main thread before the work starts, so isUpdateContact is already true
            // if the contacts tab opens during the rebuild.
            protected void onPreExecute() {
            	super.onPreExecute();
            	isUpdateContact = true;
            }

			@Override
			protected Boolean doInBackground(Void... params) {
				Log.log(TAG, "updateContact()...start");

				// Removes any leftover Contact.db before the helper's database is opened below.
				deleteDatabase("Contact.db");
			    
				//新建一個ContactSQLiteOpenHelper
			    ContactSQLiteOpenHelper contactSQLiteOpenHelper = ContactSQLiteOpenHelper.getInstance(MainActivity.this);
			  
			    // Column lists are spelled out in the same order on both sides, so the copy does
			    // not depend on column order in either schema; the first %s is the target table
			    // and the second the source.
			    String copyContactSql = "INSERT INTO %s (\"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", \"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\") SELECT \"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", \"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\" FROM %s";   
			    String copyDeptSql = "INSERT INTO %s (\"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\") SELECT \"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\" FROM %s";
			    String deleteAllSql = "DELETE FROM %s";
                // Deleting a table's row from sqlite_sequence restarts its AUTOINCREMENT counter
                // once the table has been emptied.
                String resetSequenceSql = "DELETE FROM %s.sqlite_sequence WHERE name = '%s'";

				//获取HuaXiaMobileOA.db的数据库路径
		      	File targetDbFile = getDatabasePath("HuaXiaMobileOA.db");
		      					      
		      	//获取新的ContactSQLiteOpenHelper中的数据库
		      	SQLiteDatabase db = contactSQLiteOpenHelper.getWritableDatabase();
		    	// HuaXiaMobileOA.db is attached as DB1 so each copy between the two files is a
		    	// single statement; it is detached again before UpdateContactDeptThread2.update
		    	// runs and reattached afterwards.
		    	db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", targetDbFile.getPath(), "DB1"));																		
		      	db.execSQL(String.format(copyContactSql, "Contact", "DB1.Contact"));
		      	db.execSQL(String.format(copyDeptSql, "Department", "DB1.Department"));
		      	db.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));
		      	UpdateContactDeptThread2 updateContactDeptThread2 = new UpdateContactDeptThread2(getApplicationContext());		      	 		    	    
                updateContactDeptThread2.update();
		    	db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", targetDbFile.getPath(), "DB1"));
		    	// The live tables are emptied and their counters reset before the copy back, so
		    	// afterwards they hold exactly the helper's rows.
		    	db.execSQL(String.format(deleteAllSql, "DB1.Contact"));
                db.execSQL(String.format(resetSequenceSql, "DB1", "Contact"));
                db.execSQL(String.format(deleteAllSql, "DB1.Department"));
                db.execSQL(String.format(resetSequenceSql, "DB1", "Department"));
		    	db.execSQL(String.format(copyContactSql, "DB1.Contact", "Contact"));
		    	db.execSQL(String.format(copyDeptSql, "DB1.Department", "Department"));
		    	db.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));
		    	// The database and the helper are closed before the file is deleted; updateCommon
		    	// runs only after the live tables have been refilled.
		    	db.close();	
		    	contactSQLiteOpenHelper.myClose();
		    	deleteDatabase("Contact.db");
				updateContactDeptThread2.updateCommon();
				Log.log(TAG, "updateContact()...end");
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Fades the overlay out over 300 ms only if it is showing and removes it from
				// layout at the end; isUpdateContact is cleared either way.
				if(layout_update.getVisibility()==View.VISIBLE)
				layout_update.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						layout_update.setVisibility(View.GONE);
					}
				});
				isUpdateContact = false;
			}
		}.execute();
	}

	/**
	 * 设置之信语言
	 */
	private void setIMLanguage() {

		// Maps the saved Language setting to IMManager languages: 1 for Chinese, 2 for English. 0
		// follows the system locale, e.g. a locale whose language contains "en" gives 2 and
		// anything else gives 1; other stored values leave the IM language unchanged. mIMmanager
		// must already be set.
		int language = getSaveIntData("Language", 0);
		switch (language) {
		case 0:
			// 0是跟随系统
			Locale locale = getResources().getConfiguration().locale;
			if (locale.getLanguage().contains("en")) {
				mIMmanager.setLanguage(2);
			} else {
				mIMmanager.setLanguage(1);
			}
			break;
		case 1:
			// 1是简体中文
			mIMmanager.setLanguage(1);
			break;
		case 2:
			// 2是英文
			mIMmanager.setLanguage(2);
			break;
		}
	}

	/**
	 * 初始化消息工作Fragment
	 */
	private void initFragmentMessage() {

		// With COMPANY "5" the work tab is hidden in initView, so the call is redirected to the IM
		// tab.
		if (GlobalPamas.COMPANY.equals("5")) {
			initFragmentZX();
		} else {
			index = 0;
			FragmentTransaction transaction = fm.beginTransaction();
			// Fragments are created and added once, then only shown or hidden on later switches,
			// so their state lasts across tab changes.
			if (fragmentFirst == null) {
				fragmentFirst = new FragmentFirst();
				transaction.add(R.id.fl_main, fragmentFirst);
			}
			// On later visits the existing setting panel reloads its data through initSettingData
			// instead of being recreated.
			if (settingFragment == null) {
				settingFragment = new FragmentSlidingRightSetting();
				transaction.add(R.id.ll_work_right, settingFragment);
			} else {
				settingFragment.initSettingData();
			}

			// hideFragment hides every fragment created so far, then this tab's fragments are
			// shown, all in one commit.
			hideFragment(transaction);
			transaction.show(fragmentFirst);
			transaction.show(settingFragment);
			transaction.commit();
			// Each tab method sets all six buttons, so exactly one is drawn as selected.
			setFirstTagBg(true);
			setSecondTagBg(false);
			setThirdTagBg(false);
			setFourthTagBg(false);
			setZXTagBg(false);
			setSIXTagBg(false);
		}
	}

	/**
	 * 初始化之信Fragment
	 */
	private void initFragmentZX() {

		// For COMPANY "1" the IM tab is hidden in onResume, so the call falls back to the work
		// tab; initFragmentMessage only redirects for "5", so the two methods never call each
		// other in a loop.
		if (GlobalPamas.COMPANY.equals("1")) {
			initFragmentMessage();
		} else {
			getSettings();
			index = 4;

			// Locked closed so the right panel cannot be swiped open on this tab.
			dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			FragmentTransaction transaction = fm.beginTransaction();
			if (fragmentConversation == null) {
				fragmentConversation = new ConversationFragment();
				transaction.add(R.id.fl_main, fragmentConversation);
			}
			hideFragment(transaction);
			transaction.show(fragmentConversation);
			transaction.commit();

			setZXTagBg(true);
			setFourthTagBg(false);
			setFirstTagBg(false);
			setSecondTagBg(false);
			setThirdTagBg(false);
			setSIXTagBg(false);
		}
	}

	/**
	 * 初始化平台Fragment
	 */
	private void initFragmentDeskTop() {

		if (GlobalPamas.COMPANY.equals("5")) {
			initFragmentZX();
		} else {
			index = 1;

			dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			FragmentTransaction transaction = fm.beginTransaction();
			if (secondFragment == null) {
				secondFragment = new FragmentSecond();
				transaction.add(R.id.fl_main, secondFragment);
			}
			// The desk name loaded by initDeskAttr is passed on every switch, not only when the
			// fragment is created.
			secondFragment.setDeskName(deskName);
			hideFragment(transaction);
			transaction.show(secondFragment);
			transaction.commit();
			setSecondTagBg(true);
			setFirstTagBg(false);
			setThirdTagBg(false);
			setFourthTagBg(false);
			setZXTagBg(false);
			setSIXTagBg(false);
		}
	}

	/**
	 * 初始化联系人Fragment
	 */
	private void initFragmentContacts() {
        getSettings();
        index = 2;
        FragmentTransaction transaction = fm.beginTransaction();
        // The side panel is built for GlobalPamas.userDeptID, which initData sets from the
        // logged-in contact on a normal start.
        if (fragmentSlidingContact == null) {
            fragmentSlidingContact = new FragmentSlidingContact(
                    GlobalPamas.userDeptID);
            transaction.add(R.id.ll_work_right, fragmentSlidingContact);
        }
        if (fragmentThird == null) {
            // When launched with the detail2deptlist extra, the list opens at GlobalPamas.deptID
            // instead of its default; this only applies the first time the fragment is created.
            String detailIntent = getIntent().getStringExtra("detail2deptlist");
            if (detailIntent != null && detailIntent.equals("detail2deptlist")) {
                fragmentThird = new FragmentThird(GlobalPamas.deptID);
            } else {
                fragmentThird = new FragmentThird();
            }
            transaction.add(R.id.fl_main, fragmentThird);

        }

        hideFragment(transaction);
        transaction.show(fragmentSlidingContact);
        transaction.show(fragmentThird);
        transaction.commit();

			setThirdTagBg(true);
			setFirstTagBg(false);
			setSecondTagBg(false);
			setFourthTagBg(false);
			setZXTagBg(false);
			setSIXTagBg(false);
        // Shows the update overlay again if a rebuild is still running, since onClick hid it on
        // the way in.
        if (isUpdateContact){
            layout_update.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * 初始化IT服务Fragment
	 */
	private void initFragmentIT() {
		// Shows the IT service fragment; onResume hides this tab's button for every company except
		// "1".
		getSettings();
		index = 3;

		dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		FragmentTransaction transaction = fm.beginTransaction();
		if (fragmentIT == null) {
			fragmentIT = new FragmentITSupport();
			transaction.add(R.id.fl_main, fragmentIT);
		}
		hideFragment(transaction);
		transaction.show(fragmentIT);
		transaction.commit();

		setFourthTagBg(true);
		setFirstTagBg(false);
		setSecondTagBg(false);
		setThirdTagBg(false);
		setZXTagBg(false);
		setSIXTagBg(false);
	}

	private void initFragmentMe() {
		getSettings();
		index = 5;

		dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		FragmentTransaction transaction = fm.beginTransaction();
		// With COMPANY "1" and IM on, the sixth tab shows the conversation list, otherwise the me
		// page. commitAllowingStateLoss avoids the exception commit throws after state has been
		// saved, which matters when ContactReceiver calls this method.
		if (isOpenIM && GlobalPamas.COMPANY.equals("1")) {
			if (fragmentConversation == null) {
				fragmentConversation = new ConversationFragment();
				transaction.add(R.id.fl_main, fragmentConversation);
			}
			hideFragment(transaction);
			transaction.show(fragmentConversation);
			transaction.commitAllowingStateLoss();
		}
		else {
			if (fragmentFourth == null) {
				fragmentFourth = new FragmentFourth();
				transaction.add(R.id.fl_main, fragmentFourth);
			}
			hideFragment(transaction);
			transaction.show(fragmentFourth);
			transaction.commitAllowingStateLoss();
		}
		setSIXTagBg(true);
		setFourthTagBg(false);
		setFirstTagBg(false);
		setSecondTagBg(false);
		setThirdTagBg(false);
		setZXTagBg(false);

	}

	/**
	 * 隐藏全部Fragment
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Null checks let this run before every fragment exists, since the tab methods create
		// fragments only when first needed.
		if (fragmentFirst != null) {
			transaction.hide(fragmentFirst);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (fragmentConversation != null) {
			transaction.hide(fragmentConversation);
		}
		if (secondFragment != null) {
			transaction.hide(secondFragment);
		}
		if (fragmentThird != null) {
			transaction.hide(fragmentThird);
		}
		if (fragmentSlidingContact != null) {
			transaction.hide(fragmentSlidingContact);
		}
		if (fragmentIT != null) {
			transaction.hide(fragmentIT);
		}
		if (fragmentFourth != null) {
			transaction.hide(fragmentFourth);
		}
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// Must run before any tab method: every set*TagBg call reads res.
		res = getResources();
		receiver = new MessageReceiver();
		userID = LoginInfo.getCurrentUserID(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		saveData("wel", true);
	}

	/**
	 * 初始化各个属性
	 */
	private void initDeskAttr() {
		// The platform tab's label is the desk name from DesktopDao; the same name is later handed
		// to FragmentSecond.
		DesktopDao deskDao = new DesktopDao(this);
		deskName = deskDao.queryDeskName();
		btn_main_second.setText(deskName);
	}

	/**
	 * 设置平台导航Btn背景及文字颜色
	 */
	private void setSecondTagBg(boolean _isSelected) {
		// Selected state puts the *_selected icon above the text with textlight color; unselected
		// uses *_normal with texthint. The other set*TagBg methods follow the same pattern.
		if (_isSelected) {
			Drawable myImage = res.getDrawable(R.drawable.second_selected);
			btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_second.setTextColor(res.getColor(R.color.textlight));
		} else {
			Drawable myImage = res.getDrawable(R.drawable.second_normal);
			btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_second.setTextColor(res.getColor(R.color.texthint));
		}

	}

	/**
	 * 设置工作导航Btn背景及文字颜色
	 */
	private void setFirstTagBg(boolean _isSelected) {
		if (_isSelected) {
			Drawable myImage = res.getDrawable(R.drawable.first_selected);
			btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_first.setTextColor(res.getColor(R.color.textlight));
		} else {
			Drawable myImage = res.getDrawable(R.drawable.first_normal);
			btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_first.setTextColor(res.getColor(R.color.texthint));
		}

	}

	/**
	 * 设置联系人导航Btn背景及文字颜色
	 */
	private void setThirdTagBg(boolean _isSelected) {
		if (_isSelected) {
			Drawable myImage = res.getDrawable(R.drawable.third_selected);
			btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_third.setTextColor(res.getColor(R.color.textlight));
		} else {
			Drawable myImage = res.getDrawable(R.drawable.third_normal);
			btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_third.setTextColor(res.getColor(R.color.texthint));
		}
	}

	/**
	 * 设置之信导航Btn背景及文字颜色
	 */
	private void setZXTagBg(boolean _isSelected) {
		if (_isSelected) {
			Drawable myImage = res.getDrawable(R.drawable.zx_selected);
			btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, myImage,
					null, null);
			btn_main_im.setTextColor(res.getColor(R.color.textlight));
		} else {
			Drawable myImage = res.getDrawable(R.drawable.zx_normal);
			btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, myImage,
					null, null);
			btn_main_im.setTextColor(res.getColor(R.color.texthint));
		}
	}

	/**
	 * 设置IT服务导航Btn背景及文字颜色
	 */
	private void setFourthTagBg(boolean _isSelected) {
		if (_isSelected) {
			Drawable myImage = res
					.getDrawable(R.drawable.fourth_it_selected);
			btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_fourth.setTextColor(res.getColor(R.color.textlight));
		} else {
			Drawable myImage = res.getDrawable(R.drawable.fourth_it_normal);
			btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null,
					myImage, null, null);
			btn_main_fourth.setTextColor(res.getColor(R.color.texthint));
		}
	}

	/**
	 * 设置"我"导航Btn背景及文字颜色（开启之信时显示为之信）
	 */
	private void setSIXTagBg(boolean _isSelected) {
		if (_isSelected) {
			// The sixth button changes label as well as icon: the IM title and icon with COMPANY
			// "1" and IM on, otherwise the me title, matching what initFragmentMe shows.
			if(isOpenIM && GlobalPamas.COMPANY.equals("1")){
				Drawable myImage = res.getDrawable(R.drawable.zx_selected);
				btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null, myImage,
						null, null);
				btn_main_six.setText(R.string.zx_title);
				btn_main_six.setTextColor(res.getColor(R.color.textlight));

			}else{
				Drawable myImage = res.getDrawable(R.drawable.fourth_selected);
				btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null,
						myImage, null, null);
				btn_main_six.setText(R.string.fourth_title);
				btn_main_six.setTextColor(res.getColor(R.color.textlight));

			}

		} else {
			if (isOpenIM && GlobalPamas.COMPANY.equals("1")) {
				Drawable myImage = res.getDrawable(R.drawable.zx_normal);
				btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null,
						myImage, null, null);
				btn_main_six.setText(R.string.zx_title);
				btn_main_six.setTextColor(res.getColor(R.color.texthint));
			} else {
				Drawable myImage = res.getDrawable(R.drawable.fourth_normal);
				btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null,
						myImage, null, null);
				btn_main_six.setText(R.string.fourth_title);
				btn_main_six.setTextColor(res.getColor(R.color.texthint));
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 用户抽屉布局
		dl_work = (DrawerLayout) findViewById(R.id.dl_work);
		// The drawer starts locked closed; open() can still open it in code, since the lock only
		// blocks the user's swipe.
		dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		btn_main_first = (Button) findViewById(R.id.btn_main_first);
		btn_main_second = (Button) findViewById(R.id.btn_main_second);
		btn_main_third = (Button) findViewById(R.id.btn_main_third);
		btn_main_im = (Button) findViewById(R.id.btn_main_im);
		btn_main_fourth = (Button) findViewById(R.id.btn_main_fourth);

		btn_main_six = (Button) findViewById(R.id.btn_main_six);
		tv_zx_unread = (TextView) findViewById(R.id.tv_zx_unread);
		tv_hx_unread = (TextView) findViewById(R.id.tv_hx_unread);
		ll_main_one = (LinearLayout) findViewById(R.id.ll_main_one);

		ll_main_two = (LinearLayout) findViewById(R.id.ll_main_two);
		ll_main_three = (LinearLayout) findViewById(R.id.ll_main_three);
		ll_main_im = (RelativeLayout) findViewById(R.id.ll_main_im);

		ll_main_four = (LinearLayout) findViewById(R.id.ll_main_four);
		ll_main_six = (RelativeLayout) findViewById(R.id.ll_main_six);

		// COMPANY "5" hides the work and platform tabs; the work and platform tab methods redirect
		// to the IM tab for the same value.
		if (GlobalPamas.COMPANY.equals("5")) {
			ll_main_one.setVisibility(View.GONE);
			ll_main_two.setVisibility(View.GONE);
		}
		rg_main = (LinearLayout) findViewById(R.id.rg_main);
		getScrHeight();

		layout_update = (LinearLayout) findViewById(R.id.layout_update);
        ImageView iv_update_progress = (ImageView) findViewById(R.id.iv_update_progress);
		// The progress image's background must be an AnimationDrawable for this cast; it is
		// started once here, and showing or hiding the overlay does not restart it.
		AnimationDrawable updateAnimation = (AnimationDrawable)iv_update_progress.getBackground();
        updateAnimation.start();
	}

	/**
	 * 接面数据初始化及回调
	 */
	private void initData() {
		// Url intent 跳转事件
		ArrayList<String> filePaths = GlobalPamas.filePaths;
		Uri uri = GlobalPamas.SCHEME;
		// Chooses the first tab in this order: pending shared files (not for COMPANY "1"), then a
		// pending scheme URI, then a normal start where detail2deptlist, a notification launch or
		// the desk-first setting decide.
		if (!GlobalPamas.COMPANY.equals("1") && filePaths != null) {

			// Shared files open the IM tab and go on to ShareActivity; an empty list only shows a
			// failure toast. The global is cleared so a later start does not share the same files
			// again.
			initFragmentZX();
			if (filePaths != null) {
				if (filePaths.size() > 0) {
					Intent intent = new Intent(MainActivity.this,
							ShareActivity.class);
					intent.putStringArrayListExtra("shareInfoIntent", filePaths);
					startActivity(intent);
				} else {
					Toast.makeText(app,
							getString(R.string.htmlview_sign_defeat),
							Toast.LENGTH_SHORT).show();
				}
			}
			GlobalPamas.filePaths = null;

		} else if (uri != null) {
			// The host picks the tab and the path an extra action; e.g. host "contacts" with path
			// "/scan" opens the contacts tab and then the scanner. Unknown hosts fall back to the
			// work tab, and a URI without a host does neither.
			String host = uri.getHost();
			Log.log(TAG, "host:" + host);
			String path = uri.getPath();
			Log.log(TAG, "path:" + path);
			if (host != null) {

				host = host.toLowerCase();
				if (host.equals("message")) {

					initFragmentMessage();
				} else if (host.equals("platform")) {

					initFragmentDeskTop();
				} else if (host.equals("contacts")) {

					initFragmentContacts();
				} else if (host.equals("me")) {

					initFragmentMe();

				} else {

					initFragmentMessage();
				}
				if (path != null) {

					path = path.toLowerCase();
					if (path.equals("/scan")) {

						Intent openCameraIntent = new Intent(MainActivity.this,
								CaptureActivity.class);
						startActivity(openCameraIntent);
					} else if (path.equals("/zoom")) {

						zoomMeeting(uri);

					} else if (path.equals("/action") && uri.getQueryParameter("url") != null) {

						String url = uri.getQueryParameter("url");
						try {
							String url_decoder = URLDecoder.decode(url, "UTF-8");
							Intent intent = new Intent(MainActivity.this,
									HtmlViewActivity.class);
							intent.putExtra("gotoURL", url_decoder);
							intent.putExtra("typeID", 101);
							startActivity(intent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Cleared so the same URI is not handled again on a later start.
			GlobalPamas.SCHEME = null;
		} else {

			// Only this branch sets GlobalPamas.userDeptID from the logged-in user's contact row;
			// share and URI starts leave the earlier value, which the contacts side panel and the
			// shake check then use.
			ContactDao contactDao = new ContactDao(this);
			Contact loginPerson = contactDao.queryUserIdData(userID);
			if (loginPerson != null) {
				GlobalPamas.userDeptID = loginPerson.dept_id;
			}
			String detailIntent = getIntent().getStringExtra("detail2deptlist");
			if (detailIntent != null && detailIntent.equals("detail2deptlist")) {

				initFragmentContacts();
			} else if (isNotification) {

				// 跳主页
				initFragmentMessage();
			} else {

				DesktopDao deskDao = new DesktopDao(this);
				// queryDeskFirst decides whether the platform tab or the work tab opens by
				// default.
				if (deskDao.queryDeskFirst()) {

					initFragmentDeskTop();
				} else {

					initFragmentMessage();
				}

			}
		}
	}

	/**
	 * 处理通知栏跳转，记录是否由通知栏打开
	 */
	public void getIntentData() {

		// A non-null Notification_TAG resets the value saved under that tag to 0 and marks this
		// launch as coming from a notification.
		String nTag = getIntent().getStringExtra("Notification_TAG");
		Log.log(TAG, "通知栏跳转过来" + nTag);
		if (nTag != null) {

			saveData(nTag, 0);
			getSaveIntData(nTag, 0);

			isNotification = true;
		} else {
			isNotification = false;
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		ll_main_one.setOnClickListener(this);
		ll_main_im.setOnClickListener(this);
		ll_main_two.setOnClickListener(this);
		ll_main_three.setOnClickListener(this);
		ll_main_four.setOnClickListener(this);
		ll_main_six.setOnClickListener(this);

		// When the drawer closes on any tab but contacts, the setting panel refreshes through
		// updateSetting.
		dl_work.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {

			}

			@Override
			public void onDrawerClosed(View arg0) {
				if (index != 2) {
					settingFragment.updateSetting();
				}
			}
		});
	}

	/**
	 * 打开设置
	 * 
	 */
	public void open() {
		dl_work.openDrawer(Gravity.RIGHT);

	}

	/**
	 * 关闭设置
	 * 
	 */
	public void close() {
		dl_work.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * 按钮点击事件
	 */
    @Override
    public void onClick(View v) {
		// Clicks on the tab already shown are ignored by comparing with preMainRes. preMainRes
		// starts at 0 and initData never sets it, so the first click always switches, even onto
		// the tab initData opened.
		if (preMainRes != v.getId()) {
			layout_update.setVisibility(View.GONE);
			switch (v.getId()) {
				/**
				 * 工作
				 */
				case R.id.ll_main_one:
					initFragmentMessage();
					break;
				/**
				 * 之信
				 */
				case R.id.ll_main_im:
					initFragmentZX();
					break;
				/**
				 * 平台
				 */
				case R.id.ll_main_two:
					initFragmentDeskTop();
					break;
				/**
				 * 联系人
				 */
				case R.id.ll_main_three:
					initFragmentContacts();
					break;
				/**
				 * IT服务
				 */
				case R.id.ll_main_four:
					initFragmentIT();
					break;
				/**
				 * 我
				 */
				case R.id.ll_main_six:

					initFragmentMe();
					break;

				default:
					break;
			}
			preMainRes = v.getId();
			preMillis = SystemClock.elapsedRealtime();
		}
	}

	int medumValue = 16;
	/**
	 * Shake state: time and accelerometer reading of the last processed sample; the readings start
	 * at 0, so the first sample is compared with zero.
	 */
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * Minimum gap between processed sensor events: 1000 / 20 = 50 ms, so at most about 20 readings
	 * per second are compared.
	 */
	private static final int UPTATE_INTERVAL_TIME = (int) (1000f / 20);
    private Vibrator vibrator;
    // 摇一摇：在联系人页面回到本人所在部门
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            lastUpdateTime = currentUpdateTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Each axis is compared with the previous processed sample; a jump above 15 m/s² on x
            // or y counts as a shake, while z is only logged.
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            if (Math.abs(deltaX) > 15.0f || Math.abs(deltaY) > 15.0f) {
                Log.log(TAG, "SamPark" + deltaX + "@@@" + deltaY + "@@@" + deltaZ);
                // A shake only acts on the contacts tab, outside search, when GlobalPamas.changeId
                // is not 1, when the list is not already at the user's department and the drawer
                // is closed; it resets the scroll position, vibrates 500 ms and posts to handler.
                if (index == 2 && GlobalPamas.is_search_on == false && GlobalPamas.changeId != 1
                        && GlobalPamas.deptID != GlobalPamas.userDeptID && !dl_work.isDrawerOpen(Gravity.RIGHT)) {
					GlobalPamas.scroll_position = 0;
                    vibrator.vibrate(500);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
	/**
	 * Built while the activity is constructed on the main thread, so initMeDept runs on the UI
	 * thread even though sensor events trigger it.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SENSOR_SHAKE:
					fragmentThird.initMeDept();
					break;
			}
			return true;
		}
	});

	/**
	 * 监听键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the right drawer first, then cancels an active search shown in
		// fragmentThird, otherwise asks whether to exit; it always returns true, so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl_work.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else if (GlobalPamas.is_search_on && fragmentThird.isVisible()){
				fragmentThird.cancelSearch();
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自定义广播类
	 * 
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only acts when the work tab is current, rerunning initFragmentMessage so the setting
			// panel reloads its data.
			if (index == 0) {

				initFragmentMessage();
			}
		}
	}

	/**
	 * Waits for the tab bar's first layout pass, removes the listener so it runs once, and stores
	 * the measured height in GlobalPamas.bg_heignt; below API 16 the older removal method is used.
	 */
	private void getScrHeight() {
		ViewTreeObserver vto = rg_main.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onGlobalLayout() {
				if (Utils.getAndroidSDKVersion() < 16) {
					rg_main.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
				} else {
					rg_main.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
				int height = rg_main.getHeight();
				GlobalPamas.bg_heignt = height;
				rg_main.invalidate();

			}
		});
	}

	@Override
	public void onPassValues(Dept linkmanDeptsEntity) {
		// Forwards the chosen department to fragmentThird 100 ms later on the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				fragmentThird.onPassValues(linkmanDeptsEntity);
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		// 之信红点更新
		super.onResume();
		// For COMPANY "1" the IM tab is hidden and the unread count goes on the sixth tab when IM
		// is on; otherwise the IT tab is hidden and the count goes on the IM tab. Counts above 99
		// show as "99+", e.g. 150 shows "99+" while the launcher badge gets 150.
		if (GlobalPamas.COMPANY.equals("1")) {
			ll_main_im.setVisibility(View.GONE);
			if (isOpenIM) {
				int num = mIMmanager.getUnReadCount(app);
				if (num == 0) {
					tv_hx_unread.setVisibility(View.GONE);
					Utils.setBadgeNum(app, 0);
				} else {
					if (num > 99) {
						tv_hx_unread.setText("99+");
					} else {
						tv_hx_unread.setText(""+ num);
					}
					tv_hx_unread.setVisibility(View.VISIBLE);
					Utils.setBadgeNum(app, num);
				}
			}
			else{
				tv_hx_unread.setVisibility(View.GONE);
				Utils.setBadgeNum(app, 0);
			}

		} else {
			ll_main_four.setVisibility(View.GONE);
			int num = mIMmanager.getUnReadCount(app);

			if (num == 0) {
				tv_zx_unread.setVisibility(View.GONE);
				Utils.setBadgeNum(app, 0);
			} else {
				if (num > 99) {
					tv_zx_unread.setText("99+");
				} else {
					tv_zx_unread.setText(""+ num);
				}
				tv_zx_unread.setVisibility(View.VISIBLE);
				Utils.setBadgeNum(app, num);
			}
		}

		// Registered here and unregistered in onPause, so both the receiver and the shake listener
		// are only active while resumed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_message_receiver"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(receiver, filter, INNER_BROADCAST, null);

        if (sensorManager != null) {//注册

            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);

        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        unregisterReceiver(receiver);// 取消监听
        if (sensorManager != null) {// 取消监听SensorListener
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

	}

	/** 网页 hxoatab://序号 回到首页的模块，序号同 index：0 消息 1 平台 2 联系人 3 IT服务 4 之信 5 我 */
	public static final String EXTRA_TAB = "tab";

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		View[] tabs = {ll_main_one, ll_main_two, ll_main_three, ll_main_four, ll_main_im, ll_main_six};
		// The tab extra indexes the array above, e.g. tab=3 clicks ll_main_four (IT). A missing
		// extra (-1) or an out-of-range value does nothing, and onClick ignores the tab already
		// shown.
		int tab = intent.getIntExtra(EXTRA_TAB, -1);
		if (tab >= 0 && tab < tabs.length) {
			onClick(tabs[tab]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// IM is logged out only where it may have been started: always for companies other than
		// "1", and for "1" only with IM on. Pending avatar loads tagged IMTAG are then cancelled
		// and the calendar timer stopped.
		unregisterReceiver(contactReceiver);
		if(isOpenIM || ! GlobalPamas.COMPANY.equals("1")){
			try {
				IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ImageDownloadLogic.cancelRequest(IMTAG);

		stopSyncCalendarTimer();
	}

	/**
	 * Handles IM broadcasts: the open-IM switch, IM login, and actions carrying userids, which
	 * hold IM ids that are first mapped to local user ids.
	 */
	class ContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String getaction = intent.getAction();
			// Re-reads the saved flag: when on, IM is initialized again; when off, IM is logged
			// out. Only a real change updates isOpenIM and redraws the sixth tab, reloading its
			// fragment if it is the current tab.
			if (getaction.equals(ACTION_INTENT_ISPOPENIM)) {
				boolean hximStatus = getSaveBooleanData(
						"is_open_hxIM", false);
				if (hximStatus) {
                    checkZXPermission();

                    mIMmanager = IMManager.getInstance();
					mIMmanager.initIMManager(MainActivity.this,
							Constants.loginInfo.userName, "", MainActivity.class);
					setIMLanguage();
				} else {
					try {
						IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isOpenIM != hximStatus) {
					isOpenIM = hximStatus;
					if (index == 5)
						initFragmentMe();
					else
						setSIXTagBg(false);
				}
			} else if (getaction.equals("com.zx.zhixin.login")) {
				// After IM login the settings request logs the conversation list in if it exists,
				// and missing IM permissions are asked for again.
				isLogin();
				//检查权限
                checkZXPermission();
            } else {
                ArrayList<Integer> zx_ids = intent
                        .getIntegerArrayListExtra("userids");
                final String chatid = intent.getStringExtra("chatid");

                ContactDao contactDao = new ContactDao(
                        getApplicationContext());
                Contact person = new Contact();

                ArrayList<Integer> userIds = new ArrayList<Integer>();

                // IM ids without a matching contact are logged and skipped, so userIds can be
                // shorter than the incoming list.
                if (zx_ids != null) {
                    for (int i = 0; i < zx_ids.size(); i++) {
                        person = contactDao.getZXContact(zx_ids.get(i));
                        if (person == null) {
                            Log.log(TAG, "zx_id" + zx_ids.get(i) + "没有对应userID");
                        } else {
                            userIds.add(person.id);
                            Log.log(TAG, "zx_id" + zx_ids.get(i) + "对应userID"
                                    + person.id);
                        }
                    }
                }

                // Loads the avatar of the contact matching the userId extra, tagged IMTAG so
                // onDestroy can cancel it.
                if (getaction.equals("com.zx.zhixin.getavatar.action")) {
                    int zx_userId = intent.getIntExtra("userId", 0);
                    person = contactDao.getZXContact(zx_userId);
                    if (person != null) {
                        String user_icon = person.avatar;
                        Log.log(TAG, "id=" + zx_userId + "icon=" + user_icon);
                        ImageUtils.loadPathIcon(IMTAG, user_icon, null, 0);
                    }
                }
				// Updates the badge matching the onResume rule and the launcher badge, then saves
				// the count under unReadCount; e.g. 0 hides the badge.
				if (getaction.equals("com.zx.zhixin.im.unread")) {
					int unReadCount = intent.getIntExtra("unReadCount", 0);

					Log.log("unReadCount", "未读数" + unReadCount);
					// 之信红点更新
					if (GlobalPamas.COMPANY.equals("1") && isOpenIM) {
						if (unReadCount == 0) {
							tv_hx_unread.setVisibility(View.GONE);
						}else {
							if(unReadCount > 99){
								tv_hx_unread.setText("99+");
							}else{
								tv_hx_unread.setText(unReadCount + "");
							}
							tv_hx_unread.setVisibility(View.VISIBLE);
						}
						Utils.setBadgeNum(getApplicationContext(), unReadCount);

					} else {
						if (unReadCount == 0) {
							tv_zx_unread.setVisibility(View.GONE);
						} else {
							if (unReadCount > 99) {
								tv_zx_unread.setText("99+");
							} else {
								tv_zx_unread.setText(unReadCount + "");
							}
							tv_zx_unread.setVisibility(View.VISIBLE);
						}
						Utils.setBadgeNum(getApplicationContext(), unReadCount);
					}
					saveData("unReadCount", unReadCount);
				}
				if (getaction.equals("com.zx.zhixin.contactrecevier.action")) {

					// The group limit from IMManager is compared with the members already mapped:
					// with a limit of 5 and 5 mapped ids the limit toast shows and no picker
					// opens.
					GlobalPamas.ZxMaxNum = mIMmanager.getMaxGroupPurview();
					if (GlobalPamas.ZxMaxNum <= userIds.size()) {
						Toast.makeText(getApplicationContext(),
								getApplicationContext().getString(R.string.text_zx_limit), Toast.LENGTH_SHORT).show();
					} else {
						int forward = intent.getIntExtra("forward", 0);
						Intent addressBookIntent = new Intent(
								getApplicationContext(),
								AddressBookActivity.class);
						addressBookIntent.putExtra(
								"pass_addressbook",
								AddressBookActivity.PASS_IM);
						addressBookIntent.putIntegerArrayListExtra("userids", userIds);
						addressBookIntent.putExtra("chatid", chatid);
						addressBookIntent.putExtra("forward", forward);
						startActivity(addressBookIntent);
					}

				} else if (getaction
						.equals("com.zx.zhixin.oauerinfo.action")) {
					// Opens the contact details screen for the given IM user id; nothing happens
					// when no local contact matches.
					int userid = intent.getIntExtra("userid", 0);
					person = new Contact();
					contactDao = new ContactDao(
							getApplicationContext());
					person = contactDao.getZXContact(userid);
					if (person != null) {
						Intent detailsIntent = new Intent(
								getApplicationContext(),
								ContactsDetailsActivity.class);

						detailsIntent.putExtra("asd", person);
						startActivity(detailsIntent);

					}
				} else if (getaction
						.equals("com.zx.zhixin.netmeeting.action")) {

					// Starts FloatActivity with the mapped user ids and the chat id.
					Intent meetingIntent = new Intent(getApplicationContext(), FloatActivity.class);
					meetingIntent.putIntegerArrayListExtra("userids", userIds);
					meetingIntent.putExtra("chatid", chatid);
					startActivity(meetingIntent);

				} else if (getaction
						.equals("com.zx.zhixin.im.sendmsg")) {
					try {
						// Only content with scheme zxmobileoa, host zoom, path /join and a
						// non-empty id joins a meeting, under the logged-in user's all_name; parse
						// errors and missing extras are printed and ignored.
						Uri uri = Uri.parse(intent
								.getStringExtra("content"));
						String scheme = uri.getScheme();
						if ("zxmobileoa".equals(scheme)) {
							String host = uri.getHost();
							if ("zoom".equals(host)) {
								String path = uri.getPath();
								if ("/join".equals(path)) {
									String meetingID = uri
											.getQueryParameter("id");
									if (!TextUtils.isEmpty(meetingID)) {
										ContactDao cDao = new ContactDao(
												getApplicationContext());
										String userName = cDao
												.queryUserIdData(
														Constants.loginInfo.userID).all_name;
										joinMeeting(meetingID, userName,"","");
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fetches common contacts changed since the date saved under value+userID, with 20150129181818
	 * as the first-use default. On success the new date is saved and each entry from
	 * commonDao.oldCommon is posted; each successful post updates that entry through
	 * commonDao.updateDate.
	 */
	public void getCommon() {
		commonDao = new CommonDao(this);
		commonDao.queryLoginBool();
		String date = getSaveStringData("value" + userID,
				"20150129181818");
		ContactsCommonLogic cLogic = new ContactsCommonLogic(MainActivity.this) {

			@Override
			public void requestUpdateOk(String date) {
				super.requestUpdateOk(date);
				MainActivity.this.saveData("value" + userID, date);
				List<Common> common_list = commonDao.oldCommon();
				if (common_list != null) {
					for (Common common : common_list) {
						postCommon(common);
					}
				}
			}

			@Override
			public void requestUpdateError(RequestBaseResult errorResult) {
				super.requestUpdateError(errorResult);

			}

			@Override
			public void requestPostError(RequestBaseResult errorResult) {
				super.requestPostError(errorResult);

			}

			@Override
			public void requestPostOk(Common common) {
				super.requestPostOk(common);
				commonDao.updateDate(common);
			}

		};

		cLogic.getUpdateCommon(date);
	}

	/**
	 * Background worker: finds the given contact id in the current search results, marks that
	 * position false in GlobalPamas.map_search and, if its row is on screen, hands the row's add
	 * icon to uncheckHandler so the image changes on the main thread.
	 */
	class SerchThread extends Thread {

		private int id;

		public SerchThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();

			ContactDao contactDao = new ContactDao(MainActivity.this);
			List<Contact> persons = contactDao
					.getContactSearchResultPerson(GlobalPamas.key);
			for (int i = 0; i < persons.size(); i++) {
				if (id == persons.get(i).id) {
                    GlobalPamas.map_search.put(i, false);
					// Rows are reused, so the child index is the result position minus the first
					// visible position, e.g. position 12 with first visible 10 gives child 2;
					// off-screen rows return null and only the map is updated.
					View obj = GlobalPamas.Lv_search.getChildAt(i - GlobalPamas.Lv_search.getFirstVisiblePosition());
					if (obj != null) {
						ImageView iv_add_contact = (ImageView) obj
								.findViewById(R.id.iv_add_contact);

						Message msg = uncheckHandler.obtainMessage();
						msg.obj = iv_add_contact;
						uncheckHandler.sendMessage(msg);

					}

					break;
				}
			}

		}
	}

	/**
	 * 之信操作 功能描述 ： 展示按钮响应值
	 * 
	 */
	Handler uncheckHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread and resets the icon to the bt_choose_f image; a null icon is
            // ignored.
            ImageView iv_add_contact = (ImageView) msg.obj;
            if (iv_add_contact != null) {
                iv_add_contact.setImageResource(R.drawable.bt_choose_f);
            }
            return true;
        }
    });

	/**
	 * Confirms the number before calling; the call is placed from neutralButtonClick, which first
	 * asks for CALL_PHONE with request code 1 when missing. onRequestPermissionsResult has no
	 * branch for code 1, so a grant alone places no call.
	 */
	public void showDialogPhone(final String mobile) {

        showAlertDialog(false, null,getString(R.string.text_boda)+"："+mobile,
                new String[]{getString(R.string.text_cancel),getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {

                    }

                    public void neutralButtonClick() {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else {
                            Intent intentPhone = new Intent(Intent.ACTION_CALL);
                            intentPhone.setData(Uri.parse("tel:" + mobile));
                            startActivity(intentPhone);
                        }
                    }

                    public void negativeButtonClick() {

                    }
                });
	}

	private Resources res;
	/**
	 * View id of the last clicked tab, used by onClick to skip repeat clicks; preMillis holds when
	 * it last changed.
	 */
	private int preMainRes = 0;
    private long preMillis = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage: a denial the system will not ask about again on API 23+ (no rationale) offers
        // the settings page. IM: a full grant initializes IMManager, and any denial offers
        // settings. Calendar: a non-empty full grant adds the sync account.
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  !this.shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                askForPermission("请允许移动办公访问内部存储");
                return;
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_ZX) {
            //之信动态权限在这里处理
			if (hasAllPermissionsGranted(grantResults)) {
                mIMmanager = IMManager.getInstance();
                mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "",
                        MainActivity.class);
                setIMLanguage();
            } else {
                askForPermission("应用缺少必要的权限！请在应用详情页面点击\"权限\"，打开所需要的权限。");
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_CALENDAR && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            new MyAccountManager().checkSystemAccount(this);
        }
    }

    /**
     * Returns true for an empty array, so the calendar branch checks the length separately.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    /**
     * The second button opens this app's system details page through a package: URI; the other
     * buttons do nothing.
     */
    private void askForPermission(String message) {

        showAlertDialog(false, getString(R.string.text_tishi),message, new String[]{getString(R.string.text_cancel), "去设置"},
                new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {

                    }

                    public void neutralButtonClick() {
                        //跳入应用详情
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }

                    public void negativeButtonClick() {

                    }
                });
    }

    //创建Timer对象,用于定时循环执行同步日历的任务
	private Timer syncCalendarTimer;
	/**
	 * Cancels any earlier timer so only one runs, then calls checkSystemAccount every 900 × 1000
	 * ms = 15 minutes on the Timer's background thread, the first time after 15 minutes.
	 */
	private void startSyncCalendarTimer(){
		if(syncCalendarTimer != null)syncCalendarTimer.cancel();
		syncCalendarTimer = new Timer();
		TimerTask task = new TimerTask(){
            public void run() {
            	MyAccountManager manager = new MyAccountManager();
        		manager.checkSystemAccount(MainActivity.this);
            }
         };
         syncCalendarTimer.schedule(task, 900*1000, 900*1000);
	}
	private void stopSyncCalendarTimer(){
		if(syncCalendarTimer != null)syncCalendarTimer.cancel();
	}

	/**
	 * 修改IM时进行登录判断
	 */
	public void isLogin() {
		// Requests settings; on success login_app(null) runs on the conversation fragment if it
		// exists, and errors are shown through dealErrorMsg.
		SettingLogic sLogic = new SettingLogic() {
            @Override
            public void updateUIByError(RequestBaseResult errorResult) {

                dealErrorMsg(getString(R.string.text_tishi), errorResult,
                        false);
            }

            @Override
            public void updateUIBySucess(SettingsResult results) {
                if (fragmentConversation != null) {
                    fragmentConversation.login_app(null);
                }
            }
        };
        sLogic.get();
    }
}
