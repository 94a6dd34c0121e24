/*
 * Checks for a newer app version on demand with one GET to MANUAL_CHECKVERSION_URL.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/** 手动触发查询APP更新版本 */
public class ManualCheckVersionRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST = "CheckVersionRequest";

	public void checkVersion(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MANUAL_CHECKVERSION_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		// A fixed tag, so any pending version checks can be cancelled together.
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}
}
