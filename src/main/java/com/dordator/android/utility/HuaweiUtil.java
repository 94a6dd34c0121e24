/*
 * Decides whether the HMS push client can be used. The lower-cased manufacturer must contain
 * "huawei" or "honor", and the HMS Core package must be installed and enabled.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 华为推送：只有华为/荣耀手机且装有 HMS Core（com.huawei.hwid）时才连接 HMS
 */
public class HuaweiUtil {

    private static final String HMS_PACKAGE = "com.huawei.hwid";

    public static boolean canConnectHMS(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!maker.contains("huawei") && !maker.contains("honor")) {
            return false;
        }
        try {
            // An uninstalled package throws NameNotFoundException, which is caught below as false;
            // an installed but disabled package returns false through enabled.
            return context.getPackageManager().getApplicationInfo(HMS_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
