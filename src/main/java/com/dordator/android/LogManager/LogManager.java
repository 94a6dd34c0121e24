/*
 * Writes timestamped lines to one file per day, in a directory fixed at construction. The file
 * name is computed from the current date on every write, so a process running past midnight moves
 * to a new file without extra code. Subclasses only choose another directory.
 */
package com.dordator.android.LogManager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 考勤日志：按天写入文件（files/log/attendance/yyyy-MM-dd.log），检测到异常环境时上传当天的文件。
 * 在 Application 中 init 后使用。
 */
public class LogManager {

    /**
     * This stays null until init is called, and getInstance returns it as is.
     */
    private static LogManager instance;

    private final File dir;

    protected LogManager(File dir) {
        this.dir = dir;
    }

    public static synchronized void init(Context context) {
        instance = new LogManager(new File(context.getFilesDir(), "log/attendance"));
    }

    public static LogManager getInstance() {
        return instance;
    }

    public String getTodayFileName() {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps the digits ASCII on any device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
    }

    public String getTodayFilePath() {
        return new File(dir, getTodayFileName()).getPath();
    }

    /**
     * 追加一行：时间 [tag] 内容
     */
    public synchronized void logInfo(String tag, String msg) {
        android.util.Log.i(tag, msg);
        // Logcat receives the message even when the directory is missing and cannot be created. In
        // that case the file write is skipped without reporting.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // logInfo is synchronized on the instance, so lines from one logger never interleave. The
        // two singletons lock separately, which is harmless because they write to different
        // directories.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + tag + "] " + msg + "\n";
        Writer w = null;
        try {
            // The file is opened in append mode and closed in finally for every line, so earlier
            // lines of the day are kept and no handle stays open between calls.
            w = new OutputStreamWriter(new FileOutputStream(getTodayFilePath(), true), "UTF-8");
            w.write(line);
        } catch (IOException e) {
            android.util.Log.w("LogManager", "写日志失败", e);
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
