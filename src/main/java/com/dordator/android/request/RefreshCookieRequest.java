/*
 * Asks the server to refresh the cookie with one GET to REFRESH_COOKIE, tagged RefreshCookie.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class RefreshCookieRequest extends HuaxiaBaseRequest{
    private static final String TAG_REQUEST = "RefreshCookie";

	/**
	 * 手动操作允许更新cokie
	 */
    public void refreshCookie(final NewcgListener listener) {
    	NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.REFRESH_COOKIE, null, listener.SuccessListener(),
    			listener.ErrorListener());
    	// The fixed tag lets a pending refresh be cancelled on its own.
    	request.setTag(TAG_REQUEST);
    	queue.add(request);

    }
}
