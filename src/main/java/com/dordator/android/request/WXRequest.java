/*
 * Calls the WeChat server API directly: first it fetches an access token, then it POSTs a
 * subscription message using that token. The token reply only reaches the caller's listener, so
 * the caller must parse it and pass it to postSubscribe. The two calls use separate tags.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class WXRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST = "WXRequest";
    private static final String TAG_PostREQUEST = "WXRequestpost";

    /**
     * WX获取token
     * */
    
    public void getAccessToken(final NewcgListener listener){
    	// The app id, secret and client_credential grant type all travel in the query string of
    	// this GET.
    	String url= "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET";
    	NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
    			listener.ErrorListener());
    	request.setTag(TAG_REQUEST);
    	queue.add(request);
    }
    
    /**
     * 订阅通知信息
     */
	public void postSubscribe(String access_token, String jsonBody, final NewcgListener listener) {
		// The token goes in the query string and jsonBody is sent as given. The separate tag lets
		// this POST be cancelled apart from token requests.
		String url = "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token="+access_token;
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_PostREQUEST);
		queue.add(request);
	}
}
