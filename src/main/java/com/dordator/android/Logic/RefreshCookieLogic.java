/*
 * Sends a cookie refresh request and routes its outcome to one of two callbacks. A successful HTTP
 * response is parsed from JSON with Gson and counts as success only when its msg field is exactly
 * "ok". A parse failure or any other msg becomes a server-return error result, and transport
 * errors reach the error callback unchanged.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RefreshCookieResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.RefreshCookieRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class RefreshCookieLogic {
    private String TAG = "RefreshCookieLogic";

    public void refreshCookie() {
        // 刷新cookie
        RefreshCookieRequest refreshCookieRequest = new RefreshCookieRequest();
        refreshCookieRequest.refreshCookie( new NewcgListener() {
            @Override
            public void handlerSuccess( String result) {
                RefreshCookieResult refreshCookieResult = null;
                try {
                    refreshCookieResult = new Gson().fromJson(result, RefreshCookieResult.class);
                } catch (Exception e) {
                    Log.log(TAG, e);
                }
                // A null result here means parsing threw, so malformed JSON falls to the error
                // branch instead of escaping the listener.
                if (refreshCookieResult != null && "ok".equals(refreshCookieResult.msg)) {
                    updateUIBySucess(refreshCookieResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * Both outcome methods have empty bodies, so they do nothing unless a subclass overrides them.
     */
    public void updateUIBySucess(RefreshCookieResult refreshCookieResult) {
    }

    public void updateUIByError(RequestBaseResult result) {
    }

}
