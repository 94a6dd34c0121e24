/*
 * Builds three GET requests on the shared queue: the ad list, and a click counter and a show
 * counter that each append the ad id straight to the base URL, so id 12 gives base URL + "12".
 * Every response goes raw to the caller's NewcgListener. The two counters share one fixed tag, so
 * cancelling that tag stops both kinds, while the list uses whatever tag the caller passes.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 广告：列表、展示数、点击数
 */
public class ADimageRequest extends HuaxiaBaseRequest {
	private static final String TAG_COUNT = "ADimageCount";

	/** 广告列表，tag 由调用者给出以便取消 */
	public void get(String TAG_REQUEST, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.AD_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}

	/** 点击量统计 */
	public void adclicks(int ad_id, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.AD_CLICKS_URL + ad_id, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_COUNT);
		queue.add(request);
	}

	/** 显示量统计 */
	public void adshowcount(int ad_id, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.AD_SHOWCOUNT_URl + ad_id, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_COUNT);
		queue.add(request);
	}
}
