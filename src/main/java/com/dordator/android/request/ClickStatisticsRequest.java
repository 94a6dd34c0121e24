/*
 * Reports one click on a top-level system by sending a GET with the system id as a query
 * parameter; any reply goes to the listener.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ClickStatisticsRequest extends HuaxiaBaseRequest{
    public static final String TAG = "ClickStatisticsRequest";
    
    /** 一级系统点击量统计
     * url GET <br>
	一级系统点击量统计接口 传入系统id，接口统计该一级系统的点击次数累积加1，不需要返回*/
    public void requestClickStat(final NewcgListener listener, String id) {
        // For id 12 the URL becomes CLICK_STATISTICS?id=12. The id is concatenated as given.
        String url = GlobalPamas.CLICK_STATISTICS+"?id="+id;
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, 
        		listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG);
        queue.add(request);
        
    }
}
