/*
 * Defines where broadcast messages live in the content layer: one authority, its URI and MIME
 * types, and the column names of a broadcast row.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

import com.mirero.ecloud.ECloudApp;

public class Broadcast {
	/**
	 * Computed once, when the class is first loaded, from the running app's package name, so
	 * ECloudApp.i() must already return the app instance at that point.
	 */
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im.broadcast";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast";
	/**
	 * Adds the path segment im_broadcast after the authority.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/im_broadcast");

	
	/**
	 * 广播消息列表
	 */
	public interface BroadcastColumns {
		
		public static final String _ID = "_id";
		public static final String SENDER_NAME = "sender";
		public static final String RECVER_ID = "recverid";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String SEND_TIME = "sendtime";
		public static final String READ_FLAG = "read_flag";
	}
	
}
