/*
 * Runs the checks in a fixed order and returns at the first match, so the result names only the
 * earliest check that hit. The order is build fingerprint, model, manufacturer, brand together
 * with device, product, hardware, device files, then operator name. Every Build string is
 * lower-cased first, and null becomes an empty string so that no check throws.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 模拟器检测：系统编译属性、模拟器特有的设备文件、模拟器的电信运营商名。
 * 返回 0 表示真机，否则为命中的检测项编号（提示给用户）。
 */
public class CheckEmulator {

    /**
     * Device files used for result 7; any one of them existing is enough.
     */
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/system/lib/libc_malloc_debug_qemu.so", "/dev/socket/genyd", "/dev/socket/baseband_genyd"
    };

    public static int isEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("vbox")) {
            return 1;
        }
        String model = lower(Build.MODEL);
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) {
            return 2;
        }
        if (lower(Build.MANUFACTURER).contains("genymotion")) {
            return 3;
        }
        // Brand and device must both start with generic; either one alone does not count.
        if (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")) {
            return 4;
        }
        String product = lower(Build.PRODUCT);
        if (product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
                || product.contains("vbox86p") || product.contains("emulator") || product.contains("simulator")) {
            return 5;
        }
        String hardware = lower(Build.HARDWARE);
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
                || hardware.contains("nox")) {
            return 6;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return 7;
            }
        }
        // The Context is needed only for this last check. When no telephony service is returned,
        // the check is skipped and the result is 0.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is an exact match after lower-casing, not a substring test.
        if (tm != null && "android".equals(lower(tm.getNetworkOperatorName()))) {
            return 8;
        }
        return 0;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
