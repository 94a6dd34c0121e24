/*
 * Two independent checks that look only at whether fixed paths exist; neither one runs anything or
 * reads the files. Each returns true as soon as it finds one path that exists.
 */
package com.dordator.android.utility;

import java.io.File;

/**
 * Root 检测：查找 su 可执行文件和常见的 Root 管理程序文件
 */
public class CheckRootUtil {

    /**
     * Paths where an su binary commonly sits, across the system, vendor and data partitions.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private static final String[] ROOT_FILES = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/SuperSU",
            "/system/xbin/daemonsu", "/system/etc/init.d/99SuperSUDaemon", "/system/bin/.ext/.su",
            "/data/adb/magisk", "/sbin/.magisk", "/cache/.disable_magisk"
    };

    /**
     * @return 任一常见位置存在 su 时为 true
     */
    public static boolean checkSuFile() {
        return anyExists(SU_PATHS);
    }

    /**
     * @return 存在 Superuser/SuperSU/Magisk 的文件时为 true
     */
    public static boolean checkRootFile() {
        return anyExists(ROOT_FILES);
    }

    /**
     * Stops at the first path that exists; an empty array returns false.
     */
    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
