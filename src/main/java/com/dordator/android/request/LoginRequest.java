/*
 * Three calls share one tag. login POSTs the username and password as JSON, simulate POSTs only a
 * username to a separate URL, and logout sends DELETE to the login URL with no body. Every
 * response goes raw to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

/**
 * 登录、模拟登录、退出登录
 */
public class LoginRequest extends HuaxiaBaseRequest {
	public static final String TAG = "LoginRequest";

	public void login(String userName, String passWord, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		jsonBody.addProperty("username", userName);
		jsonBody.addProperty("password", passWord);
		// NewcgStringRequest sets zero retries, so a login that fails or times out is not resent
		// automatically.
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.LOGIN_URL, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 模拟登录：只需用户名 */
	public void simulate(String userName, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		jsonBody.addProperty("username", userName);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.MONI_URL, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 退出登录：注销请求头中的 access_token */
	public void logout(final NewcgListener listener) {
		// The body is null, so who is logged out comes only from the request headers.
		NewcgStringRequest request = new NewcgStringRequest(Method.DELETE, GlobalPamas.LOGIN_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
