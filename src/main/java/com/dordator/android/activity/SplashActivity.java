/*
 * Runs the launch screen. It captures incoming links or shared files, copies a bundled database on
 * first start and checks the app version. It then sends the user to login, or refreshes the
 * contact and department tables before opening the main screen. An advertisement request runs
 * alongside this, and adStatus, isCheckOK and isAdClicked are shared by the version and contact
 * path, the ad callbacks, two Timer tasks and the click listener. passToLogin and passToMain only
 * fill the shared intent and set isCheckOK, and whichever side finishes last actually starts it.
 * Background threads and timers report back through mHandler message codes.
 */
package com.dordator.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.control.MOAVersion;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.AssetsDatabaseManager;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.DialogRelativeLayout;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * 开屏类,初始化数据,进入程序的入口
 */
public class SplashActivity extends BaseActivity{
	
	/**
	 * Matched in onActivityResult; it happens to equal the handler's ad message code 300, but
	 * request codes and message codes are separate channels.
	 */
	private final int INTENT_TAG_ADWEB = 300;//打开广告页的请求码
	/**
	 * Transitions: UNINIT becomes NO_AD or SHOWING in getADSucess, or REQUEST_TIMEOUT when the 3 s
	 * timer fires first; SHOWING becomes HAS_SHOWN on the skip timer, the skip button, an ad tap
	 * or a missing image file.
	 */
	private final static int AD_STATUS_UNINIT = 1001;//广告init
	private final static int AD_STATUS_REQUEST_TIMEOUT = 1002;//请求广告超时，此状态不接受服务器返回
	private final static int AD_STATUS_NO_AD = 1003;//无广告
	private final static int AD_STATUS_SHOWING = 1004;//显示广告
	private final static int AD_STATUS_HAS_SHOWN = 1005;//已显示广告，此状态不处理消息
	
	public final String TAG = "SplashActivity";
	/**
	 * Filled by pass and toMainOrLogin from LoginDao.getCurrentUser and may be null.
	 */
	private LoginInfo loginInfo;
	/**广告请求状态，默认为未初始化*/
	private int adStatus = AD_STATUS_UNINIT;
	private RelativeLayout layout_splash;
	private GifImageView iv_ad;
	private Button bt_skip;
	private DialogRelativeLayout layout_dialog;
	
	/**
	 * Set to true only in passToLogin and passToMain, after the intent's target is set; every
	 * startActivity(intent) here runs only once this is true.
	 */
	private boolean isCheckOK = false;//开屏页动画结束了没
	private boolean isAdClicked = false;//点击广告图片了没
	
	private Timer skipTimer;//跳过动画的计时器
	private Timer requestAdTimer;//请求广告的计时器
	/**
	 * Starts empty and is replaced by the server's ad in getADSucess; the click listener reads its
	 * ad_url and id.
	 */
	private ADImageEntity adImageEntity = new ADImageEntity();
	
	/**通讯录zip包文件名*/
	public String zipName;
	
	/**
	 * Shared navigation intent: passToLogin or passToMain choose its target, and the ad paths or
	 * setADImageCheck start it.
	 */
	Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=View.inflate(getApplicationContext(), R.layout.activity_splash, null);
		setContentView(view);
		
		layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
		// Immersive fullscreen; onActivityResult reapplies the same flags after the ad page
		// returns.
		layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		iv_ad = (GifImageView) findViewById(R.id.iv_ad);
		bt_skip = (Button) findViewById(R.id.bt_skip);
		layout_dialog = (DialogRelativeLayout) findViewById(R.id.layout_dialog);
		
		iv_ad.setOnClickListener(onClickListener);
		bt_skip.setOnClickListener(onClickListener);
		
		isNeedLogin = false;//不需要登录
		
		//获取分辨率
		int resolution = this.getSaveIntData("resolution", 0);
		// Computed once and cached under "resolution". Heights 1920, 1280, 960 and 800 store 1, 2,
		// 3 and 4; a height of 750 or less stores nothing, so the value stays 0 and is measured
		// again on the next launch.
		if(resolution == 0){
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			
			Log.log(TAG, "屏幕分辨率：" + width + "/" + height);
			
			if (height > 1800) {
				this.saveData("resolution", 1);
			} else if (height > 1100) {
				this.saveData("resolution", 2);
			} else if (height > 900) {
				this.saveData("resolution", 3);
			} else if (height > 750) {
				this.saveData("resolution", 4);
			}
		}
		//第一次进入界面为-1，可以进入手势界面，其他退出手势界面，再次计时
		saveData("gesturelock_time", -1l);
		// Link and share data are captured before checkFirstLogin starts the version and ad
		// requests.
		readLinkOrShare(getIntent());
		checkFirstLogin();
	}
	
	/**
	 * 本应用 scheme 的链接（GlobalPamas.SCHEME）和其它应用分享进来的文件（GlobalPamas.filePaths，
	 * 取不到本地路径的不算），由 LoginActivity/MainActivity 取用
	 */
	private void readLinkOrShare(Intent in) {
		// Overwritten on every launch, so a launch without data clears the previous link to null.
		GlobalPamas.SCHEME = in.getData();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Only the two share actions go on; any other action returns and leaves filePaths
		// untouched.
		if (Intent.ACTION_SEND.equals(in.getAction())) {
			// A SEND without EXTRA_STREAM adds null, which the loop below skips.
			uris.add((Uri) in.getParcelableExtra(Intent.EXTRA_STREAM));
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(in.getAction()) && in.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
			uris.addAll(in.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		} else {
			return;
		}
		// A fresh list per share, so earlier shared paths are dropped.
		GlobalPamas.filePaths = new ArrayList<String>();
		for (Uri uri : uris) {
			// file URIs give their path directly; other schemes are resolved through the DATA
			// column of a content query.
			if (uri != null && "file".equals(uri.getScheme())) {
				GlobalPamas.filePaths.add(uri.getPath());
			} else if (uri != null) {
				// The cursor is closed by try-with-resources; a URI that throws or has no DATA
				// value is logged and left out.
				try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
					if (c != null && c.moveToFirst() && c.getString(0) != null) {
						GlobalPamas.filePaths.add(c.getString(0));
					}
				} catch (Exception e) {
					Log.log(TAG, "分享文件无本地路径：" + uri);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (INTENT_TAG_ADWEB == requestCode){
			isAdClicked = false;
			
			// If login or main was already chosen while the ad page was open, navigate now.
			// Otherwise hide the ad; the later passToLogin or passToMain finds HAS_SHOWN with
			// isAdClicked false and navigates.
			if (isCheckOK){
				startActivity(intent);
				app.finishAllActivity();
				
			} else{
				iv_ad.setVisibility(View.GONE);
				bt_skip.setVisibility(View.GONE);
				
				layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
				layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
	
	/**
	 * Shows the ad only if a file named by the MD5 of its image URL already exists in the ad cache
	 * directory.
	 */
	private void setADImge(){
		String adImgUrl = adImageEntity.ad_img_src;
		String adImgUrlMD5 = Utils.encryptByMD5(adImgUrl);
		String adImgPath = "/sdcard/huaxiaOaCache/ad/" + adImgUrlMD5;
		final File file = new File(adImgPath);
		
		// No cached image: behave as if the ad already ended, so message 300 hides it or
		// navigates.
		if (!file.exists()){
			adStatus = AD_STATUS_HAS_SHOWN;
			mHandler.sendEmptyMessage(300);
			return;	
		}
		// Per-ad records keyed by id: last show time and the incremented global show count.
		saveData("adtime" + adImageEntity.id, Utils.getTimeLong().longValue());
		saveData("adshow" + adImageEntity.id, ++GlobalPamas.adShowNum);
		
		try {
			iv_ad.setImageURI(Uri.fromFile(file));
			iv_ad.setVisibility(View.VISIBLE);
			bt_skip.setVisibility(View.VISIBLE);
			
			skipTimer = new Timer();
			SkipTimerTask skipTimerTask = new SkipTimerTask();
			// stand_time is in seconds, e.g. 5 schedules the skip task after 5000 ms.
			skipTimer.schedule(skipTimerTask, adImageEntity.stand_time * 1000);
			
			ADimageLogic adLogic = new ADimageLogic();
			adLogic.adshowcount(adImageEntity.id);
			
		} catch (Exception e) {
			e.printStackTrace();
			// The unreadable image is deleted so the next launch takes the missing-file branch
			// instead.
			file.delete();
			adStatus = AD_STATUS_HAS_SHOWN;
			mHandler.sendEmptyMessage(300);
		}
	}
	
	/**
	 * Called when the version and login path finishes, or when an ad answer arrives after it.
	 * UNINIT waits for the request timer's message 300, SHOWING waits for the skip timer or
	 * button, and HAS_SHOWN with a click waits for onActivityResult.
	 */
	private void setADImageCheck(){
		switch (adStatus) {
		case AD_STATUS_UNINIT:
			Log.log("adtag", "check完毕，广告状态：uninit");
			break;
		case AD_STATUS_REQUEST_TIMEOUT:
			Log.log("adtag", "check完毕，广告状态：timeout");
			startActivity(intent);
			app.finishAllActivity();
			break;
		case AD_STATUS_NO_AD:
			startActivity(intent);
			app.finishAllActivity();
			
			Log.log("adtag", "check完毕，广告状态：no ad");
			break;
		case AD_STATUS_SHOWING:
			Log.log("adtag", "check完毕，广告状态：showing");
			break;
		case AD_STATUS_HAS_SHOWN:
			Log.log("adtag", "check完毕，广告状态：has shown");
			
			if (isAdClicked == false){
				startActivity(intent);
				app.finishAllActivity();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 获取广告数据
	 */
	private void getADimage(){
		//高峰期不显示广告
		if(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()){
			// In rush hour no request is sent and no timer started, so NO_AD is final at once.
			adStatus = AD_STATUS_NO_AD;
			
			if (isCheckOK){
				setADImageCheck();
			}
			return;
		}
		
		ADimageLogic adLogic = new ADimageLogic(){
			@Override
			public void getADSucess(int isShow, ADImageEntity adMsg) {
				super.getADSucess(isShow, adMsg);
				
				Log.log("adtag", "广告请求成功 isShow = " + isShow);
				
				// A reply arriving after the 3 s timeout is ignored, since navigation has already
				// been decided.
				if (adStatus == AD_STATUS_REQUEST_TIMEOUT){//请求超时完毕
					return;
				}
				
				// Any isShow other than 0 or 1 leaves the status UNINIT, so the timer later turns
				// it into a timeout.
				if (isShow == 0){//无广告
					adStatus = AD_STATUS_NO_AD;
					
					if (isCheckOK){
						setADImageCheck();
					}
				} else if (isShow == 1){
					adStatus = AD_STATUS_SHOWING;
					adImageEntity = adMsg;
					
					setADImge();
				}
			}
		};
		adLogic.getAD(app);
		
		//请求广告超时时间
		requestAdTimer = new Timer();
		RequestAdTimerTask timerTask = new RequestAdTimerTask();
		requestAdTimer.schedule(timerTask, 3000L);
	}
	
	/**
	 * On first launch the bundled database is copied and update_contact_time is reset to the
	 * default, so the next contact check counts from that default. The ad request starts right
	 * after checkVersion, so the two run side by side.
	 */
	public void checkFirstLogin(){
		Log.log(TAG, "checkFirstLogin");
		boolean first = getSaveBooleanData("first_Import_database",true);
		if(first){
			copyDataBase();
			Log.log(TAG, "copyDataBase");
			saveData("first_Import_database",false);
			saveData("update_contact_time",GlobalPamas.DEFALUT_TIME);
			checkVersion();
		}else{
			checkVersion();
		}
		
		getADimage();
	}
	
	public void copyDataBase(){
		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager(); 
		mg.getDatabase("HuaXiaMobileOA.db");
	}
	
	/**
	 * Reads the asset "all" as UTF-8 JSON and inserts its persons and depts. It then copies the
	 * resulting database file to a new timestamped folder on external storage and confirms with a
	 * dialog.
	 */
	public void loadAllDataOrmlite(){
			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream in = getAssets().open("all", AssetManager.ACCESS_BUFFER);  
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}

			String json = new String(baos.toByteArray(), "utf-8");
			if(baos!=null){
				baos.close();
			}

			Gson gson = new Gson();
			ContactsJsonParseEntity result = gson.fromJson(json,
					ContactsJsonParseEntity.class);
			ContactDao contactDao = new ContactDao(this);
			DeptDao deptDao = new DeptDao(this);
			contactDao.addContact(result.persons);
			deptDao.addDept(result.depts);
			
			File dbFile =  getDatabasePath("HuaXiaMobileOA.db");
			
			// The millisecond timestamp gives every run its own folder, so earlier copies are not
			// overwritten.
			String toDirPath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/huaxiaOaCache/"+System.currentTimeMillis()+"/";
			File toDir = new File(toDirPath);
			if (!toDir.exists()) {
				toDir.mkdirs();
			}
			
			File toFile = new File(toDirPath+"HuaXiaMobileOA.db");
			InputStream fosfrom = new FileInputStream(dbFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); //将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
			showConfirmDialog("预制数据库成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * On error a dialog is shown and pass() is not reached, so isCheckOK stays false on this path.
	 */
	public void checkVersion(){
		Log.log("SplashActivity", "checkVersion");
		
		CheckVersionLogic ckLogic=new CheckVersionLogic(){
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				judgeVersion(result);
			}
			
			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				showConfirmFinishDialog(result.error,result.msg,SplashActivity.this);
			}
		};
		ckLogic.check();
	}
	
	/**
	 * Only these two overridden MOAVersion callbacks call pass().
	 */
	private void judgeVersion(CheckVersionResult result){
		MOAVersion version = new MOAVersion(this,result){
			/**
			 * 暂时不升级
			 */
			@Override
			public void TemporarilynotUpgrade() {
				pass();
			}

			@Override
			public void isNewestVersion() {//已经是最新版本
				pass();
			}
		};
		version.check();
	}
	
	/**
	 * 版本检查通过后，根据登录状态更新通讯录或进入登录页
	 */
	public void pass(){
		LoginDao loginDao = new LoginDao(SplashActivity.this);
		loginInfo = loginDao.getCurrentUser();
		Constants.loginInfo = loginInfo;
		if (loginInfo == null) {
			passToLogin();
		} else if (loginInfo.isAutoLogin == 1){
			// compareTo is lexicographic: the stored per-user value only moves forward to the
			// current message time, starting from the default "0".
			String spmsgtime=getSaveStringData("msg_push_time"+loginInfo.userID,"0");
			String msgtime=Utils.getMessageTime();
			if(spmsgtime.compareTo(msgtime)<0){
				saveData("msg_push_time"+loginInfo.userID,msgtime);
			}
			// Auto-login users go through the contact sync, which ends in passToMain or
			// toMainOrLogin; unlike toMainOrLogin, this path does not check the token expiry.
			isAll();
		} else {
			passToLogin();
		}
	}
	
	/**
	 * Created on the main thread, so messages from timers and worker threads are handled there and
	 * may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Contact update finished: hide the progress layout and continue to main.
			case 105://联系人数据库操作成功
				layout_dialog.hide();
				passToMain();
				break;
			case 104://联系人数据库操作失败
				dismissDialog();
				toMainOrLogin();
				break;
			case 106:// 获取zip文件并解析入库成功
				dismissDialog();
				// Clearing the version flag keeps the next isAll from taking the dbVer 12
				// full-reload branch; an incremental update then runs on top of the import.
				saveData("SQLiteDatabase", 0);
				new UpdateContactDeptThread(getApplicationContext(), mHandler)
						.start();
				break;
			case Constants.WHAT_COMPLETE:
				// Download finished: the zip is parsed on a worker thread so the main thread stays
				// free.
				Thread mThread = new Thread(ziprunnable);
				mThread.start();
				break;
			case Constants.WHAT_FILE_LENGTH:// prosessbar
				layout_dialog.setLoadingText(getString(R.string.text_up_loading) + "0%");
				layout_dialog.show();
				break;
			case 102://开始插入数据库
				layout_dialog.setLoadingText(getString(R.string.text_up_loading) + "0%");
				layout_dialog.show();
				break;
			case 103://插入数据库百分比
				// arg1 is the percentage, e.g. 45 shows the loading text followed by "45%".
				int percent=msg.arg1;
				layout_dialog.setLoadingText(getString(R.string.text_up_loading) + percent + "%");
				break;
			case Constants.WHAT_FAIL:// 启动界面结束
				dismissDialog();
				toMainOrLogin();
				break;
			case Constants.SAVE_MESSAGE:
				saveData("isAllToDo", false);
				passToMain();
				break;
			case Constants.SAVE_MESSAGE_ERR:
				passToMain();
				break;
			case 300://收到广告请求结果
				Log.log("adtag", "isCheckOK = " + isCheckOK);
				
				// Same decision as the skip button: navigate if login or main is already chosen,
				// else hide the ad and let passToLogin or passToMain navigate later.
				if (isCheckOK){
					startActivity(intent);
					app.finishAllActivity();
				} else{
					iv_ad.setVisibility(View.GONE);
					bt_skip.setVisibility(View.GONE);
				}
				
				break;
			default:
				break;
			}
		};
	};

	/**zip文件中 用户的数量**/
	private int zippersons = 0;
	/**zip文件中 部门的数量**/
	private int zipdepts = 0;
	/**zip文件中 用户和部门的数量 总和**/
	private int zipcoun = 0;  
	/**
	 * 解析zip包
	 */
	Runnable ziprunnable = new Runnable() {

		public void run() {
			String json;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// zipName is set in versionnumSucess before the download starts.
			String zipPath = "/sdcard/huaxiaOaCache/allzip/" + zipName;
			// The file is opened twice: the ZipInputStream lists the entries and the ZipFile
			// supplies each entry's bytes.
			try (ZipFile zf = new ZipFile(zipPath);
				InputStream in = new BufferedInputStream(new FileInputStream(
						zipPath));
				ZipInputStream zin = new ZipInputStream(in)) {
				ZipEntry ze;
				// Every non-directory entry is appended to the same buffer, so the contents of all
				// files are concatenated into one string.
				while ((ze = zin.getNextEntry()) != null) {
					if (!ze.isDirectory()) {
						InputStream br = zf.getInputStream(ze);
						byte[] b = new byte[1024];
						int len;
						while ((len = br.read(b)) != -1) {
							baos.write(b, 0, len);
							baos.flush();
						}
						br.close();
					}
				}
				zin.closeEntry();
				json = new String(baos.toByteArray(), "utf-8");
				baos.close();
				
				Gson gson = new Gson();
				ContactsJsonParseEntity result = gson.fromJson(json,
						ContactsJsonParseEntity.class);
				
				// Reuses the existing helper, creating it with the application context if none
				// exists yet.
				DatabaseHelper helper = DatabaseHelper.getInstance();
				if(helper == null){
					helper = DatabaseHelper.getInstance(getApplicationContext());
				}
				// Dropping and recreating both tables makes the import a full replacement, not a
				// merge.
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);
				
				// For example, 300 depts and 5000 persons give zipcoun 5300. Depts are inserted
				// first with start 0, then persons with start 300, both against the total 5300.
				zippersons = result.persons.size();
				zipdepts = result.depts.size();
				zipcoun = zippersons + zipdepts;
				mHandler.sendEmptyMessage(102);

				ContactDao contactDao = new ContactDao(SplashActivity.this);
				DeptDao deptDao = new DeptDao(SplashActivity.this);
				deptDao.addDept2(result.depts, 0, zipcoun, mHandler);
				contactDao.addContact2(result.persons,zipdepts,zipcoun, mHandler);
				// The server time from the package is stored only after both inserts return.
				saveData("update_contact_time",result.time);
				
				Message m = mHandler.obtainMessage();
				m.what = 106;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = mHandler.obtainMessage();
				m.what = 104;
				mHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	};

	/** 定时器 */
	class RequestAdTimerTask extends TimerTask{
		
		@Override
		public void run() {
			if (adStatus == AD_STATUS_UNINIT){
				Log.log("adtag", "ad timer完毕，广告状态：uinit");
				adStatus = AD_STATUS_REQUEST_TIMEOUT;
				mHandler.sendEmptyMessage(300);
			} else {
				Log.log("adtag", "ad timer完毕，广告状态：" + adStatus);
			}
			
			// Runs once, 3 s after the request starts. Only a still-UNINIT request times out (message
			// 300), so a later getADSucess is ignored and setADImageCheck navigates at once.
		}
	}
	/** 定时器 */
	class SkipTimerTask extends TimerTask{
		
		@Override
		public void run() {
			// Runs on the Timer thread after stand_time and forces HAS_SHOWN whatever the current
			// state; message 300 does the rest on the main thread.
			adStatus = AD_STATUS_HAS_SHOWN;
			mHandler.sendEmptyMessage(300);
		}
	}
	
	public void isAll(){
		// 12 marks a freshly installed database; message 106 resets it to 0 after a full import.
		final int dbVer = getSaveIntData("SQLiteDatabase", 0);
		ContactAllLogic isAll = new ContactAllLogic() {
			
			@Override
			public void isAllSucess(String result) {
				if (dbVer == 12){//初始化数据库，全量更新
					versionnum();
				} else if (result.equals("-1")) {//全量更新
					versionnum();
				} else {//增量更新
					int updateCount = 0;//增量更新的人数
					try {
						// A non-numeric result leaves the count at 0.
						updateCount = Integer.parseInt(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// More than 1000 changed people shows the progress layout first, e.g. 1500
					// does and 800 does not.
					if (updateCount > 1000){
						mHandler.sendEmptyMessage(102);
					}
					
					new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
				}
			}

			@Override
			public void isAllError(RequestBaseResult result) {
				dismissDialog();
				//是否是登录状态
				toMainOrLogin();
			}

			@Override
			public void versionnumSucess(String response) {
				zipName = response;
				if(dbVer == 12){//初始化数据库，删除旧包，下载新包，覆盖全量替换
					// The whole package folder is cleared before the new package is downloaded.
					Utils.deleteFile("/sdcard/huaxiaOaCache/allzip/");
					downloaderAllzip(mHandler, response);
				} else {//修改数据库
					File file = new File("/sdcard/huaxiaOaCache/allzip/" + zipName);
					//判断是否有离线数据包
					if (file.exists() && file.isFile()){
						new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
					} else {//下载新包，全量替换\删除旧包
						Utils.deleteFile("/sdcard/huaxiaOaCache/allzip/");
						downloaderAllzip(mHandler, response);
					}
				}
			}

			@Override
			public void versionnumError(RequestBaseResult result) {
				dismissDialog();
				//是否是登录状态
				toMainOrLogin();
			}
		};
		// Without a saved time, the default time is sent, as after the first-launch reset.
		String date = getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
		isAll.isAll(date);
	}
	
	protected void passToLogin() {
		dismissDialog();
		LoginDao loginDao = new LoginDao(SplashActivity.this);
		LoginInfo info = loginDao.getCurrentUser();
		intent.setClass(SplashActivity.this, LoginActivity.class);
		// The current user, possibly null, goes to LoginActivity.
		intent.putExtra("LoginUser", info);
		
		isCheckOK = true;
		setADImageCheck();
	}
	
	protected void passToMain() {
		dismissDialog();
		
		// Constants.loginInfo must already be set by pass or toMainOrLogin, as userName is read
		// from it.
		// 自动登录：恢复上次登录时保存的职级限制
		GlobalPamas.level_Min = getSaveIntData(Constants.loginInfo.userID + Constants.SP_LVMIN, GlobalPamas.level_Min);
		GlobalPamas.level_Max = getSaveIntData(Constants.loginInfo.userID + Constants.SP_LVMAX, GlobalPamas.level_Max);
		// IM starts for every COMPANY other than "1"; for "1" only when is_open_hxIM is set.
		if (!GlobalPamas.COMPANY.equals("1") || getSaveBooleanData("is_open_hxIM", false)) {
			IMManager mIMmanager = IMManager.getInstance();
			mIMmanager.initIMManager(this, Constants.loginInfo.userName, "",MainActivity.class);
		}
		intent.setClass(SplashActivity.this, MainActivity.class);
		
		isCheckOK = true;
		setADImageCheck();
	}
	
	/**
	 * Starts MainActivity at once and finishes only this activity, bypassing the ad coordination
	 * used by passToMain.
	 */
	private void intentToMain(){
		dismissDialog();
		if(!GlobalPamas.COMPANY.equals("1")){
			IMManager mIMmanager = IMManager.getInstance();
			mIMmanager.initIMManager(this, Constants.loginInfo.userName, "", MainActivity.class);
		}
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Fallback after a failed sync: unlike pass, an auto-login user whose token has expired is
	 * sent to login.
	 */
	public void toMainOrLogin(){
		LoginDao loginDao = new LoginDao(SplashActivity.this);
		loginInfo = loginDao.getCurrentUser();
		Constants.loginInfo = loginInfo;
		if (loginInfo == null) {
			passToLogin();
		} else if (loginInfo.isAutoLogin == 1){
			if(checkTokenExpire(loginInfo.tokenExpire)){
				passToLogin();
			}else{
				passToMain();
			}
		} else {
			passToLogin();
		}
	}

	
	@SuppressLint("SimpleDateFormat")
	public boolean checkTokenExpire(String expire){
		Log.log(TAG, "检查token是否过期");
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String curTime = df.format(new Date());//当前时间
		try {
			Date expireTime=df.parse(expire);
			Date current=df.parse(curTime);
			if(expireTime.getTime()>current.getTime()){
				return false;
			}else{
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.iv_ad:
				// An ad without a link opens nothing: the tap leaves the ad and its skip timer running.
				if (adImageEntity.ad_url == null) {
					break;
				}
				// The skip timer is stopped so it cannot post 300 while the web page is open;
				// onActivityResult takes over.
				skipTimer.cancel();
				adStatus = AD_STATUS_HAS_SHOWN;
				isAdClicked = true;
				
				String url = adImageEntity.ad_url;
				if (url != null){
					Intent intenWeb = new Intent(app, HtmlViewActivity.class);
					intenWeb.putExtra("gotoURL", adImageEntity.ad_url);
					intenWeb.putExtra("typeID", 101);
					intenWeb.putExtra("isgetsetting", false);//不需要发起获取设置的接口
					 // The result comes back to onActivityResult under INTENT_TAG_ADWEB.
					 startActivityForResult(intenWeb, INTENT_TAG_ADWEB);
					 
					 ADimageLogic adLogic = new ADimageLogic();
					 adLogic.adclicks(adImageEntity.id);
				}
				break;
			case R.id.bt_skip:
				// Skipping ends the ad immediately; the skip timer is stopped so it does not post
				// a second 300.
				skipTimer.cancel();
				adStatus = AD_STATUS_HAS_SHOWN;
				
				if (isCheckOK){
					startActivity(intent);
					app.finishAllActivity();
				} else{
					iv_ad.setVisibility(View.GONE);
					bt_skip.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending ad request when the activity is destroyed.
		ADimageLogic.cancelRequestADImage();
	}
	
}
