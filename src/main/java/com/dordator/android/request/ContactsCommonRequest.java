/*
 * Manages frequent contacts under BASE_URL/frequentcontact. It lists them with a GET filtered by
 * date, adds one with a POST and removes one with a DELETE. Each call writes its URL into a static
 * field and then queues one Volley request whose callbacks come from the listener. The list
 * request uses the caller's tag, while add and delete share one fixed tag, so cancelling that tag
 * stops both.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class ContactsCommonRequest extends HuaxiaBaseRequest{
    private static final String TAG_REQUEST_PUT = "ContactsCommonLogic";
    /**
     * These URL fields are static and rewritten on every call, so all instances share them and
     * each keeps only the latest URL.
     */
    private static String CONTACT_COMMON_URL; 
    private static String CONTACT_COMMON_URL_POST_ADD;
    private static String CONTACT_COMMON_URL_DELETE;
    
    /**
     * The caller's tag lets a screen cancel its own list request without touching add or delete.
     */
    public void commonGet(String TAG_REQUEST_GET,String date,final NewcgListener listener) {
    	CONTACT_COMMON_URL = GlobalPamas.BASE_URL + "/frequentcontact/list?date="+date; // 获取常用联系人列表
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, CONTACT_COMMON_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);
    }
    
	public void commonPost(String userID, final NewcgListener listener) {
		CONTACT_COMMON_URL_POST_ADD = GlobalPamas.BASE_URL + "/frequentcontact"; // 增加常用联系人
		JsonObject jsonBody = new JsonObject();
		// userID is a String here, while commonDelete takes an int frequent-contact id. The POST
		// carries it as a JSON string property.
		jsonBody.addProperty("id", userID);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, CONTACT_COMMON_URL_POST_ADD, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_PUT);
		queue.add(request);
	}
	
	public void commonDelete(int commonId, final NewcgListener listener) {
		// The id goes in the query string; commonId 7 gives /frequentcontact?id=7. The DELETE
		// sends no body.
		CONTACT_COMMON_URL_DELETE = GlobalPamas.BASE_URL + "/frequentcontact?id="+commonId; // 删除常用联系人
		
		NewcgStringRequest request = new NewcgStringRequest(Method.DELETE, CONTACT_COMMON_URL_DELETE, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_PUT);
		queue.add(request);
	}
    
}
