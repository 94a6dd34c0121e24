/*
 * Fetches the client configuration with one GET to the configured app-config URL. The Volley
 * string request it queues gets both its success and error callbacks from the caller's listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class AppConfigRequest extends HuaxiaBaseRequest{
    public static final String TAG = "AppConfigRequest";
    
    /**
     * 客户端配置
     * @param listener callback
     */
    public void getConfig(final NewcgListener listener) {
        String url = GlobalPamas.APP_CONFIG_URL;
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, 
        		listener.SuccessListener(), listener.ErrorListener());
        // The class tag groups these requests, so Volley can cancel every pending config fetch
        // together by tag.
        request.setTag(TAG);
        queue.add(request);
        
    }
    
}
