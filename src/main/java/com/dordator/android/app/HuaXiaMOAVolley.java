/*
 * Keeps one Volley RequestQueue and its Context in static fields. init must run before
 * getRequestQueue, which throws IllegalStateException otherwise. Calling init again replaces the
 * queue.
 */
package com.dordator.android.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列（接口请求和图片下载共用），由 Application 初始化
 */
public class HuaXiaMOAVolley {

    private static Context mContext;

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        // The application context is preferred so the static field does not hold on to an
        // Activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("HuaXiaMOAVolley 未初始化");
        }
        return mRequestQueue;
    }

    public static Context getContext() {
        return mContext;
    }
}
