/*
 * POSTs the creator's and attendees' user names as JSON to the meeting-creation URL, tags the
 * request for cancelling, and hands the raw reply to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

/** 创建ZOOM会议 */
public class ZoomMeetingRequest extends HuaxiaBaseRequest {
	public static final String TAG = "ZoomMeetingRequest";

	/**
	 * @param userName 创建人用户名
	 * @param attend   参会人用户名，逗号分隔
	 */
	public void createMeeting(String userName, String attend, final NewcgListener listener) {
		JsonObject jsonBody = new JsonObject();
		jsonBody.addProperty("username", userName);
		// attend stays one string, for example "userA,userB", not a JSON array.
		jsonBody.addProperty("attend", attend);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.CREATEMEETING_URL, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
