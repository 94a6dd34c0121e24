/*
 * A second LogManager singleton that writes to files/log/common. It inherits all writing logic and
 * hides the static init and getInstance, so LogManager.getInstance() and
 * CommonLogManager.getInstance() return different loggers.
 */
package com.dordator.android.LogManager;

import android.content.Context;

import java.io.File;

/**
 * 通用日志（日历同步等），按天写入 files/log/common/yyyy-MM-dd.log
 */
public class CommonLogManager extends LogManager {

    private static CommonLogManager instance;

    private CommonLogManager(File dir) {
        super(dir);
    }

    public static synchronized void init(Context context) {
        // getInstance returns null until this has run.
        instance = new CommonLogManager(new File(context.getFilesDir(), "log/common"));
    }

    public static CommonLogManager getInstance() {
        return instance;
    }
}
