/*
 * Resolves image paths into full URLs and queues Volley image requests with no retry.
 */
package com.dordator.android.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.BaseConstants;

/** 图片下载（头像等），相对路径按 BASE_DOWNLOAD_URL 补全 */
public class ImageDownloadRequest extends HuaxiaBaseRequest {

	/**
	 * Absolute http or https URLs pass through unchanged. Otherwise one leading slash is dropped
	 * before the prefix is added, so "/head/1.jpg" becomes BASE_DOWNLOAD_URL + "head/1.jpg". path
	 * must not be null.
	 */
	public static String getImageUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return GlobalPamas.BASE_DOWNLOAD_URL + (path.startsWith("/") ? path.substring(1) : path);
	}

	public void download(String TAG_REQUEST, String url, Response.Listener<Bitmap> listener,
			Response.ErrorListener errorListener) {
		// A max width and height of 0 keep the decoded bitmap at its full size.
		ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
				Bitmap.Config.ARGB_8888, errorListener);
		// Zero retries, the same as NewcgStringRequest uses.
		request.setRetryPolicy(new DefaultRetryPolicy(BaseConstants.READ_TIME_OUT, 0, 1f));
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}
}
