/*
 * A single, lazily created LruCache shared as Volley's ImageLoader cache. Sizes are counted in
 * kilobytes: the limit is maxMemory/1024/8, and each bitmap counts getByteCount()/1024. For
 * example, a 256 MB heap gives a 32768 KB limit.
 */
package com.dordator.android.utility;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片下载共用的内存缓存（按url），占最大内存的1/8；页面销毁时 release 清空。
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Integer division rounds a bitmap smaller than 1 KB down to 0, so it adds nothing
                // toward the limit.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Null keys or bitmaps are skipped, because LruCache.put throws on nulls.
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    /**
     * 释放缓存的全部图片
     */
    public void release() {
        cache.evictAll();
    }
}
