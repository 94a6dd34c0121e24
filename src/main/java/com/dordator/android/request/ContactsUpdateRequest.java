/*
 * Downloads the contacts changed since a time with a GET to BASE_URL/contact/updated. It logs the
 * URL first and tags the request with the caller's tag.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Log;

public class ContactsUpdateRequest extends HuaxiaBaseRequest{
    private final String TAG = "ContactsUpdateRequest";
    /**
     * Static, so it is shared by all instances and overwritten by each call.
     */
    private static String UPDATE_CONTACT_URL; //获取最新联系人列表
    
    /**
     * 
     * 获取最新联系人列表
     * @param lastUpdateTime 最新联系人更新时间，空：首次下载联系人消息；存在：增量更新联系人
     */
    public void updateContacts(String TAG_REQUEST_GET,String lastUpdateTime, final NewcgListener listener) {
    	UPDATE_CONTACT_URL = GlobalPamas.BASE_URL + "/contact/updated?date="+lastUpdateTime;
    	Log.log(TAG,"下载联系人网址："+UPDATE_CONTACT_URL);
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, UPDATE_CONTACT_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        // The request is tagged with the caller's value rather than TAG, so the caller can cancel
        // its own download by that tag.
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);

    }
}
