/*
 * The "Me" page. It loads the logged-in user's contact row from ContactDao by
 * Constants.loginInfo.userID and shows the joined name, the login name, and an avatar read from a
 * local cache directory. Its rows open the profile, collect, about, help, settings, feedback,
 * capture and meeting screens, plus the IM file helper. The company setting decides some rows: the
 * file helper is hidden for "1", and capture and collect are hidden for "5". The profile is opened
 * for a result so that a logout there also closes this page.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;

public class MeActivity extends BaseActivity {

	private ImageView myIcon;
	private TextView myName,loginName;
	private LinearLayout mPer, mCollect, mAbout, mSet, mHelp, mFeedback, mScan,
			mZoom, mZxFile;
	/**
	 * Created in onCreate before init, which queries it at once.
	 */
	private ContactDao dao;
	private Contact entity;
	/**
	 * Full path of the cached avatar file; it is set only when the contact has a non-blank avatar
	 * name.
	 */
	String path;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fourth);
		dao = new ContactDao(this);
		
		init();
		isNeedLogin=false;
	}

	private void init() {
		setHeadBackBtn();
		setHeadTitle(getString(R.string.fourth_title));
		myIcon = (ImageView) findViewById(R.id.my_icon);
		myName = (TextView) findViewById(R.id.my_name);
		loginName = (TextView) findViewById(R.id.my_loginName);
		
		entity = dao.queryUserIdData(Constants.loginInfo.userID);
		String name = Utils.jointName(entity.last_name, entity.first_name);
		myName.setText(name);
		
		if (entity.avatar != null && !entity.avatar.trim().equals("")){
			
			// The avatar name is joined to the fixed cache directory, so an avatar "a.jpg" becomes
			// that directory plus "/a.jpg". A default icon is used only when the file is absent.
			path = "/sdcard/huaxiaOaCache/" + entity.avatar;
			File pathName = new File(path);
			if (pathName.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// If the file exists but cannot be decoded, neither a bitmap nor a default
				// drawable is set, and the layout's own image stays.
				if (bitmap != null) {
					myIcon.setImageBitmap(bitmap);
				}
			}else{
				iconDefault();
			}
			
		}else{
			iconDefault();
		}
		
		loginName.setText(Constants.loginInfo.userName);
		
		mPer = (LinearLayout) findViewById(R.id.bt_my);
		mPer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyMessageActivity.class);
				// Request 12. onActivityResult closes this screen when that activity returns
				// RESULT_LOGOUT.
				startActivityForResult(intent, 12);
			}
		});

		mCollect = (LinearLayout) findViewById(R.id.bt_collect);
		mCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyCollectActivity.class);
				startActivity(intent);
			}
		});
		

		mAbout = (LinearLayout) findViewById(R.id.bt_about);
		mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyAboutActivity.class);
				startActivity(intent);
			}
		});
		
		mHelp = (LinearLayout) findViewById(R.id.bt_help);
		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, HtmlViewActivity.class);
				// A language value of 1 opens the help URL with "/en" appended; any other value
				// opens the base URL.
				if (GlobalPamas.language == 1) {
					intent.putExtra("gotoURL", GlobalPamas.HELP_URL+"/en");
				} else {
					intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
				}
				intent.putExtra("moduleName", getString(R.string.text_help));
				intent.putExtra("help", true);//帮助界面
				startActivity(intent);
			}
		});

		mSet = (LinearLayout) findViewById(R.id.bt_set);
		mSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MySetActivity.class);
				startActivity(intent);
			}
		});

		mFeedback = (LinearLayout) findViewById(R.id.bt_feedback);
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyFeedbackActivity.class);
				startActivity(intent);
			}
		});

		mScan = (LinearLayout) findViewById(R.id.bt_scan);
		mScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(app, CaptureActivity.class);
				// Request code 0; onActivityResult below acts only on code 12, so this result goes
				// no further than super.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		
		mZxFile = (LinearLayout) findViewById(R.id.bt_zx_file);
		// For companies other than "1", a tap launches the IM file helper; for "1" the row is
		// hidden and given no listener.
		if(!GlobalPamas.COMPANY.equals("1")){
			mZxFile.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					IMManager.getInstance().launchFileHelper();
				}
			});
		}else{
			mZxFile.setVisibility(View.GONE);
		}
		
		mZoom = (LinearLayout) findViewById(R.id.bt_zoom);
		mZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openZoomIntent = new Intent(app, HtmlViewActivity.class);
				openZoomIntent.putExtra("gotoURL", GlobalPamas.MY_MEETING_URL);
				openZoomIntent.putExtra("source", getString(R.string.my_zoom));
				openZoomIntent.putExtra("typeID", 101); // 我的会议
				startActivity(openZoomIntent);
			}
		});
		
		
		// Runs after every listener is attached, so these rows are only hidden; their listeners
		// stay in place.
		if(GlobalPamas.COMPANY.equals("5")){//公司5不显示扫描和收藏
			mScan.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a logout reported by the profile screen closes this page; every other result is
		// left to super.
		if (requestCode == 12 && resultCode == MyMessageActivity.RESULT_LOGOUT) {
			try {
				// Anything thrown here is printed and swallowed, so the result callback does not
				// propagate it.
				finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private void iconDefault(){
		// Gender 0 maps to the boy drawable, 1 to the girl drawable, and any other value to the
		// neutral one.
		if (entity.gender == 0) {
			myIcon.setImageResource(R.drawable.default_boy);
		} else if (entity.gender == 1) {
			myIcon.setImageResource(R.drawable.default_girl);
		}else{
			myIcon.setImageResource(R.drawable.default_no_sex);
		}
	}

}
