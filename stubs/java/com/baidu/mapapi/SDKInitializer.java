// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): keeps the application context the map classes load pictures with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** 本替身内部用：未初始化时抛出，与真实SDK一样要求先 initialize */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize not called");
        }
        return appContext;
    }
}
