/*
 * Converts dp to pixels with the screen density; adding 0.5 before truncation rounds, e.g. 10 dp
 * at density 2.75 is 27.5 + 0.5 = 28 px.
 */
package com.dordator.android.utility;

import android.content.Context;

/**
 * 屏幕单位换算
 */
public class DisplayUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
