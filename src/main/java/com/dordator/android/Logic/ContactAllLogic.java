/*
 * Two directory-version queries follow one pattern. The reply is parsed into RequestBaseResult,
 * its content string is passed to the success hook when msg is "ok", and everything else becomes a
 * server-return error. Callers override the four empty hooks to receive the outcomes.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactVersionRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 通讯录全量/增量判断、全量包名（结果都在返回的 content 中）
 */
public class ContactAllLogic {
	private static final String TAG = "ContactAllLogic";

	/**
	 * @param date 上次更新通讯录的时间
	 */
	public void isAll(String date) {
		// date is passed straight to ContactVersionRequest. The reply's content, not this method,
		// decides between a full and an incremental update.
		new ContactVersionRequest().isAll(date, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				String content = getContent(response);
				if (content != null) {
					isAllSucess(content);
				} else {
					// A reply that arrived but failed the check goes to the same hook as a network
					// failure. The code GlobalPamas.HTTP_ERROR_SERVER_RETURN marks which kind it
					// is.
					isAllError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				isAllError(result);
			}
		});
	}

	public void versionnum() {
		new ContactVersionRequest().versionnum(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				String content = getContent(response);
				if (content != null) {
					versionnumSucess(content);
				} else {
					versionnumError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				versionnumError(result);
			}
		});
	}

	/**
	 * Returns null on a parse exception and on any msg other than "ok". An "ok" reply whose
	 * content is null also returns null, so it is reported as an error too.
	 */
	private String getContent(String response) {
		try {
			RequestBaseResult result = new Gson().fromJson(response, RequestBaseResult.class);
			if (result != null && "ok".equals(result.msg)) {
				return result.content;
			}
		} catch (Exception e) {
			Log.log(TAG, e);
		}
		return null;
	}

	/**
	 * @param result "-1" 全量更新，否则为增量更新的人数
	 */
	public void isAllSucess(String result) {}
	public void isAllError(RequestBaseResult result) {}
	/**
	 * @param result 全量通讯录 zip 包名
	 */
	public void versionnumSucess(String result) {}
	public void versionnumError(RequestBaseResult result) {}
}
