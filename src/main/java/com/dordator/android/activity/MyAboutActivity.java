/*
 * An About screen that shows the app's version name, a back button and a check-for-update button.
 * A check shows a wait dialog and runs a CheckVersionLogic. On success the result is handed to
 * MOAVersion to decide what happens next; a request error, or an exception from that handling,
 * dismisses the dialog and shows the check-error message through dealErrorMsg. GlobalPamas.ZX_LCCB
 * chooses between check() and manualCheck(), both for the request and for the result.
 */
package com.dordator.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.control.MOAVersion;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Utils;

/** 关于我们 */
public class MyAboutActivity extends BaseActivity {

	public final String TAG = "MyAboutActivity";
	private LinearLayout l_back;
	private Button check_Version;
	private TextView version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView view = (TextView)findViewById(R.id.head_tv_title);
		view.setText(getString(R.string.about_title));
		init();//初始化
		isNeedLogin=false;
	}
 private void init(){
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		check_Version = (Button) findViewById(R.id.check_Version);
		version = (TextView) findViewById(R.id.about_version);
		
		version.setText(getString(R.string.myabout_version) + Utils.getVersionName());
		
		l_back.setVisibility(View.VISIBLE);
		l_back.setOnClickListener(listener);
		check_Version.setOnClickListener(listener);//点击检查更新
	}
   View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			  case R.id.head_bt_back:  
				 finish();
				break;
			  case R.id.check_Version://检查更新
				  // isDoubleClick, keyed on the button id, filters quick repeated taps, so a burst
				  // of taps starts only one check.
				  if(!isDoubleClick(R.id.check_Version)){
					  checkVersion();//版本更新
				  }
				break;
			default:
				break;
			}
		}
	};

	/**版本更新 */
	public void checkVersion() {
		showWaitDialog("");
		
		CheckVersionLogic ckLogic = new CheckVersionLogic() {
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				// The wait dialog is dismissed before the result is handled, both here and in the
				// error callback.
				dismissDialog();
				try {
					judgeVersion(result);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while judging a successful result is reported with the same
					// message as a failed request.
					dealErrorMsg(getString(R.string.about_dia_check_error),result,true);
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.about_dia_check_error),result,true);
			}
		};
		// The same flag is tested again in judgeVersion, so the request and its result handling
		// always take the matching check or manualCheck path.
		if(GlobalPamas.ZX_LCCB){
			ckLogic.check();
		}else{
			ckLogic.manualCheck();
		}
	}
	
	private void judgeVersion(CheckVersionResult result) throws Exception {
		MOAVersion version = new MOAVersion(MyAboutActivity.this, result);
		if(GlobalPamas.ZX_LCCB){
			version.check();
		}else{
			version.manualCheck();
		}
	}
}
