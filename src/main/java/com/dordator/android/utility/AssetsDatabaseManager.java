/*
 * Keeps one process-wide manager that hands out SQLiteDatabase objects by file name. initManager
 * must run before getManager returns anything usable, and only the application context is kept.
 * getDatabase reuses an open handle from the map. Otherwise it copies the asset into the database
 * directory if the file is missing, then opens the file read-write. The copy goes through a .tmp
 * file and a rename, so a failed copy never leaves partial data under the real name.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 预置数据库：第一次用到时从 assets 复制到应用的数据库目录，之后直接打开已有文件
 */
public class AssetsDatabaseManager {

    private static final String TAG = "AssetsDatabaseManager";

    private static AssetsDatabaseManager mInstance;

    private final Context context;

    /** 已打开的数据库，按文件名 */
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    public static void initManager(Context context) {
        // Later calls are ignored, so the context from the first call is the one kept.
        if (mInstance == null) {
            mInstance = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    /**
     * initManager 之前为 null
     */
    public static AssetsDatabaseManager getManager() {
        return mInstance;
    }

    /**
     * 打开数据库 dbfile；数据库目录中还没有时先从 assets 的同名文件复制。复制失败时为 null。
     */
    public SQLiteDatabase getDatabase(String dbfile) {
        SQLiteDatabase db = databases.get(dbfile);
        // A handle that has been closed is opened again rather than returned.
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbfile);
        // The asset is copied only when the file is missing; an existing file, even an older one,
        // is opened as it is.
        if (!file.exists() && !copyAssetsToFile(dbfile, file)) {
            return null;
        }
        // Opening can still throw SQLiteException if the file is not a valid database.
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        databases.put(dbfile, db);
        return db;
    }

    private boolean copyAssetsToFile(String assetName, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The stream is closed and set to null before the rename, so the finally block does
            // not close it a second time.
            out.close();
            out = null;
            Log.log(TAG, "复制预置数据库" + assetName);
            // A failed rename returns false, and getDatabase then returns null.
            return tmp.renameTo(target);
        } catch (IOException e) {
            Log.e(TAG, "复制预置数据库失败" + e);
            tmp.delete();
            return false;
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
