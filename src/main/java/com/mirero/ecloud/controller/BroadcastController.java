/*
 * Deletes every broadcast stored for the user id fixed at construction, through the shared ChatDAO
 * instance.
 */
package com.mirero.ecloud.controller;

import android.content.Context;

import com.mirero.ecloud.store.ChatDAO;

/**
 * 广播消息的操作。
 */
public class BroadcastController {

	private final int userid;

	public BroadcastController(Context context, int userid) {
		this.userid = userid;
	}

	/** 删除当前用户的全部广播 */
	public void deleteBroadcasts() {
		ChatDAO.getInstance().deleteBroadcasts(userid);
	}
}
