/*
 * Password login and simulated login share one listener, so a caller gets the same success and
 * error hooks for either. Success requires a parsed reply with msg "ok" and a non-null
 * access_token.
 */
package com.dordator.android.Logic;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LoginRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 登录
 */
public class LoginLogic {
	private static final String TAG = "LoginLogic";

	/**
	 * 用户名密码登录
	 */
	public void login(LoginInfo info) {
		// userPWD is transient, so the password reaches the request only from this in-memory
		// object and is never stored as a column.
		new LoginRequest().login(info.userName, info.userPWD, getListener());
	}

	/**
	 * 模拟登录
	 */
	public void simulate(String userName) {
		new LoginRequest().simulate(userName, getListener());
	}

	private NewcgListener getListener() {
		return new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				LoginResult result = null;
				try {
					result = new Gson().fromJson(response, LoginResult.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				// 必须拿到 token 才算登录成功
				if (result != null && "ok".equals(result.msg) && result.access_token != null) {
					updateUIBySucess(result);
				} else {
					// A missing token, a failed parse and a non-"ok" msg all map to the same
					// generic server-return error, and the server's own msg is not passed on.
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				// result is dereferenced for logging before the hook, so the request layer must
				// pass a non-null result.
				Log.log(TAG, "登录失败：" + result.error + " " + result.msg);
				updateUIByError(result);
			}
		};
	}

	/**
	 * 更新界面
	 */
	public void updateUIBySucess(LoginResult result) {}
	public void updateUIByError(RequestBaseResult result) {}
}
