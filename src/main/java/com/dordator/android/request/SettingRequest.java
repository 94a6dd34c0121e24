/*
 * Settings calls on one shared tag. getSettings and putSettings hit the same URL with GET and PUT,
 * and getLevelAuth reads the level range. putSettings serializes the list with Gson under the key
 * list, which matches the shape of SettingsResult.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 设置列表（读取、修改）、组织架构分级
 */
public class SettingRequest extends HuaxiaBaseRequest {
	public static final String TAG = "SettingRequest";

	public void getSettings(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.SETTING_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 修改开关，返回修改后的全部设置 */
	public void putSettings(List<SettingsResult.Setting> settings, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		// Gson keeps each Setting's field names, giving a body like
		// {"list":[{"bizModuleID":…,"isOpen":1,…}]}. Null strings are left out under Gson's
		// default settings.
		jsonBody.add("list", new Gson().toJsonTree(settings));
		NewcgStringRequest request = new NewcgStringRequest(Method.PUT, GlobalPamas.SETTING_URL, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	public void getLevelAuth(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.LEVELAUTH_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
