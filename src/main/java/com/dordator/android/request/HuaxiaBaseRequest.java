/*
 * Each subclass gets the app-wide Volley queue through queue. Tags let cancelRequest drop pending
 * calls across all subclasses.
 */
package com.dordator.android.request;

import com.android.volley.RequestQueue;
import com.dordator.android.app.HuaXiaMOAVolley;

/**
 * 所有接口请求的基类：请求加入全局队列，按 tag 取消
 */
public class HuaxiaBaseRequest {

    /**
     * Fetched once for each request object, when that object is constructed.
     */
    protected RequestQueue queue = HuaXiaMOAVolley.getRequestQueue();

    /**
     * 取消该 tag 下所有未完成的请求
     */
    public static void cancelRequest(String tag) {
        HuaXiaMOAVolley.getRequestQueue().cancelAll(tag);
    }
}
