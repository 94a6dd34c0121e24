/*
 * Sends a logout request for the current user so the server drops that user's access token. No
 * request is sent when no token is stored locally. Success and failure are only logged, so the
 * caller gets no result to wait on.
 */
package com.dordator.android.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LoginRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;

/**
 * 逻辑控制器 - 退出登录（注销服务器上的 token）
 */
public class LogoutLogic {
	private static final String TAG = "LogoutLogic";

	private Context mContext;

	public LogoutLogic(Context context) {
		mContext = context;
	}

	/**
	 * 注销当前用户；请求头带的是当前用户的 access_token，所以要在本地换用户之前发出
	 */
	public void userBack() {
		if (TextUtils.isEmpty(LoginInfo.getCurrentUserToken(mContext))) {
			return;// 没有登录，无需注销
		}
		// The listener runs later, after userBack has already returned.
		new LoginRequest().logout(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG, "退出登录成功");
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG, "退出登录失败：" + result.msg);
			}
		});
	}
}
