/*
 * Reads and updates the profile at BASE_URL/my/profile, and sends an open flag to OPEN_HX_IM.
 * Reads are GETs tagged by the caller. Updates are PUTs with a JSON body under a fixed tag. The
 * open flag goes in a GET whose value is appended to OPEN_HX_IM under its own tag.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class MyProfileRequest extends HuaxiaBaseRequest{

	private static final String  MY_PROFILE_URL = GlobalPamas.BASE_URL + "/my/profile";
	private static final String  TAG_REQUEST_PUT = "MyProfileUpdate";
	private static final String  TAG_OPEN_HXIM  ="SetHXIMopen";

	public MyProfileRequest(Context mContext){

	}

	/**
	 * Uses the caller's tag, whereas updates use TAG_REQUEST_PUT.
	 */
	public void myProfileGet(String TAG_REQUEST_GET,final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, MY_PROFILE_URL, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET);
		queue.add(request);
	}

	public void myProfilePut(String sign, String addr, final NewcgListener listener) {

		JsonObject jsonBody = new JsonObject();
		// With sign "hi" and addr "x", the PUT body is {"sign":"hi","addr":"x"}.
		jsonBody.addProperty("sign", sign);
		jsonBody.addProperty("addr", addr);
		NewcgStringRequest request = new NewcgStringRequest(Method.PUT, MY_PROFILE_URL, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_PUT);
		queue.add(request);
	}

    public void setHXIMopen(int open, final NewcgListener listener){
    	// open is appended with no separator, so OPEN_HX_IM must end where the value belongs; open
    	// 1 gives OPEN_HX_IM followed by 1.
    	NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.OPEN_HX_IM + open, null, listener.SuccessListener(),
    			listener.ErrorListener());
    	request.setTag(TAG_OPEN_HXIM);
    	queue.add(request);
    }
}
