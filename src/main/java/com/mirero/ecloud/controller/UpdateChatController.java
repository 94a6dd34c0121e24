/*
 * Renames a group. initialize stores the group and user. sendUpdateSubject registers the screen
 * with CommunicationService as the waiter for that group's reply and sends Out0112 with the new
 * name. destroy removes the waiter, so initialize must come first.
 */
package com.mirero.ecloud.controller;

import android.content.Context;

import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0112;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.ui.UpdateChatScreen;

/**
 * 修改群组名称：发 0112，服务器的群组事件（1113）到达时回调界面。
 */
public class UpdateChatController {

	private final Context context;
	private final UpdateChatScreen screen;
	private String groupid;
	private int userid;

	public UpdateChatController(Context context, UpdateChatScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	public void initialize(String groupid, int userid) {
		this.groupid = groupid;
		this.userid = userid;
	}

	public void sendUpdateSubject(String groupname) {
		// The waiter is registered before sending so that a reply arriving quickly still finds the
		// screen. If the send fails, the waiter is cleared again and the error is reported
		// directly.
		CommunicationService.setGroupWaiter(groupid, screen);
		if (!CommunicationService.sendMessage(new Out0112(userid, groupid, groupname))) {
			CommunicationService.setGroupWaiter(groupid, null);
			screen.onError(context.getString(R.string.im_not_connected));
		}
	}

	public void destroy() {
		CommunicationService.setGroupWaiter(groupid, null);
	}
}
