/*
 * Fetches the work platform advertisements with one GET to BASE_URL/user/ad, tagged by the caller.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 首页-工作平台-平台广告
 */
public class WorkPlatformADRequest extends HuaxiaBaseRequest {
	private static final String PLATFORM_AD_URL = GlobalPamas.BASE_URL + "/user/ad";

	public void workPlatform(String TAG_REQUEST, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, PLATFORM_AD_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		// The caller's tag, not a class tag, decides which group cancels this request.
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

}
