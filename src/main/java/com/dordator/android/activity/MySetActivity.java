/*
 * Builds the settings screen: rows are shown or hidden based on GlobalPamas.COMPANY and the
 * configured password-change URL, most clicks go through one shared listener, and a right-hand
 * drawer hosts a settings fragment. Slow work (cache clearing, unpacking the contact archive) runs
 * on plain threads that report back only by posting codes to mHandler, which does all dialog and
 * view updates on the main thread. Refreshing the address book is a chain: isAll asks for the
 * current archive name, reuses or downloads it, ziprunnable rebuilds the Contact and Dept tables
 * from its JSON, and code 106 then starts UpdateContactDeptThread. Switch state lives in two
 * boolean fields that are flipped before the remote or IM call.
 */
package com.dordator.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.Logic.MyProfileUpdateLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.fragment.FragmentSlidingRightSetting;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 设置页面
 */
@SuppressLint("RtlHardcoded")
public class MySetActivity extends BaseFragmentActivity {

	private LinearLayout l_back, messageBtn, clearAll, clearFile, updateAddress, safetyset, language;
	private LinearLayout clearZX;
	private RelativeLayout zx_synchronization, hx_im_open;
	private ImageView synchronization_lock;
	private ImageView hx_im_lock;
	/**
	 * Mirrors the sync switch; read from IMManager in onCreate and flipped on each tap of
	 * synchronization_lock.
	 */
	private boolean is_synchronization = false;
	/**
	 * Mirrors the IM-open switch; set optimistically on tap and reverted by setHXIM's error
	 * callback, so it can briefly disagree with the server.
	 */
	private boolean is_open_hxIM = false;
	/**
	 * Message codes posted by the two clearing threads; being constant final fields, they can
	 * serve as case labels in mHandler.
	 */
	private final int runAll = 1000;
	private final int runFile = 1001;

	private DrawerLayout dl_setting;
	private FragmentSlidingRightSetting settingFragment;
private LinearLayout changePassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Turned off before any other setup, so this screen does not demand a login.
		isNeedLogin = false;
		TextView textView = (TextView) findViewById(R.id.head_tv_title);
		textView.setText(getString(R.string.setting_title));
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		l_back.setOnClickListener(clickListener);

		messageBtn = (LinearLayout) findViewById(R.id.messageBtn);
		zx_synchronization = (RelativeLayout) findViewById(R.id.zx_synchronization);
		hx_im_open = (RelativeLayout) findViewById(R.id.hx_im_open);
		clearAll = (LinearLayout) findViewById(R.id.clearAll);
		clearZX = (LinearLayout) findViewById(R.id.clearZX);
		clearFile = (LinearLayout) findViewById(R.id.clearFile);
		updateAddress = (LinearLayout) findViewById(R.id.updateAddress);
		safetyset = (LinearLayout) findViewById(R.id.safetyset);
		language = (LinearLayout) findViewById(R.id.language);

		changePassword=(LinearLayout)findViewById(R.id.change_pwd);
		String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
		// The row is hidden when the configured URL is a suffix of "-1" (for example "-1" itself);
		// otherwise it opens that URL.
		if ("-1".endsWith(url))
		{
			changePassword.setVisibility(View.GONE);
		}
		else
		{
			changePassword.setVisibility(View.VISIBLE);
			changePassword.setOnClickListener(clickListener);
		}

		// For COMPANY "5" these five rows are hidden and get no listener, so their cases in
		// clickListener cannot fire.
		if (GlobalPamas.COMPANY.equals("5")) {
			messageBtn.setVisibility(View.GONE);
			clearAll.setVisibility(View.GONE);
			clearFile.setVisibility(View.GONE);
			safetyset.setVisibility(View.GONE);
			language.setVisibility(View.GONE);
		} else {
			messageBtn.setOnClickListener(clickListener);
			clearAll.setOnClickListener(clickListener);
			clearFile.setOnClickListener(clickListener);
			safetyset.setOnClickListener(clickListener);
			language.setOnClickListener(clickListener);
		}

		// Only one of the two switch rows is wired, so only one of hx_im_lock and
		// synchronization_lock is ever looked up; the other field stays null.
		if (GlobalPamas.COMPANY.equals("1")) {
			hx_im_open.setVisibility(View.VISIBLE);
			zx_synchronization.setVisibility(View.GONE);
			clearZX.setVisibility(View.GONE);
			hx_im_lock = (ImageView) findViewById(R.id.hx_im_lock);
			// The stored flag, not the server, sets the starting icon; it is saved again only
			// after a successful update.
			is_open_hxIM = getSaveBooleanData("is_open_hxIM", false);
			if (is_open_hxIM) {
				hx_im_lock.setBackgroundResource(R.drawable.switch_on);
			} else {
				hx_im_lock.setBackgroundResource(R.drawable.switch_off);
			}
			hx_im_lock.setOnClickListener(clickListener);
		} else {
			hx_im_open.setVisibility(View.GONE);
			zx_synchronization.setVisibility(View.VISIBLE);
			// IMManager reports the setting as an int, while setMsgSys below takes the strings "0"
			// and "1".
			is_synchronization = (IMManager.getInstance().getMsgSys() == 1);
			synchronization_lock = (ImageView) findViewById(R.id.synchronization_lock);
			if (is_synchronization) {
				synchronization_lock.setBackgroundResource(R.drawable.switch_on);
			} else {
				synchronization_lock.setBackgroundResource(R.drawable.switch_off);
			}
			synchronization_lock.setOnClickListener(clickListener);
			clearZX.setOnClickListener(clickListener);
		}

		updateAddress.setOnClickListener(clickListener);

		dl_setting = (DrawerLayout) findViewById(R.id.dl_setting);
		// Locked closed, so the user cannot swipe it open; it opens only through open() from
		// messageBtn.
		dl_setting.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_setting.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {

			}

			// settingFragment is assigned in open(), which is the only code here that opens the
			// drawer, so it exists by the time the drawer closes.
			@Override
			public void onDrawerClosed(View arg0) {
				settingFragment.updateSetting();
			}
		});
	}

	/**
	 * Sends the switch value (0 or 1) to the server under a wait dialog; the two overrides finish
	 * the exchange started by the optimistic change in clickListener.
	 */
	private void setHXIM(int status) {
		showWaitDialog("");
		MyProfileUpdateLogic mProfileUpdateLogic = new MyProfileUpdateLogic(getApplicationContext()) {

			@Override
			public void updateHXIM(String response) {
				// On success the new value is saved, then the "com.hx.im.isopen" broadcast lets
				// other components react to the change.
				super.updateHXIM(response);
				dismissDialog();
				saveData("is_open_hxIM", is_open_hxIM);
				Intent intent = new Intent();
				intent.setAction("com.hx.im.isopen");
				sendBroadcast(intent);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				// Undoes the tap: for example, a failed switch-on (flag now true) sets the flag
				// back to false and shows switch_off.
				if (is_open_hxIM) {
					hx_im_lock.setBackgroundResource(R.drawable.switch_off);

					is_open_hxIM = false;
				} else {
					hx_im_lock.setBackgroundResource(R.drawable.switch_on);
					is_open_hxIM = true;
				}
				dealErrorMsg(getString(R.string.toast_save_failed), result, false);
			}
		};
		mProfileUpdateLogic.setHXIMopen(status);
	}

	/**
	 * A fresh fragment replaces ll_work_right on each opening, so the drawer content is rebuilt
	 * from scratch every time.
	 */
	public void open() {
		settingFragment = new FragmentSlidingRightSetting();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
		dl_setting.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_setting.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * Shared by every row; it dispatches on view id, so a row works only if onCreate gave it this
	 * listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_bt_back:
				finish();
				break;
			case R.id.messageBtn:
				open();
				break;	
			case R.id.change_pwd: {
				String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
				Intent intent = new Intent(MySetActivity.this, HtmlViewActivity.class);
				intent.putExtra("gotoURL", url);
				intent.putExtra("typeID", 101);
				intent.putExtra("boolean_collect", true);
				startActivity(intent);
				
				break;
			}
			// The icon and flag change at once, before the request; setHXIM restores both if the
			// server rejects it.
			case R.id.hx_im_lock:
				if (is_open_hxIM) {
					hx_im_lock.setBackgroundResource(R.drawable.switch_off);
					is_open_hxIM = false;
					setHXIM(0);
				} else {
					hx_im_lock.setBackgroundResource(R.drawable.switch_on);
					is_open_hxIM = true;
					setHXIM(1);
				}
				break;
			// Unlike the IM switch this has no server round trip or rollback; the new value goes
			// straight to IMManager.
			case R.id.synchronization_lock:
				if (is_synchronization) {
					synchronization_lock.setBackgroundResource(R.drawable.switch_off);
					is_synchronization = false;
					IMManager.getInstance().setMsgSys("0");
				} else {
					synchronization_lock.setBackgroundResource(R.drawable.switch_on);
					is_synchronization = true;
					IMManager.getInstance().setMsgSys("1");
				}
				break;
			// Only the neutral callback starts work; the other two are empty, so those buttons
			// just close the dialog and nothing is deleted.
			case R.id.clearAll:
				showAlertDialog(false, null, getString(R.string.setting_dia_clearAll), new String[] {
						getString(R.string.text_no), getString(R.string.text_yes) },
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {

							}

							@Override
							public void neutralButtonClick() {
								// The thread is started before the wait dialog is shown;
								// runnableAll's finishing message dismisses that dialog.
								Thread mThread = new Thread(runnableAll);
								mThread.start();
								showWaitDialog(getString(R.string.setting_dia_clearAll_loading));
							}

							@Override
							public void negativeButtonClick() {

							}
						});
				break;
			case R.id.clearZX:
				IMManager.getInstance().CleanIMBuffer(true, true);
				Toast.makeText(getApplicationContext(), "华信缓存已清除", Toast.LENGTH_LONG).show();
				break;
			case R.id.clearFile:
				showAlertDialog(false, null, getString(R.string.setting_dia_clearFile), new String[] {
						getString(R.string.text_no), getString(R.string.text_yes) },
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {

							}

							@Override
							public void neutralButtonClick() {
								Thread mThread = new Thread(runnableFile);
								mThread.start();
								showWaitDialog(getString(R.string.setting_dia_clearFile_loading));
							}

							@Override
							public void negativeButtonClick() {

							}
						});
				break;
			// Starts the address-book refresh chain described for isAll.
			case R.id.updateAddress:
				isAll();
				break;
			case R.id.safetyset:
				Intent intent = new Intent(MySetActivity.this, SafetySetActivity.class);
				startActivity(intent);
				break;
			case R.id.language:
				Intent languageIntent = new Intent(MySetActivity.this, LanguageActivity.class);
				startActivity(languageIntent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created by a field initializer while the activity is built on the main thread, so it runs
	 * there and worker threads can use it to touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 105: // 加载并保存成功
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_ok));
				break;
			// Posted by runnableAll and runnableFile when clearing finishes.
			case runAll:
				// Cache clearing never shows waitDialog directly, so only dismissDialog is needed
				// here, unlike the address-book cases.
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_clear_ok));
				break;
			case runFile:
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_clear_ok));
				break;
			case Constants.WHAT_FAIL:
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
				break;
			case 104: // 加载错误
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
				break;
			case 103: // 压缩文件下载进度
				// arg1 holds the percentage, shown after the loading text, for example "…45%".
				int percent = msg.arg1;
				waitDialog.updateMessage(getString(R.string.text_up_loading) + percent + "%");
				break;

			case 106: // 实时更新删除通讯录表，再加载
				waitDialog.dismiss();
				dismissDialog();
				UpdateContactDeptThread contactDeptThread = new UpdateContactDeptThread(getApplicationContext(),
						mHandler);
				contactDeptThread.start();
				showWaitDialog(getString(R.string.text_msg_loading));
				break;
			// Same unpacking step isAll starts when the archive is already on disk.
			case Constants.WHAT_COMPLETE: // 解压
				Thread mThread = new Thread(ziprunnable);
				mThread.start();

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Clears the app cache directory and the notification records, then posts runAll; it runs off
	 * the main thread, so it must not touch views.
	 */
	Runnable runnableAll = new Runnable() {

		@Override
		public void run() {
			deleteCache(getCacheDir());
			deleteNotification();
			mHandler.sendEmptyMessage(runAll);
		}
	};
	/**
	 * Removes the signed-in user's cached files, then posts runFile.
	 */
	Runnable runnableFile = new Runnable() {

		@Override
		public void run() {
			deleteFile();
			mHandler.sendEmptyMessage(runFile);
		}
	};

	/**
	 * Depth-first: each entry's children are removed before the entry, so directories are empty
	 * when deleted. The root passed in is kept, and a non-directory root is left alone.
	 */
	private void deleteCache(File path) {
		if (path != null && path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			for (File f : files) {
				deleteCache(f);
				f.delete();
			}
		}
	}

	/**
	 * Clears notifications in both the message table and the unread-message table.
	 */
	public void deleteNotification() {
		MessageOperateDao messageDao = new MessageOperateDao(getApplication());
		messageDao.deleteNotidication();
		UnreadMessageOperateDao dao = new UnreadMessageOperateDao(getApplication());
		dao.deleteNotidication();
	}

	private void deleteFile() {

		// The folder is the cache dir plus the user name, so only this user's files go and the
		// folder itself stays.
		File fileAll = new File(HttpUtils.getCacheFileDir(this) + Constants.loginInfo.userName);
		deleteCache(fileAll);

	}

	// 实时更新的跟新加载部门和通讯录
	public void updatedContactorsData() {
		// Also passes mHandler, so this thread reports through the same codes the handler handles.
		waitDialog.startAnim();
		UpdateContactDeptThread contactDeptThread = new UpdateContactDeptThread(MySetActivity.this, mHandler);
		contactDeptThread.start();
	}

	/**
	 * Set by isAll before ziprunnable reads it; it names both the archive file and the version to
	 * check.
	 */
	public String zipName;

	/**
	 * Shows a wait dialog, then asks the server for the current archive name; versionnumError
	 * closes the dialog and shows the error.
	 */
	public void isAll() {
		ContactAllLogic isAll = new ContactAllLogic() {

			@Override
			public void versionnumSucess(String response) {

				zipName = response;
				// An existing file with this exact name is taken as current and unpacked without
				// downloading.
				File file = new File("/sdcard/huaxiaOaCache/allzip/" + zipName);
				if (file.exists() && file.isFile()) {
					Thread mThread = new Thread(ziprunnable);
					mThread.start();
				} else {
					// Clears the whole archive folder first, so older archives don't build up
					// beside the new download.
					Utils.deleteFile("/sdcard/huaxiaOaCache/allzip/");

					downloaderAllzip(mHandler, response);
				}

			}

			@Override
			public void versionnumError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.text_tishi), result, false);
			}
		};
		showWaitDialog(getString(R.string.text_check_loading));
		isAll.versionnum();
	}

	/**
	 * Counts from the last unpack: for 40 depts and 960 persons, zipdepts is 40 and zipcoun is
	 * 1000.
	 */
	private int zippersons = 0;
	private int zipdepts = 0;
	private int zipcoun = 0;
	Runnable ziprunnable = new Runnable() {

		@Override
		public void run() {
			// Every file entry is appended to one buffer, so the archive is read as a single JSON
			// document; directory entries are skipped.
			String json;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String zipPath = "/sdcard/huaxiaOaCache/allzip/" + zipName;
			// Entries are listed through ZipInputStream but their bytes are read from ZipFile, so
			// both are opened on the same path and closed together.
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
						while (!((len = br.read(b)) == -1)) {
							baos.write(b, 0, len);
							baos.flush();
						}
						br.close();
					}
				}
				zin.closeEntry();
				// Decoded as UTF-8 only after all entries have been read, so a multi-byte
				// character split across read chunks stays intact.
				json = new String(baos.toByteArray(), "utf-8");
				baos.close();
				Gson gson = new Gson();
				ContactsJsonParseEntity result = gson.fromJson(json, ContactsJsonParseEntity.class);
				DatabaseHelper helper;
				helper = DatabaseHelper.getInstance();
				if (helper == null)
					helper = DatabaseHelper.getInstance(getApplicationContext());
				// Both tables are dropped and recreated before inserting, so the archive fully
				// replaces the old address book rather than merging with it.
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);

				zippersons = result.persons.size();
				zipdepts = result.depts.size();
				zipcoun = zippersons + zipdepts;
				ContactDao contactDao = new ContactDao(getApplicationContext());
				DeptDao deptDao = new DeptDao(getApplicationContext());

				// Departments go first from offset 0 and persons from offset zipdepts; both calls
				// get the same total and mHandler. With 40 depts, persons start at 40 of 1000.
				deptDao.addDept2(result.depts, 0, zipcoun, mHandler);
				contactDao.addContact2(result.persons, zipdepts, zipcoun, mHandler);
				// The archive's timestamp is saved only after both inserts return, so a failure
				// leaves the old time in place.
				saveData("update_contact_time", result.time);

				Message m = mHandler.obtainMessage();
				m.what = 106;
				mHandler.sendMessage(m);

			} catch (Exception e) {
				// Any failure (missing file, bad JSON, database error) ends in code 104, which
				// closes the dialogs and shows the update error.
				Message m = mHandler.obtainMessage();
				m.what = 104;
				mHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open drawer instead of leaving the screen; the key is consumed either
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl_setting.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
