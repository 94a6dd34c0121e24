/*
 * Holds the contract for broadcast (group-send) chats: one authority and root URI plus four column
 * sets, covering the chat list, the content of each sent message, the users it went to and the
 * departments or users chosen as receivers. The column name chatid recurs in the chat, content and
 * receiver sets, and broadcast_id in the content and member sets. Only the outer class carries a
 * URI; the nested interfaces just name columns.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

import com.mirero.ecloud.ECloudApp;

public class BroadcastChat {
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im.broadcast_chat";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast_chat";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast_chat";
	/**
	 * The URI is the bare authority with no path segment, unlike Broadcast.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	//群发消息列表
	public interface BroadcastChatColumns {
		public static final String _ID = "_id";
		public static final String CHAT_ID = "chatid";
		public static final String SELF_ID = "self_id";
		public static final String SEND_TIME = "sendtime";
		public static final String RECIVER = "reciver";
		public static final String SUBJECT = "subject";
		public static final String CONTENT = "content";	
		/**
		 * Inside this interface this column name hides the outer MIME type constant of the same
		 * name, so code that needs the MIME type must write BroadcastChat.CONTENT_TYPE.
		 */
		public static final String CONTENT_TYPE = "contenttype";
	}

	//消息内容表
	public interface BroadcastContentColumns {
		public static final String _ID = "_id";
		public static final String CHAT_ID = "chatid";
		public static final String CONTENT = "content";
		public static final String CONTENT_TYPE = "contenttype";
		public static final String SEND_TIME = "sendtime";
		public static final String SEND_FLAG = "sendflag";
		/**
		 * The Java name and the stored column differ in spelling, so raw SQL must use
		 * reciver_count.
		 */
		public static final String RECIVERCOUNT = "reciver_count";
		public static final String ATTACHMENT = "attachment";
		public static final String ATTACHMENT_URL = "attachment_url";
		public static final String ATTACHMENT_SIZE = "attachment_size";
		public static final String ATTACHMENT_NAME = "attachment_name";
		public static final String BROADCAST_ID = "broadcast_id";
		public static final String SELF_ID = "self_id";
	}
	
	//群发消息接收者userid列表
	public interface BroadcastMemberColumns {
		public static final String _ID = "_id";
		public static final String BROADCAST_ID = "broadcast_id";
		public static final String USER_ID = "userid";
		public static final String RECIVE_TIME = "recive_time";
		/**
		 * Stored under recive_count, not total_count, so raw SQL must use that name.
		 */
		public static final String TOTAL_COUNT = "recive_count";
		public static final String NEW_COUNT = "new_count";
	}

	//群发消息接收者部门列表
	public interface BroadcastReciverColumns {
		public static final String _ID = "_id";
		/**
		 * These columns use underscores (user_id, dept_id), while BroadcastMemberColumns stores
		 * the user as userid.
		 */
		public static final String USER_ID = "user_id";
		public static final String DEPT_ID = "dept_id";
		public static final String CHATID = "chatid";
		public static final String SEND_STATUS = "send_status";
	}
}
