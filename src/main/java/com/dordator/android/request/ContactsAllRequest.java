/*
 * Downloads the contacts changed since a given time with one GET tagged contact_update, and hands
 * the reply to the caller's listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ContactsAllRequest extends HuaxiaBaseRequest{
    private static final String TAG_REQUEST = "contact_update";
    /**
     * Static, so all instances share it and it holds the URL of the most recent call.
     */
    private static String UPDATE_CONTACT_URL; //获取最新联系人列表：
    
    /**
     * 
     * 获取最新联系人列表
     * @param lastUpdateTime 最新联系人更新时间，空：首次下载联系人消息；存在：增量更新联系人
     */
    public void updateContacts(String lastUpdateTime, final NewcgListener listener) {
    	// An empty lastUpdateTime gives a URL ending in ?date= with nothing after it, which the
    	// method doc treats as a first full download. A null value is appended as the text null.
    	UPDATE_CONTACT_URL = GlobalPamas.BASE_URL + "/contact/updated?date="+lastUpdateTime;
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, UPDATE_CONTACT_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
        
    }
}
