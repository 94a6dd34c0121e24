/*
 * Queues one GET to the version-check URL and passes the raw body to the listener. The tag
 * constant is private, so other classes have no constant to pass to cancelRequest.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/** 启动时自动查询APP更新版本 */
public class CheckVersionRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST = "CheckVersionRequest";

	public void checkVersion(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.CHECKVERSION_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}
}
