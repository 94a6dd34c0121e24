/*
 * Collects the message-content contract under one authority. The nested ChatContents class holds
 * the only URI and MIME types. Each interface names the columns of one kind of row: notice
 * recipients, message rows, attachment read state and per-message readers.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

import com.mirero.ecloud.ECloudApp;

public class ChatContent {
	/**
	 * ChatContents reads this when it is first initialized, so the package name is resolved before
	 * that class's URI is built.
	 */
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im.chat_content";

	
	/**
	 * 基本公告（基本通知）发给人员列表
	 */
	public interface ChatMemberColumns {
		
		public static final String _ID = "_id";
		public static final String USER_NAME = "username";
		public static final String USER_ID = "userid";
	}
	public static final class ChatContents{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_chat_content";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_chat_content";
		/**
		 * Adds the path segment ecloud_chat_content after the authority.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_chat_content");
	}
	
	public interface ChatContentColumns {
		public static final String _ID = "_id";
		public static final String OWNERID = "ownerid";
		public static final String CHAT_TIME = "chattime";
		public static final String USER_ID = "userid";
		public static final String CONTENT = "content";
		/**
		 * This is a column name, unrelated to ChatContents.CONTENT_TYPE, which is the directory
		 * MIME type.
		 */
		public static final String CONTENT_TYPE = "contenttype";
		/**
		 * Stored in mixed case as fromToFlag; SQLite matches column names case-insensitively, so
		 * either case works in queries.
		 */
		public static final String FROMTOFLAG = "fromToFlag";
		public static final String READ_TIME = "readtime";
		public static final String READ_FLAG = "readflag";
		public static final String SEND_FLAG = "sendflag";
		public static final String ATTACHMENT = "attachment";
		public static final String ATTACHMENT_NAME = "attachment_name";
		public static final String ATTACHMENT_SIZE = "attachment_size";
		public static final String ATTACHMENT_URL = "attachment_url";
		public static final String LISTEN_FLAG = "listenflag";
		//如果是企业微邮的邮件消息，保存邮件的uid字段作为消息唯一标识
		public static final String YHWY_SRC_MSG_ID = "yhwy_src_msg_id";
		public static final String RECEIPT = "receipt";
		public static final String ISAITE = "isaite";
		public static final String YHBY_READ_TAG = "yhby_read_tag";

		public static final String ISTHUMBNAIL = "isthumbnail";
		public static final String MESSAGE = "message";

		public static final String RECEIPT_TAG = "receipt_read_tag";
		public static final String MSG_TYPE = "msg_type";	//聊天消息类型

		public static final String ROBOT_AGENT = "robot_agent";		//工导代理的消息文件的代理消息， 即真正想发送的消息
		public static final String ROBOT_FILE_SIZE = "robot_file_size"; //工导代理的消息的文件大小
		public static final String ROBOT_FLAG = "robot_flag";  //工导代理，标志这是文件，图片，视频类型
		/**
		 * ChatReaderColumns uses the same column name msg_id for its reader rows.
		 */
		public static final String MSG_ID = "msg_id"; // 消息号
	}

	public interface AttachmentColumns {
		public static final String _ID = "_id";
		/**
		 * The constant is spelled ATTACMENT_ID, but the stored column is attachment_id.
		 */
		public static final String ATTACMENT_ID = "attachment_id";
		public static final String READ_FLAG = "read_flag";
	}

	public interface ChatReaderColumns {
		public static final String _ID = "_id";
		public static final String MSG_ID = "msg_id";
		public static final String USER_NAME = "username";
		public static final String USER_ID = "userid";
		public static final String READ_FLAG = "read_flag";
		public static final String READ_TIME = "read_time";
	}
}
