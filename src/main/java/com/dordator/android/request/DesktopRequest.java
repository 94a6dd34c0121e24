/*
 * Fetches desktop data from DESKTOP_URL with one GET and leaves the reply to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 桌面红点数量 接口，联系人可见范围表，线签通.
 * 
 */
public class DesktopRequest extends HuaxiaBaseRequest {
	private static final String TAG = "desktop";

	public void get(String TAG_REQUEST, final NewcgListener listener) {
		String url = GlobalPamas.DESKTOP_URL;
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		// The caller's tag is used, not the class TAG, so cancelling is up to the caller.
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

}
