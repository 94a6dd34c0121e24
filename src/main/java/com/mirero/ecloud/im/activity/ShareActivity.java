/*
 * Reuses ForwardActivity's chat list and confirmation dialog, but its send() uploads each local
 * path from the shareInfoIntent extra to the chosen chat.
 */
package com.mirero.ecloud.im.activity;

import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.utils.ChatContentUpload;

import java.util.ArrayList;

/**
 * 从其它应用分享到 IM 的文件（extra shareInfoIntent：本地路径列表）：与转发一样选一个会话，把这些文件发过去。
 */
public class ShareActivity extends ForwardActivity {

	public static final String TAG = "ShareActivity";

	@Override
	protected void send(ChatModel chat) {
		// With no list nothing is sent, though the parent's dialog handler still opens the chat
		// afterwards.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("shareInfoIntent");
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			ChatContentUpload.sendFile(chat.getChatid(), chat.getChattype(), chat.getSubject(), path);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
