/*
 * Sends a GET with the given id to the hide-badge URL, tags it with the caller's tag, and passes
 * the reply to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**标识获取消息中心，	
    * 只有在获取消息中心内容后，
    * 调用此接口告诉server谁已经点击查看了桌面的新消息数量.*/
public class HideDesktopRequest extends HuaxiaBaseRequest {
	private static final String HIDE_DESKTOPBADGE_URL = GlobalPamas.HIDEDESKTOPBADGE;

	public void get(String TAG_REQUEST,String id, final NewcgListener listener){
		// For id 42 the request goes to HIDEDESKTOPBADGE?id=42, with the id appended as given.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, HIDE_DESKTOPBADGE_URL+"?id="+id, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);

	}

	class HideDesktop {
		String id;
	}
	
	
}
