package com.mirero.ecloud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 服务器要求更新客户端时的提示：说明当前版本过低，“升级”打开应用市场中本应用的页面。
 */
public class UpgradeActivity extends BaseActivity {

	public static final String TAG = "UpgradeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_upgrade);
		initHeader();
		setTopTitle(R.string.upgrade);
		hiddenFunctionButton();
		findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgrade();
			}
		});
	}

	private void upgrade() {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		// Starts the store activity in a new task rather than on top of this screen.
		market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(market);
			finish();
		} catch (ActivityNotFoundException e) {
			displayToastShort(getString(R.string.im_no_market));
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
