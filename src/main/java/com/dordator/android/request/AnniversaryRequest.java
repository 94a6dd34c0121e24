/*
 * Sends one GET for the anniversary settings through the shared queue and hands the raw response
 * to the listener. The public tag lets callers cancel it with cancelRequest.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/** 周年纪念模块配置 */
public class AnniversaryRequest extends HuaxiaBaseRequest {
	public static final String TAG = "AnniversaryRequest";

	public void get(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ANNIVERSARY_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
