/*
 * Fetches the mail summary and, on an "ok" reply, writes it into the user's unread-message row for
 * the mail module before calling updateUIBySucess. A screen reading that table sees the new count
 * by the time the hook fires. Requests carry TAG, which cancelRequestMail uses to drop pending
 * ones.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.GetMailRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 邮件数量：保存为邮件模块的未读消息，消息列表从库中显示
 */
public class GetMailInfoLogic {
	private static final String TAG = "GetMailInfoLogic";

	public void get(final Context context, final int userID) {
		new GetMailRequest().get(TAG, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				MailInfoResult result = null;
				try {
					result = new Gson().fromJson(response, MailInfoResult.class);
					if (result != null && "ok".equals(result.msg)) {
						// Saving runs inside the try. A database exception clears result and is
						// reported as a server-return error even though the reply itself was
						// valid.
						saveUnread(context, userID, result);
					} else {
						result = null;
					}
				} catch (Exception e) {
					Log.log(TAG, e);
					result = null;
				}
				// result is non-null here only if it parsed, had msg "ok" and was saved without an
				// exception.
				if (result != null) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	private void saveUnread(Context context, int userID, MailInfoResult result) throws Exception {
		UnreadMessageOperateDao dao = new UnreadMessageOperateDao(context);
		UnreadMessage unread = dao.queryOrCreate(result.module_id, userID, 1);// 新行点击打开邮箱页面
		unread.moduleName = result.module_name;
		unread.count = result.count;
		unread.title = result.title;
		// content receives the same text as title.
		unread.content = result.title;
		unread.gotoURL = result.url;
		// sendTime and updateTime both take result.time. updateTime is the ordering time in
		// UnreadMessage, so the mail row sorts by the time in the reply.
		unread.sendTime = result.time;
		unread.updateTime = result.time;
		dao.updateUnreadMessage(unread);
	}

	public void updateUIBySucess(MailInfoResult result) {}
	public void updateUIByError(RequestBaseResult result) {}

	/**
	 * 取消邮件请求
	 */
	public void cancelRequestMail() {
		// This cancels every request tagged with the class's TAG, including those started by other
		// GetMailInfoLogic instances.
		HuaxiaBaseRequest.cancelRequest(TAG);
	}
}
