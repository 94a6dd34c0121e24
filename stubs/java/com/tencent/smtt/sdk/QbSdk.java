// Stand-in for Tencent X5's QbSdk (com.tencent.smtt.sdk): no X5 core is present, so init reports failure and web views stay the system ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    private static boolean downloadWithoutWifi;
    private static boolean thirdAppDownloadAllowed = true;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean success);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                // 没有X5内核可加载
                callback.onViewInitFinished(false);
            }
        });
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
        downloadWithoutWifi = allowed;
    }

    public static void disAllowThirdAppDownload() {
        thirdAppDownloadAllowed = false;
    }
}
