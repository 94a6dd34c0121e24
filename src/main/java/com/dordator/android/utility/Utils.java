/*
 * Small static helpers for time formatting and elapsed-time checks against the system clock, MD5
 * hex digests, directory clearing, device and app info, screen sizes, and a launcher badge call.
 * Each date method creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dordator.android.app.HuaXiaMOAApplication;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {

    private static final String TAG = "Utils";

    /** 消息同步最早只取这么多天以前的 */
    private static final int MESSAGE_DAYS = 30;

    private static final long HOUR = 60 * 60 * 1000L;

    private static final long MINUTE = 60 * 1000L;

    /**
     * 拼接姓名：姓在前，名在后（任一为 null 时拼出 "null"，由调用者处理）
     */
    public static String jointName(String lastName, String firstName) {
        return lastName + firstName;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        // Locale.CHINA fixes the digit and formatting rules regardless of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间，精确到毫秒，用于日志
     */
    public static String getCurrentTime2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间毫秒数
     */
    public static Long getTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转毫秒，格式不对时为0
     */
    public static long getTimeLong(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            // Any failure, including a null or malformed string, yields 0, which isNew treats as
            // not new.
            return 0;
        }
    }

    /**
     * 消息同步的起始时间 yyyyMMddHHmmss：现在往前 MESSAGE_DAYS 天
     */
    public static String getMessageTime() {
        // 30 * 24 is the int 720; multiplying by the long HOUR gives 2,592,000,000 ms, which would
        // overflow if computed in int.
        long start = System.currentTimeMillis() - MESSAGE_DAYS * 24 * HOUR;
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(start));
    }

    /**
     * yyyyMMddHHmmss 转成显示用的 yyyy-MM-dd HH:mm，格式不对时为""
     */
    public static String convertDateString(String time) {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 距 lastTime 是否已满 hours 小时
     */
    public static boolean isTimeExceedH(long lastTime, int hours) {
        // hours is widened to long through HOUR. Example: lastTime three hours ago with hours 2
        // gives true.
        return System.currentTimeMillis() - lastTime >= hours * HOUR;
    }

    /**
     * 记下的时间 time 是否仍在 minutes 分钟有效期内；time 小于0表示没有记下。
     */
    public static boolean isTimeExceedM(long time, int minutes) {
        // True means the recorded time is still inside the window: a time 4 minutes ago with
        // minutes 5 gives true, and a negative time gives false.
        return time >= 0 && System.currentTimeMillis() - time < minutes * MINUTE;
    }

    /**
     * 更新时间 yyyy-MM-dd HH:mm:ss 是否在24小时以内
     */
    public static boolean isNew(String updateTime) {
        long time = getTimeLong(updateTime);
        return time > 0 && System.currentTimeMillis() - time < 24 * HOUR;
    }

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String encryptByMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff removes sign extension, so byte -1 prints "ff" rather than "ffffffff".
                // %02x pads 0x0a to "0a", giving exactly 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 清空目录（目录本身保留）；是文件时删除该文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for an unreadable directory or on an I/O error, and that
            // directory is then skipped.
            if (files != null) {
                for (File f : files) {
                    // The recursive call empties a subdirectory first, so the following delete,
                    // which removes only empty directories, can succeed; the top-level directory
                    // itself is never deleted.
                    deleteFile(f.getPath());
                    f.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * url 的主机名，解析不出时为""
     */
    public static String getHost(String url) {
        String host = Uri.parse(url).getHost();
        // Uri.parse does not validate the string, so input without a host gives null here, which
        // is mapped to "".
        return host == null ? "" : host;
    }

    /**
     * 手机型号
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * 设备标识（ANDROID_ID，取不到时用手机型号）
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDevice() : id;
    }

    /**
     * 应用版本名
     */
    public static String getVersionName() {
        Context context = HuaXiaMOAApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidthPX(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDip(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels is divided by density and truncated: 1080 px at density 2.75 gives 392.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }

    /**
     * 桌面图标角标（华为桌面），其他桌面不支持时忽略
     */
    public static void setBadgeNum(Context context, int num) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", "com.dordator.android.activity.SplashActivity");
            extra.putInt("badgenumber", num);
            // The badge request goes to the Huawei launcher's content provider; on other launchers
            // the call throws, and the error is logged only when debug output is on.
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.log(TAG, "桌面不支持角标" + e);
        }
    }

    /**
     * 提醒服务：本版本的消息提醒由推送（HMSAgent，见 MainActivity.connectHMS）和即时通讯服务发出，
     * 没有另外的提醒服务可启动，这里只记日志。
     */
    public static void startNoticeService(Context context) {
        // Only writes a debug log line; nothing is started.
        Log.log(TAG, "提醒由推送和即时通讯服务负责：" + context.getPackageName());
    }
}
