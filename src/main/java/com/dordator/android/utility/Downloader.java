/*
 * Downloads a URL synchronously to a file on the calling thread, optionally reporting to a
 * Handler. fetch does the work: it opens the connection with the app's headers and WebView cookie,
 * streams the body into a .tmp file, and then replaces the target by renaming. download wraps
 * fetch with a final complete or fail message. Messages go out only after setHandler has supplied
 * a handler.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 在调用线程中把url下载到文件（请求头与接口请求相同）。
 * 先写入“文件名.tmp”，成功后才改名，所以目标文件存在即表示下载完整。
 * 设置了Handler时依次发送：开始(arg1=文件大小KB)、进度(arg1=百分比)、完成、失败。
 */
public class Downloader {
    private static final String TAG = "Downloader";

    private Handler handler;
    /**
     * Message codes; they default to 0 and are never used while handler is null.
     */
    private int whatStart, whatProgress, whatComplete, whatFail;

    public void setHandler(Handler handler, int whatStart, int whatProgress, int whatComplete, int whatFail) {
        this.handler = handler;
        this.whatStart = whatStart;
        this.whatProgress = whatProgress;
        this.whatComplete = whatComplete;
        this.whatFail = whatFail;
    }

    public boolean download(Context context, String filePath, String url) {
        boolean ok = fetch(context, filePath, url);
        // The fail message carries arg1 0 and covers every false result of fetch, including a
        // non-200 status or a failed rename.
        send(ok ? whatComplete : whatFail, 0);
        return ok;
    }

    /**
     * 不通知Handler的下载
     */
    public boolean downloadWithoutHandler(Context context, String filePath, String url) {
        // Skips only the final complete or fail message; start and progress messages still go out
        // if a handler has been set.
        return fetch(context, filePath, url);
    }

    private boolean fetch(Context context, String filePath, String url) {
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(BaseConstants.CON_TIME_OUT);
            conn.setReadTimeout(BaseConstants.READ_TIME_OUT);
            for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // 网页里的附件还带网页的登录 Cookie（HttpUtils.synCookiesWithHost）
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            int code = conn.getResponseCode();
            // A non-200 status returns before the start message is sent and before the temp file
            // is created.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.log(TAG, "HTTP " + code + "：" + url);
                return false;
            }
            long total = conn.getContentLength();
            // getContentLength is -1 when the size is unknown; -1 / 1024 truncates to 0, so start
            // then reports 0 KB.
            send(whatStart, (int) (total / 1024));
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // Example: total 2,048,000 and done 1,024,000 gives 50. A message goes out
                    // only when the integer percent changes, so there are at most 101 progress
                    // messages however many chunks arrive.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(whatProgress, percent);
                    }
                }
            }
            // The stream is closed and nulled before renaming, so the file is complete on disk and
            // the finally block does not close it again.
            out.close();
            out = null;
            // An older target is removed first so the fresh download takes its name.
            if (target.exists()) {
                target.delete();
            }
            return tmp.renameTo(target);
        } catch (IOException e) {
            Log.e(TAG, "下载失败：" + url + "，" + e);
            return false;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // After a failure this removes the partial download; after a successful rename the
            // temp file no longer exists, so the call does nothing.
            tmp.delete();
        }
    }

    private void send(int what, int arg1) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
