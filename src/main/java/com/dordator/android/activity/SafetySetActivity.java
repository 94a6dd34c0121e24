/*
 * Gesture-lock settings screen whose switch and options reflect the saved "gesturelock" value,
 * where "-1" means no lock. The sort field holds 101 while the lock is off and 102 while it is on,
 * and is sent as "gesturelock_sort" when GestureLockActivity is opened. Every launch uses one
 * request code, so onActivityResult acts on the result code alone, updating sort, the switch image
 * and the visibility of the gesture options. A RESULT_OK result is posted to handler, which opens
 * a right-hand drawer holding a new FragmentSlidingDeskTop; closing that drawer tells the fragment
 * to update its settings.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordator.android.R;
import com.dordator.android.fragment.FragmentSlidingDeskTop;

/**
 * 安全设置页面
 */
public class SafetySetActivity extends BaseFragmentActivity {

	private RelativeLayout gesture_update;
	private RelativeLayout gesture_forget;
	private RelativeLayout gesture_desktop;
	private LinearLayout gesture_set;
	private ImageView is_lock;

	/**
	 * 101 or 102 as set by init and onActivityResult; the switch click sends it so the lock screen
	 * knows which way to toggle.
	 */
	private int sort = 0;
	private String answer;
    private FragmentSlidingDeskTop slidingDeskTop;
	private DrawerLayout dl_gesrure;

	/**
	 * Shared by all launches, so the result code alone tells the outcomes apart.
	 */
	private static final int INTENT_ON_OFF_REQUESTCODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safetyset);
		isNeedLogin = false;
        setHeadTitle(getString(R.string.gesture_title_set));
        setHeadBackBtn();
		init();
	}

	private void init() {
		// The default "-1" makes a never-saved value read as lock off.
		answer = getSaveStringData("gesturelock","-1");
		dl_gesrure=(DrawerLayout) findViewById(R.id.dl_gesrure);
		gesture_set = (LinearLayout) findViewById(R.id.gesture_set);
		gesture_update = (RelativeLayout) findViewById(R.id.gesture_update);
		gesture_forget = (RelativeLayout) findViewById(R.id.gesture_forget);
		gesture_desktop = (RelativeLayout) findViewById(R.id.gesture_desktop);
		is_lock = (ImageView) findViewById(R.id.is_lock);
		if (answer.equals("-1")) {
			sort = 101;
			is_lock.setBackgroundResource(R.drawable.switch_off);
			gesture_set.setVisibility(View.GONE);
		} else {
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);
		}

		is_lock.setOnClickListener(clickListener);
		gesture_update.setOnClickListener(clickListener);
		gesture_forget.setOnClickListener(clickListener);
		gesture_desktop.setOnClickListener(clickListener);

		// Locked closed, the user cannot swipe the drawer open; it only opens through open(),
		// which sets slidingDeskTop first.
		dl_gesrure.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_gesrure.setDrawerListener(new DrawerLayout.DrawerListener() {
			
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
				slidingDeskTop.updateSetting();
			}
		});
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SafetySetActivity.this,
					GestureLockActivity.class);
			switch (v.getId()) {
				case R.id.is_lock:
					// The image is flipped before the lock screen opens; a RESULT_CANCELED result
					// puts it back.
					if (sort == 102) {
						is_lock.setBackgroundResource(R.drawable.switch_off);
					} else {
						is_lock.setBackgroundResource(R.drawable.switch_on);
					}
					intent.putExtra("gesturelock_sort",sort);
					startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
					break;					
				case R.id.gesture_desktop:
		              intent.putExtra("gesturelock_sort",104);
		              intent.putExtra("gesturelock_iscb",false);
		              startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
					break;
	
				case R.id.gesture_update:
					intent.putExtra("gesturelock_sort",103);
					startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
					break;
					
				case R.id.gesture_forget:
					// Only shows the confirmation; nothing else here reacts to it.
					showConfirmDialog(getString(R.string.gesture_forget));
					break;

			}
		}
	};

	/**
	 * Defers open() to a later message so the fragment transaction runs after onActivityResult has
	 * returned.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			//是否从桌面页面投抽屉管理页面
			if(msg.what==RESULT_OK)
			{
				open();
			}
		};
	};
	
	public void open(){
		slidingDeskTop=new FragmentSlidingDeskTop();
		// Each open builds a fresh fragment and replaces any earlier one in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_desktop_right, slidingDeskTop).commit();
		dl_gesrure.openDrawer(Gravity.RIGHT);
	}
	
	public void close(){
		dl_gesrure.closeDrawer(Gravity.RIGHT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode==INTENT_ON_OFF_REQUESTCODE)
		{
			switch (resultCode) {
			case RESULT_OK:
				handler.sendEmptyMessage(RESULT_OK);
				break;
			case RESULT_CANCELED:
				if (sort == 102) 
				{
					is_lock.setBackgroundResource(R.drawable.switch_on);
				} 
				else 
				{
					is_lock.setBackgroundResource(R.drawable.switch_off);
				}
				break;
			case 101:
				Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
				// Result codes 101 and 103 both leave the lock on: sort becomes 102 and the
				// gesture options appear.
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);
				gesture_set.setVisibility(View.VISIBLE);
				break;
			case 102:
				// Result code 102 turns the lock off: sort becomes 101 and the gesture options are
				// hidden.
				sort = 101;
				is_lock.setBackgroundResource(R.drawable.switch_off);
				gesture_set.setVisibility(View.GONE);
				break;
			case 103:
				Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);
				gesture_set.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back first closes an open drawer and only finishes the screen when it is already
			// closed; returning true stops the default handling.
			if(dl_gesrure.isDrawerOpen(Gravity.RIGHT))
			{
				close();
			}
			else
			{
				finish();
			}
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
