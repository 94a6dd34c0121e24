/*
 * Two GETs that decide how the contact list is refreshed. isAll asks whether changes since a date
 * can be fetched incrementally, and versionnum names the zip for a full reload. Both share one
 * public tag, so one cancelRequest call stops either.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 通讯录版本：是否需要全量更新、全量包名
 */
public class ContactVersionRequest extends HuaxiaBaseRequest {
	public static final String TAG = "ContactVersionRequest";

	/** 上次更新时间 date 之后是增量（返回人数）还是全量（返回 -1） */
	public void isAll(String date, final NewcgListener listener) {
		// date is appended to the URL exactly as given, with no encoding, so the caller must pass
		// a URL-safe value.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ISALL_URL + date, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 全量通讯录 zip 包名 */
	public void versionnum(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.VERSIONNUM_URL, null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
