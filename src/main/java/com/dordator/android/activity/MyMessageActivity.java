/*
 * Shows the logged-in user's own contact record from the local address book and lets the user edit
 * the signature and address. The edits are sent through MyProfileUpdateLogic; on success the
 * record is read from the local store again and redisplayed. Logout first asks for confirmation.
 * Unless Constants.isMoni is set, it then calls the server logout, and on either success or error
 * it sets RESULT_LOGOUT and calls relogin().
 */
package com.dordator.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.MyProfileUpdateLogic;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LoginRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;

/**
 * 个人资料：显示本人的通讯录信息，可修改签名和地址；退出登录时返回 10，由“我”的页面关闭宿主
 */
public class MyMessageActivity extends BaseActivity {

	public final String TAG = "MyMessageActivity";
	/** 退出登录，宿主收到后关闭 */
	public static final int RESULT_LOGOUT = 10;

	/**
	 * These are the only editable fields; their text is sent on save exactly as typed, without
	 * trimming.
	 */
	private EditText et_sign, et_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		setHeadTitle(getString(R.string.me_profile_title));
		setHeadBackBtn();
		setHeadRightText(getString(R.string.text_save));
		et_sign = (EditText) findViewById(R.id.msg_sign);
		et_addr = (EditText) findViewById(R.id.msg_addr);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.msg_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		showProfile();
	}

	/** 从本地通讯录读本人资料 */
	private void showProfile() {
		// The lookup uses the current login's userID; when no row exists, every view keeps its
		// layout default.
		Contact c = new ContactDao(this).queryUserIdData(Constants.loginInfo.userID);
		if (c == null) {
			return;
		}
		((TextView) findViewById(R.id.msg_name)).setText(Utils.jointName(c.last_name, c.first_name));
		((TextView) findViewById(R.id.msg_dept)).setText(c.dept_name);
		((TextView) findViewById(R.id.msg_title)).setText(c.title);
		((TextView) findViewById(R.id.msg_mobile)).setText(c.mobile);
		((TextView) findViewById(R.id.msg_email)).setText(c.email);
		setEditText(et_sign, c.sign);
		setEditText(et_addr, c.addr);
	}

	private void save() {
		showWaitDialog("");
		new MyProfileUpdateLogic(this) {
			@Override
			public void updatePf() {
				dismissDialog();
				// The local record is re-read rather than keeping the typed text, so the screen
				// shows what the store now holds.
				showProfile();
				Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.toast_save_failed), result, false);
			}
		}.updateProfile(Constants.loginInfo.userID, et_sign.getText().toString(), et_addr.getText().toString());
	}

	/** 确认后注销服务器上的 token（请求带着当前 token，所以等它回来再清本地登录），回到登录页 */
	private void logout() {
		showAlertDialog(false, null, getString(R.string.text_is_quit), new String[]{getString(R.string.text_cancel),
				getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
			// Of the three callbacks, only neutralButtonClick does anything; the other two leave
			// this page unchanged.
			@Override
			public void positiveButtonClick() {
			}

			@Override
			public void neutralButtonClick() {
				// In isMoni mode no server request is made, and the local logout happens at once.
				if (Constants.isMoni) {
					quit();
					return;
				}
				new LoginRequest().logout(new NewcgListener() {
					@Override
					public void handlerSuccess(String response) {
						quit();
					}

					@Override
					public void handlerError(RequestBaseResult result) {
						// The error path also quits, so a failed server logout still logs the user
						// out locally.
						quit();
					}
				});
			}

			@Override
			public void negativeButtonClick() {
			}
		});
	}

	private void quit() {
		// Set before relogin() so the result code is already in place whenever this activity
		// finishes.
		setResult(RESULT_LOGOUT);
		relogin();
	}
}
