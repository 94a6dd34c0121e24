/*
 * Wraps the message-center requests and turns their responses into calls on the empty
 * updateUIBySucess and updateUIByError hooks, which a subclass overrides to refresh its screen.
 * The two fetch methods share one listener that parses a MessagesResult. The two read-marking
 * methods share another that ignores the response body. Each call builds a fresh MessagesRequest,
 * and the new-message request can be cancelled by its tag.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.MessagesRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 消息中心
 */
public class MessagesLogic {
	private static final String TAG = "MessagesLogic";

	/**
	 * 获取 date 之后的新消息
	 */
	public void byDate(String date) {
		new MessagesRequest().byDate(date, getMessagesListener());
	}

	/**
	 * 获取所有待办
	 */
	public void getAllToDo() {
		new MessagesRequest().getAllToDo(getMessagesListener());
	}

	/**
	 * 消息已读
	 */
	public void read(int msgID) {
		new MessagesRequest().read(msgID, getDoneListener());
	}

	/**
	 * 模块消息全部已读
	 */
	public void putAllRead(String moduleId) {
		new MessagesRequest().allRead(moduleId, getDoneListener());
	}

	/**
	 * A parse failure is logged and leaves result null. A malformed body, a msg other than "ok"
	 * and a missing messages list therefore all end in the same server-return error.
	 */
	private NewcgListener getMessagesListener() {
		return new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				MessagesResult result = null;
				try {
					result = new Gson().fromJson(response, MessagesResult.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				if (result != null && "ok".equals(result.msg) && result.messages != null) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		};
	}

	/**
	 * Any successful response counts as done, whatever its body says.
	 */
	private NewcgListener getDoneListener() {
		return new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess();
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG, "消息已读失败：" + result.msg);
				updateUIByError(result);
			}
		};
	}

	/**
	 * 更新界面：获取消息成功
	 */
	public void updateUIBySucess(MessagesResult result) {}
	/**
	 * 更新界面：已读成功
	 */
	public void updateUIBySucess() {}
	public void updateUIByError(RequestBaseResult result) {}

	/**
	 * 取消获取新消息的请求
	 */
	public void cancelRequestNewMessage() {
		Log.log(TAG, "取消请求新消息");
		// Cancels by the tag MessagesRequest.TAG_NEW; which requests carry that tag is decided
		// inside MessagesRequest.
		HuaxiaBaseRequest.cancelRequest(MessagesRequest.TAG_NEW);
	}
}
