/*
 * Declares the chat-list contract: an authority used as the URI with no path, MIME types, the
 * columns of one conversation row and a small column set for per-group timespan records.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.mirero.ecloud.ECloudApp;

public class Chat {
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im_chat";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_chat";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_chat";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public interface ChatColumns {
		public static final String USER_ID = "userid";
		public static final String CHAT_ID = "chatid";
		public static final String CHAT_TYPE = "chattype";
		public static final String SUBJECT = "subject";
		public static final String CONTENT = "content";
		/**
		 * Within ChatColumns this column name hides Chat.CONTENT_TYPE, the MIME type, so qualify
		 * the outer one when both are needed.
		 */
		public static final String CONTENT_TYPE = "contenttype";
		public static final String CHAT_TIME = "chattime";
		public static final String CREATOR_ID = "creatorid";
		public static final String NEWS_COUNT = "newcount";
		public static final String RECEIPT = "receipt";
		public static final String IS_TOP = "is_top";
		public static final String DELETED = "deleted";
		public static final String ISSHOW = "isshow";
		public static final String MSG_TYPE = "msg_type";
		public static final String CREATE_TIME = "create_time";
		public static final String GROUP_TYPE = "group_type";
	}

	public interface GroupTimespanColumns {
        /**
         * BaseColumns._ID is "_id", so this matches the _ID constants that the other contracts
         * write out literally.
         */
        public static final String ID = BaseColumns._ID;
        public static final String GROUP_ID = "group_id";
        public static final String TIMESPAN = "timespan";
    }
}
