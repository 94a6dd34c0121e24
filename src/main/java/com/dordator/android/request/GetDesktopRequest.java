/*
 * Queries the desktop badge count and, separately, the meeting notice state. Each query is a GET
 * to its own configured URL, tagged with the caller's tag.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 获取桌面消息数量及判断我的会议是否有未读.
 * 
 */
public class GetDesktopRequest extends HuaxiaBaseRequest {
	/**
	 * Static final, so it is read from GlobalPamas.GETDESKTOPBADGE once, when the class is
	 * initialised.
	 */
	private static final String DESKTOPBADGE_URL = GlobalPamas.GETDESKTOPBADGE;

	public void get(String TAG_REQUEST, final NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, DESKTOPBADGE_URL, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

	/**
	 * 获取我的会议是否有消息提醒(外网账号不需要调用此接口).
	 * 
	 */
	public void getMeeting(String TAG_REQUEST, final NewcgListener listener) {
		// Unlike get, this method reads its URL at call time rather than from a static field.
		String url = GlobalPamas.GETDESKTOPMEETINF;
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

}
