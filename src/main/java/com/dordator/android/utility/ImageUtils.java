/*
 * Loads avatars and module icons into ImageViews through a file cache under one fixed directory. A
 * loader first tries the cached file. Otherwise it starts an ImageDownloadLogic request whose
 * success callback writes the bitmap into the cache and shows it; avatars are drawn rounded by
 * toRoundCorner. Cache paths built from avatar names or icon paths are checked with isInsideDir,
 * so names that resolve outside the cache are never read from or written to it. downloadURLImage
 * is separate: it fetches a full URL to a given path on a background thread with Downloader.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.app.HuaXiaMOAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像、模块图标等图片：先读本地缓存 /sdcard/huaxiaOaCache/，没有时下载并存入缓存
 */
public class ImageUtils {

    private static final String CACHE_DIR = "/sdcard/huaxiaOaCache/";

    /**
     * 圆角图片，pixels 为圆角半径（像素），大于半边长时即为圆形
     */
    public static Bitmap toRoundCorner(Context context, Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is capped at half the shorter side. A 200x300 bitmap with pixels 100 gets
        // radius 100, a full semicircle at each short end, and a square bitmap becomes a circle.
        float r = Math.min(pixels, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        canvas.drawRoundRect(new RectF(rect), r, r, paint);
        // SRC_IN keeps the source pixels only where the rounded rectangle was already painted, so
        // everything outside the corners stays transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 保存图片到 path（.jpg/.jpeg 存JPEG，其他存PNG），目录不存在时创建
     */
    public static void copyImage(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        String lower = path.toLowerCase();
        // The extension is matched case-insensitively; quality 100 is ignored for PNG.
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 100, out);
            out.flush();
        } finally {
            // The stream closes even when compress throws, and the exception still reaches the
            // caller.
            out.close();
        }
    }

    /**
     * 加载头像（圆形）到 imageView；imageView 为 null 时只下载到缓存
     */
    public static void loadPathIcon(String tag, String avatar, ImageView imageView, int gender) {
        loadRoundIcon(tag, avatar, imageView, gender);
    }

    /**
     * 已存入缓存的头像，还没有时为 null
     */
    public static Bitmap savedIcon(String avatar) {
        String path = CACHE_DIR + avatar;
        // Returns null for an empty name, for a name whose canonical path leaves the cache
        // directory (such as one starting with "../"), or for a file not yet downloaded. Decoding
        // happens on the calling thread.
        return TextUtils.isEmpty(avatar) || !isInsideDir(CACHE_DIR, path) || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * 联系人详情的头像，下载请求以页面类名为tag
     */
    public static void contactloadPathIcon(Context context, String avatar, ImageView imageView, int gender) {
        loadRoundIcon(context.getClass().getSimpleName(), avatar, imageView, gender);
    }

    /**
     * 消息模块图标，path 为以 "/" 开头的相对地址
     */
    public static void loadPathNewsIcon(String tag, final String path, final ImageView imageView) {
        // The tag records which path this view currently wants. The success callback compares
        // against it because the view may be reused for another row before the download finishes.
        imageView.setTag(path);
        // Clearing the drawable first keeps a recycled view from showing the previous row's icon
        // while this one loads.
        imageView.setImageDrawable(null);
        // CACHE_DIR without its trailing slash, plus a path starting with "/", gives exactly one
        // separator: "/icons/a.png" maps to CACHE_DIR + "icons/a.png".
        final String filePath = CACHE_DIR.substring(0, CACHE_DIR.length() - 1) + path;
        final boolean cacheable = isInsideDir(CACHE_DIR, filePath);
        if (cacheable && new File(filePath).isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
            return;
        }
        new ImageDownloadLogic(tag, BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // An icon whose path resolves outside the cache is still shown but never written
                // to disk.
                if (cacheable) {
                    save(bitmap, filePath);
                }
                // 列表项已复用给别的消息时不再设置
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.downloadImage(path);
    }

    /**
     * 下载图片到 path（在子线程中）。
     *
     * @param noMedia 是否在目录下放 .nomedia，使图库不显示
     * @return 1 已有缓存；2 已开始下载；0 无法下载
     */
    public static int downloadURLImage(final String path, final String url, boolean noMedia) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        File file = new File(path);
        // An existing file is taken as the finished download, since Downloader creates the target
        // only by renaming its temporary file.
        if (file.isFile()) {
            return 1;
        }
        File dir = file.getParentFile();
        // The parent directory must exist or be creatable; otherwise the method returns 0 and no
        // thread is started.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return 0;
        }
        if (noMedia) {
            try {
                // createNewFile does nothing if .nomedia already exists, so repeated calls leave
                // it in place.
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The thread runs on its own: 2 only means the download started, and its outcome is not
        // reported. The application context is passed, so no caller context is held by the thread.
        new Thread() {
            @Override
            public void run() {
                new Downloader().downloadWithoutHandler(HuaXiaMOAApplication.getAppContext(), path, url);
            }
        }.start();
        return 2;
    }

    private static void loadRoundIcon(String tag, String avatar, final ImageView imageView, int gender) {
        if (imageView != null) {
            // The gender default is set first, so the view shows a placeholder while downloading
            // and keeps it if the name is empty or the download fails.
            imageView.setImageResource(defaultAvatar(gender));
        }
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        final String path = CACHE_DIR + avatar;
        final boolean cacheable = isInsideDir(CACHE_DIR, path);
        Bitmap saved = savedIcon(avatar);
        if (saved != null) {
            if (imageView != null) {
                // A 100 px radius makes the avatar a circle only when its shorter side is 200 px
                // or less; larger images get rounded corners.
                imageView.setImageBitmap(toRoundCorner(imageView.getContext(), saved, 100));
            }
            return;
        }
        // The request is keyed by the avatar name, and the cache file uses the same name, so the
        // next call finds the saved copy through savedIcon.
        new ImageDownloadLogic(tag, BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                if (cacheable) {
                    save(bitmap, path);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(toRoundCorner(imageView.getContext(), bitmap, 100));
                }
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                Log.log("ImageUtils", "头像下载失败：" + error);
            }
        }.downloadImage(avatar);
    }

    /**
     * gender：0男，1女，其他未知
     */
    private static int defaultAvatar(int gender) {
        // Any gender value other than 0 or 1 gets the neutral image.
        if (gender == 0) {
            return R.drawable.default_yuan_boy;
        } else if (gender == 1) {
            return R.drawable.default_yuan_girl;
        }
        return R.drawable.default_yuan_no_sex;
    }

    private static void save(Bitmap bitmap, String path) {
        try {
            copyImage(bitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            // Canonical paths resolve ".." and symlinks. Appending the separator rejects the base
            // itself and any sibling whose name merely starts with the base name. An IOException
            // counts as outside, so that item is simply not cached.
            return new File(path).getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
