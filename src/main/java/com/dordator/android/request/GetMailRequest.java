/*
 * Fetches mail information with one GET to BASE_URL/mailinfo, tagged by the caller.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 获取邮件信息接口
 * 
 */
public class GetMailRequest extends HuaxiaBaseRequest {
	/**
	 * Built once at class initialisation from BASE_URL, so it reflects BASE_URL's value at that
	 * moment.
	 */
	private static final String MAILREQUEST_URL = GlobalPamas.BASE_URL + "/mailinfo";

	public void get(String TAG_REQUEST, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, MAILREQUEST_URL, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

}
