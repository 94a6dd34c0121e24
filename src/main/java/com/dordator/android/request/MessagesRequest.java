/*
 * Four message-center calls, all GET, with their parameters built into the URL. byDate uses the
 * public TAG_NEW, so cancelling that tag leaves the other three running, because they share a
 * private tag.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 消息中心：新消息、全部待办、已读、全部已读
 */
public class MessagesRequest extends HuaxiaBaseRequest {
	public static final String TAG_NEW = "MessagesNew";
	private static final String TAG = "MessagesRequest";

	/** date 之后的新消息 */
	public void byDate(String date, final NewcgListener listener) {
		// date is concatenated without URL encoding, so a value containing spaces or "&" must be
		// encoded by the caller.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MSG_DIFF_URL + "?date=" + date, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_NEW);
		queue.add(request);
	}

	public void getAllToDo(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MSG_ALLTODO_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	public void read(int id, final NewcgListener listener) {
		// The id goes on the URL path, unlike byDate and allRead, which pass query parameters.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MSG_READ_URL + id, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 把一个模块的消息全部标为已读 */
	public void allRead(String moduleId, final NewcgListener listener) {
		// moduleId is taken as a String and appended as is, even though module ids in the models
		// are ints.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MSG_ALLREAD_URL + "?module_id=" + moduleId,
				null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
