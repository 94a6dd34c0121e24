/*
 * Wraps one value in a JSON object and POSTs it: save sends secret_key and module sends
 * module_list. Both go through post, which adds the shared tag and queues the request. The raw
 * response goes to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

/**
 * 手势密码：保存密码（空为关闭）、保存上锁模块
 */
public class GestureLockRequest extends HuaxiaBaseRequest {
	public static final String TAG = "GestureLockRequest";

	public void save(String secretKey, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		jsonBody.addProperty("secret_key", secretKey);
		post(GlobalPamas.GESTURELOCK_SAVE, jsonBody, listener);
	}

	/**
	 * @param moduleList 上锁的模块id，逗号分隔
	 */
	public void module(String moduleList, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		// Sent as one string such as "3,-1", where -1 stands for the to-do list as in
		// GestureLockEntity.
		jsonBody.addProperty("module_list", moduleList);
		post(GlobalPamas.GESTURELOCK_MODULE, jsonBody, listener);
	}

	private void post(String url, JsonObject jsonBody, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
