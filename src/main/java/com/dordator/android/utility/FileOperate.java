/*
 * Copies one file byte for byte in 8 KB chunks, creating the destination's parent directories as
 * needed. Nothing is reported to the caller. A missing or unreadable source, or an existing target
 * without rewrite, returns before anything is touched. A copy that fails deletes the target.
 */
package com.dordator.android.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileOperate {

    private static final String TAG = "FileOperate";

    /**
     * 复制文件。源文件不存在或不可读时不做任何事；目标已存在时 rewrite 为 true 才覆盖。
     */
    public static void copyfile(String fromPath, String toPath, Boolean rewrite) {
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        if (!fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        // rewrite is unboxed only when the target exists, and it must not be null in that case.
        if (toFile.exists() && !rewrite) {
            return;
        }
        File dir = toFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] bt = new byte[8192];
            int c;
            while ((c = in.read(bt)) > 0) {
                out.write(bt, 0, c);
            }
        } catch (IOException e) {
            Log.e(TAG, "复制文件失败" + e);
            // A copy that fails part way deletes the incomplete target, including one that was
            // being overwritten, so no partial copy stays behind.
            toFile.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
