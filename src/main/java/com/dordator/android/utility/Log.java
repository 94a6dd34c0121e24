/*
 * A thin wrapper over android.util.Log: the debug and info calls depend on the
 * BaseConstants.IS_SHOW_DEBUG_INFO switch, while error calls always print.
 */
package com.dordator.android.utility;

/**
 * 日志输出。log/i 只在 IS_SHOW_DEBUG_INFO 打开时输出，e 总是输出。
 */
public class Log {

    public static void log(String tag, Object msg) {
        if (BaseConstants.IS_SHOW_DEBUG_INFO) {
            // String.valueOf turns a null message into "null" instead of failing.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BaseConstants.IS_SHOW_DEBUG_INFO) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
