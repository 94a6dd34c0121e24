/*
 * Creates and opens the single SQLite database that holds chat sessions, messages, chat members,
 * chat files, broadcasts, users, common groups, common contacts and platform rows. Callers share
 * one helper per process through getInstance, and the DAOs take their table names from its
 * constants. On first open, SQLiteOpenHelper runs onCreate, which builds all nine tables at
 * version 1. onUpgrade has no statements, so the tables keep their existing layout whatever
 * version the stored file had.
 */
package com.mirero.ecloud.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirero.ecloud.im.data.Broadcast;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.ChatContent;
import com.mirero.ecloud.im.data.Contact;

/**
 * IM 本地数据库。各表列名取自 im/data 下的列定义；一个库保存所有登录过的用户的数据，
 * 会话按 userid（登录用户）区分，消息的 ownerid 指向 im_chat 的行。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "ecloud_im.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to decide between
	 * onCreate and onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * The table names are public so the DAOs can use them in update, insert and query calls
	 * instead of repeating literals.
	 */
	public static final String TABLE_CHAT = "im_chat";
	public static final String TABLE_CONTENT = "ecloud_chat_content";
	public static final String TABLE_MEMBER = "im_chat_member";
	public static final String TABLE_FILE = "im_chat_file";
	public static final String TABLE_BROADCAST = "im_broadcast";
	public static final String TABLE_USER = "im_user";
	public static final String TABLE_COMMON_GROUP = "im_common_group";
	public static final String TABLE_COMMON_CONTACT = "im_common_contact";
	public static final String TABLE_PLATFORM = "im_platform";

	private static DatabaseHelper instance;

	/**
	 * This is a lazy singleton guarded by the class lock. It is built on the application context
	 * so the shared helper never holds on to the Activity that first asked for it.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * android.database.sqlite 不支持加密，这里的库不加密，password 不起作用；
	 * 保留这个签名是为了调用方（ContactProvider）不必区分。
	 */
	public SQLiteDatabase getReadableDatabase(String password) {
		// The password argument is dropped, and the call returns the same plain database as the
		// no-argument method.
		return getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase(String password) {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE(userid, chatid) lets one chat id appear once for each logged-in user. A second
		// plain insert of the same pair fails, so callers must update or use conflict handling.
		db.execSQL("CREATE TABLE " + TABLE_CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Chat.ChatColumns.USER_ID + " INTEGER, " + Chat.ChatColumns.CHAT_ID + " TEXT, "
				+ Chat.ChatColumns.CHAT_TYPE + " INTEGER DEFAULT 0, " + Chat.ChatColumns.SUBJECT + " TEXT, "
				+ Chat.ChatColumns.CONTENT + " TEXT, " + Chat.ChatColumns.CONTENT_TYPE + " INTEGER DEFAULT 0, "
				+ Chat.ChatColumns.CHAT_TIME + " INTEGER DEFAULT 0, " + Chat.ChatColumns.CREATOR_ID + " INTEGER DEFAULT 0, "
				+ Chat.ChatColumns.NEWS_COUNT + " INTEGER DEFAULT 0, " + Chat.ChatColumns.RECEIPT + " INTEGER DEFAULT 0, "
				+ Chat.ChatColumns.IS_TOP + " INTEGER DEFAULT 0, " + Chat.ChatColumns.DELETED + " INTEGER DEFAULT 0, "
				+ Chat.ChatColumns.ISSHOW + " INTEGER DEFAULT 1, " + Chat.ChatColumns.MSG_TYPE + " INTEGER DEFAULT 0, "
				+ Chat.ChatColumns.CREATE_TIME + " INTEGER DEFAULT 0, " + Chat.ChatColumns.GROUP_TYPE + " INTEGER DEFAULT -1, "
				+ "UNIQUE(" + Chat.ChatColumns.USER_ID + ", " + Chat.ChatColumns.CHAT_ID + "))");
		// The message table has no unique constraint, so the same message can be stored more than
		// once unless callers check first.
		db.execSQL("CREATE TABLE " + TABLE_CONTENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ChatContent.ChatContentColumns.OWNERID + " INTEGER, " + ChatContent.ChatContentColumns.CHAT_TIME + " INTEGER, "
				+ ChatContent.ChatContentColumns.USER_ID + " INTEGER, " + ChatContent.ChatContentColumns.CONTENT + " TEXT, "
				+ ChatContent.ChatContentColumns.CONTENT_TYPE + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.FROMTOFLAG + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.READ_TIME + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.READ_FLAG + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.SEND_FLAG + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.ATTACHMENT + " TEXT, " + ChatContent.ChatContentColumns.ATTACHMENT_NAME + " TEXT, "
				+ ChatContent.ChatContentColumns.ATTACHMENT_SIZE + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.ATTACHMENT_URL + " TEXT, "
				+ ChatContent.ChatContentColumns.YHBY_READ_TAG + " INTEGER DEFAULT 0, "
				+ ChatContent.ChatContentColumns.MSG_ID + " INTEGER DEFAULT 0)");
		// Each user appears once per chat id; the member columns here mix a literal "chatid" with
		// the column constants.
		db.execSQL("CREATE TABLE " + TABLE_MEMBER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatid TEXT, "
				+ ChatContent.ChatMemberColumns.USER_ID + " INTEGER, " + ChatContent.ChatMemberColumns.USER_NAME + " TEXT, "
				+ "UNIQUE(chatid, " + ChatContent.ChatMemberColumns.USER_ID + "))");
		// In the file table, download defaults to 0 until something marks the file.
		db.execSQL("CREATE TABLE " + TABLE_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, chatid TEXT, "
				+ "msg_id INTEGER, name TEXT, size INTEGER, url TEXT, path TEXT, sendtime INTEGER, download INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_BROADCAST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Broadcast.BroadcastColumns.SENDER_NAME + " TEXT, " + Broadcast.BroadcastColumns.RECVER_ID + " INTEGER, "
				+ Broadcast.BroadcastColumns.TITLE + " TEXT, " + Broadcast.BroadcastColumns.CONTENT + " TEXT, "
				+ Broadcast.BroadcastColumns.SEND_TIME + " INTEGER, " + Broadcast.BroadcastColumns.READ_FLAG + " INTEGER DEFAULT 0)");
		// Only user_id is UNIQUE here. That lets OrganizationDAO find a row by user_id and upsert
		// it, and it makes a duplicate insert for the same user fail.
		StringBuilder user = new StringBuilder("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Contact.ContactColumns.USER_ID + " INTEGER UNIQUE, " + Contact.ContactColumns.ONLINE_STATUS + " INTEGER DEFAULT 0, "
				+ Contact.ContactColumns.SEX + " INTEGER DEFAULT 0");
		// Every name in this array becomes a TEXT column, even ids and times, so numeric values
		// read back from these columns come through as strings.
		for (String column : new String[] {Contact.ContactColumns.USER_NAME, Contact.ContactColumns.SIGN,
				Contact.ContactColumns.POSITION, Contact.ContactColumns.USER_CODE, Contact.ContactColumns.EMAIL,
				Contact.ContactColumns.PHONE, Contact.ContactColumns.TEL, Contact.ContactColumns.ENTERPRISE_ID,
				Contact.ContactColumns.DEPT_ID, Contact.ContactColumns.REGION_ID, Contact.ContactColumns.HIDE_TYPE,
				Contact.ContactColumns.PINYIN, Contact.ContactColumns.ADDRESS, Contact.ContactColumns.HOUSETEL,
				Contact.ContactColumns.EMERGENCYTEL, Contact.ContactColumns.FAX, Contact.ContactColumns.THUMBNAIL,
				Contact.ContactColumns.USER_NAME_EN, Contact.ContactColumns.LOCAL_ALBUM, Contact.ContactColumns.ALBUM,
				Contact.ContactColumns.ALBUMUPDATETIME, Contact.ContactColumns.SERALBUMUPDATETIME,
				Contact.ContactColumns.INITIALIZE, Contact.ContactColumns.WORK_ID, Contact.ContactColumns.RANK_ID}) {
			// Each pass appends ", <column> TEXT" to the open column list that the StringBuilder
			// started.
			user.append(", ").append(column).append(" TEXT");
		}
		// The closing parenthesis is added only after the loop, because the loop keeps appending
		// columns until the list is complete.
		db.execSQL(user.append(")").toString());
		// A user has at most one row per group id. OrganizationDAO relies on this pair when it
		// replaces a row or updates the group name.
		db.execSQL("CREATE TABLE " + TABLE_COMMON_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, "
				+ "groupid TEXT, groupname TEXT, UNIQUE(userid, groupid))");
		// A user has at most one row per contact id, so adding the same contact again hits the
		// constraint.
		db.execSQL("CREATE TABLE " + TABLE_COMMON_CONTACT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, "
				+ "contactid INTEGER, UNIQUE(userid, contactid))");
		// _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so PlatFormDao supplies the id
		// itself.
		db.execSQL("CREATE TABLE " + TABLE_PLATFORM + " (_id INTEGER PRIMARY KEY, pid TEXT, title TEXT, "
				+ "description TEXT, imgpath TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
