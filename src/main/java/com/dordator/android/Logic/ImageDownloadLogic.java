/*
 * Resolves a path to a full image URL and answers at once from the optional BitmapCache when it
 * holds that URL. Otherwise it downloads under a cancel tag and caches a non-null result before
 * calling the success hook. The cache key is the resolved URL, so different paths that resolve to
 * the same address share one entry.
 */
package com.dordator.android.Logic;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.ImageDownloadRequest;
import com.dordator.android.utility.BitmapCache;

/**
 * 逻辑控制器 - 下载图片（先查内存缓存），请求按 tag 取消
 */
public class ImageDownloadLogic {
	private static final String TAG = "ImageDownloadLogic";

	/**
	 * The tag defaults to the class constant, so every instance built without one is cancelled
	 * together by cancelRequest with that tag.
	 */
	private String tag;
	private BitmapCache cache;

	public ImageDownloadLogic(BitmapCache cache) {
		this(TAG, cache);
	}

	public ImageDownloadLogic(String tag, BitmapCache cache) {
		this.tag = tag;
		this.cache = cache;
	}

	/**
	 * @param path 图片地址，相对路径按下载地址补全
	 */
	public void downloadImage(String path) {
		// A null or empty path reports a VolleyError "no image" without sending any request.
		if (TextUtils.isEmpty(path)) {
			UpdateUIByError(new VolleyError("no image"));
			return;
		}
		final String url = ImageDownloadRequest.getImageUrl(path);
		if (cache != null) {
			Bitmap bitmap = cache.getBitmap(url);
			if (bitmap != null) {
				// On a cache hit the success hook runs inside downloadImage before it returns. On
				// a miss it runs later from the response listener.
				UpdateUIBySucess(bitmap);
				return;
			}
		}
		new ImageDownloadRequest().download(tag, url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (cache != null && bitmap != null) {
					cache.putBitmap(url, bitmap);
				}
				// The hook runs even when bitmap is null; only the caching is skipped.
				UpdateUIBySucess(bitmap);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UpdateUIByError(error);
			}
		});
	}

	public void UpdateUIBySucess(Bitmap bitmap) {}
	public void UpdateUIByError(VolleyError error) {}

	/**
	 * 取消该 tag 下的图片下载
	 */
	public static void cancelRequest(String tag) {
		HuaxiaBaseRequest.cancelRequest(tag);
	}
}
