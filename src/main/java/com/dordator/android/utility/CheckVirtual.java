/*
 * Detects whether the app runs inside a multi-instance or virtual container by looking for another
 * app's private data directory in front of this app's own paths. isRunInVirtual checks three
 * sources in turn: the app's data directory, the apk path, and each mapping line in
 * /proc/self/maps. It returns the number of the first check that hits, or 0. Two of the checks go
 * through insideOtherAppData, and all of them rely on APP_DATA_DIR, whose group 1 is the package
 * segment of a data directory.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多开/虚拟容器检测：容器把被运行的应用放在宿主应用自己的数据目录下，
 * 所以本应用的数据目录、安装包或进程加载的本应用文件会出现在别的应用的数据目录里。
 * 返回 0 表示未在容器中，否则为命中的检测项编号（提示给用户）。
 */
public class CheckVirtual {

    /** 应用私有数据目录：/data/data/包名/ 或 /data/user(_de)/N/包名/ */
    private static final Pattern APP_DATA_DIR = Pattern.compile("/data/(?:data|user(?:_de)?/\\d+)/([^/]+)/");

    public static int isRunInVirtual(Context context) {
        String pkg = context.getPackageName();
        ApplicationInfo info = context.getApplicationInfo();
        if (insideOtherAppData(info.dataDir + "/", pkg)) {
            return 1;
        }
        // 正常安装的apk不会在任何应用的数据目录下
        if (info.sourceDir != null && APP_DATA_DIR.matcher(info.sourceDir).find()) {
            return 2;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (insideOtherAppData(line, pkg)) {
                    return 3;
                }
            }
        } catch (IOException e) {
            // A read error is only logged, and the method falls through to 0, so an unreadable
            // maps file counts as not being in a container.
            Log.log("CheckVirtual", "读取maps失败：" + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return 0;
    }

    /**
     * 路径中本应用包名之前出现了另一个应用的数据目录
     */
    static boolean insideOtherAppData(String path, String pkg) {
        if (path == null) {
            return false;
        }
        int own = path.indexOf("/" + pkg);
        if (own < 0) {
            return false;
        }
        // The cut keeps everything up to and including the slash before the package name, so the
        // app's own directory leaves no package segment for the pattern to match. For
        // "/data/user/0/a.b/virtual/data/user/0/" + pkg + "/files" the prefix yields group "a.b",
        // which differs from pkg, so the method returns true.
        Matcher m = APP_DATA_DIR.matcher(path.substring(0, own + 1));
        while (m.find()) {
            // A data directory named after this package itself is skipped, so only a foreign owner
            // counts.
            if (!pkg.equals(m.group(1))) {
                return true;
            }
        }
        return false;
    }
}
