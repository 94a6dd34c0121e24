/*
 * Reads and writes the chat tables through one shared instance and the app's writable database.
 * Conversations in im_chat are keyed by the logged-in userid plus chatid, and messages in
 * ecloud_chat_content point to their conversation row through ownerid. Saving a message updates
 * that row's preview, time and unread count (newcount), and marking messages read recounts it.
 * Changes are announced through notifyChange to both the platform resolver and
 * MessageContentResolver.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话、消息、会话成员、文件和广播的存取。会话按登录用户（userid）区分。
 * 改动会话后通过 Chat.CONTENT_URI 通知观察者：new/&lt;chatid&gt;（收到消息）、read/&lt;chatid&gt;、delete/&lt;chatid&gt;、clear，
 * 广播变化时通知不带路径的 Chat.CONTENT_URI。
 */
public class ChatDAO {

	/**
	 * Column order matters: readChat reads these by index, and searchContents must select the same
	 * layout.
	 */
	private static final String CHAT_COLUMNS = "_id, chatid, chattype, group_type, subject, content, contenttype, "
			+ "chattime, creatorid, newcount, is_top, create_time";
	/**
	 * Layout that readContent reads by index; chatid comes from the joined conversation row h, so
	 * every query using it must join im_chat as h.
	 */
	private static final String CONTENT_COLUMNS = "c._id, c.ownerid, h.chatid, c.userid, c.content, c.contenttype, "
			+ "c.fromToFlag, c.chattime, c.readflag, c.readtime, c.sendflag, c.msg_id, c.attachment, "
			+ "c.attachment_name, c.attachment_size, c.attachment_url";

	private static ChatDAO instance;

	/**
	 * Created lazily under the class lock; every caller shares this one instance, which the
	 * synchronized methods lock on.
	 */
	public static synchronized ChatDAO getInstance() {
		if (instance == null) {
			instance = new ChatDAO();
		}
		return instance;
	}

	/**
	 * Looked up on every call instead of being kept in a field.
	 */
	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase();
	}

	/**
	 * Turns each value into a bind string with String.valueOf, so numbers bind as text and a null
	 * becomes the text "null".
	 */
	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			a[i] = String.valueOf(values[i]);
		}
		return a;
	}

	/**
	 * Returns 0 when there is no row or the first column is NULL, which is what SUM gives over no
	 * rows; a user without conversations therefore gets an unread total of 0.
	 */
	private static int queryInt(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 通知会话观察者；path 为 null 时通知 Chat.CONTENT_URI 本身 */
	public void notifyChange(String path) {
		// Both the platform ContentResolver and the app's MessageContentResolver are told; in the
		// latter, observers of the bare URI also receive subpaths, because it matches by prefix.
		Uri uri = path == null ? Chat.CONTENT_URI : Uri.withAppendedPath(Chat.CONTENT_URI, path);
		ECloudApp.i().getContentResolver().notifyChange(uri, null);
		ECloudApp.i().getMessageContentResolver().notifyChange(uri);
	}

	// ---------------------------------------------------------------- 会话

	private static ChatModel readChat(Cursor c) {
		ChatModel m = new ChatModel();
		m.setId(c.getLong(0));
		m.setChatid(c.getString(1));
		m.setChattype(c.getInt(2));
		m.setGrouptype(c.getInt(3));
		// A NULL subject or content becomes an empty string, so callers can compare or display it
		// without null checks.
		m.setSubject(c.getString(4) == null ? "" : c.getString(4));
		m.setContent(c.getString(5) == null ? "" : c.getString(5));
		m.setContenttype(c.getInt(6));
		m.setChattime(c.getInt(7));
		m.setCreatorid(c.getInt(8));
		m.setUnReadCount(c.getInt(9));
		m.setIsTop(c.getInt(10));
		m.setCreateTime(c.getInt(11));
		return m;
	}

	private static ArrayList<ChatModel> readChats(Cursor c) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		try {
			while (c.moveToNext()) {
				list.add(readChat(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public ChatModel getChatModel(String chatid, int userid) {
		List<ChatModel> list = readChats(db().rawQuery("SELECT " + CHAT_COLUMNS
				+ " FROM im_chat WHERE userid = ? AND chatid = ?", args(userid, chatid)));
		// There is no deleted filter, so a group row hidden by deleteChat is still found here.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 取会话行号，没有时新建（同步：登录时的群组事件和发消息同时新建同一会话时，后插入的一方会失败） */
	public synchronized long getOrCreateChat(int userid, String chatid, int chattype, String subject) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT _id FROM im_chat WHERE userid = ? AND chatid = ?", args(userid, chatid));
		try {
			// An existing row is returned as it is, even if marked deleted; its subject and type
			// are left unchanged.
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("userid", userid);
		v.put("chatid", chatid);
		v.put("chattype", chattype);
		v.put("subject", subject);
		// Only identity, type, subject and creation time (in seconds) are set; the summary columns
		// keep their table defaults until updateSummary runs, and insert returns -1 on failure.
		v.put("create_time", (int) (System.currentTimeMillis() / 1000));
		return db.insert(DatabaseHelper.TABLE_CHAT, null, v);
	}

	/** 会话列表：置顶的在前，其余按时间倒序 */
	public ArrayList<ChatModel> loadChats(int userid) {
		return readChats(db().rawQuery("SELECT " + CHAT_COLUMNS + " FROM im_chat WHERE userid = ? AND deleted = 0 "
				+ "ORDER BY is_top DESC, chattime DESC", args(userid)));
	}

	/** 标题包含关键字的会话 */
	public ArrayList<ChatModel> searchChats(int userid, String key) {
		return readChats(db().rawQuery("SELECT " + CHAT_COLUMNS + " FROM im_chat WHERE userid = ? AND deleted = 0 "
				+ "AND subject LIKE ? ORDER BY chattime DESC", args(userid, "%" + key + "%")));
	}

	/** 内容包含关键字的消息，每条消息一项，content 和 chattime 取自该消息 */
	public ArrayList<ChatModel> searchContents(int userid, String key) {
		// Each matching text message yields a ChatModel built from its conversation row, with
		// content and chattime taken from the message so that readChat's column positions still
		// fit; non-text messages never match.
		return readChats(db().rawQuery("SELECT h._id, h.chatid, h.chattype, h.group_type, "
				+ "h.subject, c.content, c.contenttype, c.chattime, h.creatorid, h.newcount, h.is_top, h.create_time "
				+ "FROM ecloud_chat_content c JOIN im_chat h ON c.ownerid = h._id WHERE h.userid = ? "
				+ "AND c.contenttype = ? AND c.content LIKE ? ORDER BY c.chattime DESC",
				args(userid, ChatContentModel.TYPE_TEXT, "%" + key + "%")));
	}

	/** 有消息的会话中标题或消息内容含关键字的会话数 */
	public int countRecordChats(int userid, String key) {
		// Binds userid, then the subject pattern, then the content pattern, in the order the
		// placeholders appear.
		return queryInt(db(), "SELECT COUNT(*) FROM im_chat h WHERE h.userid = ? AND " + RECORD_FILTER,
				args(userid, "%" + key + "%", "%" + key + "%"));
	}

	/**
	 * Matches conversations that have at least one message and whose subject, or any of whose
	 * messages, contains the key; it holds two placeholders, subject first.
	 */
	private static final String RECORD_FILTER = "EXISTS (SELECT 1 FROM ecloud_chat_content c WHERE c.ownerid = h._id) "
			+ "AND (h.subject LIKE ? OR EXISTS (SELECT 1 FROM ecloud_chat_content c WHERE c.ownerid = h._id "
			+ "AND c.content LIKE ?))";

	public ArrayList<ChatModel> loadRecordChats(int userid, String key, int offset, int limit) {
		// LIMIT comes before OFFSET in the SQL, so limit is bound first; for example, offset 20
		// with limit 10 returns rows 21 to 30.
		return readChats(db().rawQuery("SELECT " + CHAT_COLUMNS + " FROM im_chat h WHERE h.userid = ? AND "
				+ RECORD_FILTER + " ORDER BY chattime DESC LIMIT ? OFFSET ?",
				args(userid, "%" + key + "%", "%" + key + "%", limit, offset)));
	}

	/**
	 * Returns 0 when the conversation does not exist.
	 */
	public int getChatNewMessageCount(int userid, String chatid) {
		return queryInt(db(), "SELECT newcount FROM im_chat WHERE userid = ? AND chatid = ?", args(userid, chatid));
	}

	/** 所有会话的未读数之和 */
	public int getUnreadCount(int userid) {
		// Sums only rows that are not deleted; queryInt turns an empty sum into 0.
		return queryInt(db(), "SELECT SUM(newcount) FROM im_chat WHERE userid = ? AND deleted = 0", args(userid));
	}

	/** 服务号会话（group_type 5）的未读数之和，显示在服务号汇总行上 */
	public int getPlatformNewsCount(int userid) {
		return queryInt(db(), "SELECT SUM(newcount) FROM im_chat WHERE userid = ? AND group_type = 5 AND deleted = 0",
				args(userid));
	}

	public void updateChatSubject(String subject, int chattime, String chatid, int userid) {
		ContentValues v = new ContentValues();
		v.put("subject", subject);
		// A chattime of 0 leaves the stored time alone, which is how the group-event callers
		// rename a conversation without moving it in the time-ordered list.
		if (chattime != 0) {
			v.put("chattime", chattime);
		}
		db().update(DatabaseHelper.TABLE_CHAT, v, "userid = ? AND chatid = ?", args(userid, chatid));
	}

	/** 通知会话（1025）的服务号类型和发件人 */
	public void updateChatKind(int userid, String chatid, int grouptype, int creatorid) {
		ContentValues v = new ContentValues();
		v.put("group_type", grouptype);
		v.put("creatorid", creatorid);
		db().update(DatabaseHelper.TABLE_CHAT, v, "userid = ? AND chatid = ?", args(userid, chatid));
	}

	public void setTop(int userid, String chatid, int top) {
		ContentValues v = new ContentValues();
		v.put("is_top", top);
		db().update(DatabaseHelper.TABLE_CHAT, v, "userid = ? AND chatid = ?", args(userid, chatid));
	}

	/** 删除会话及其消息；群组会话的行只标为删除，群名留着，下一条群消息（updateSummary）让它以群名回来 */
	public void deleteChat(int userid, String chatid) {
		SQLiteDatabase db = db();
		// Messages are deleted first, because they are found through the conversation rows that
		// the next steps hide or remove.
		db.delete(DatabaseHelper.TABLE_CONTENT, "ownerid IN (SELECT _id FROM im_chat WHERE userid = ? AND chatid = ?)",
				args(userid, chatid));
		// Group rows (chattype 1) stay with deleted = 1 and an unread count of zero, so they drop
		// out of loadChats and getUnreadCount; rows of other types are removed outright.
		db.execSQL("UPDATE im_chat SET deleted = 1, newcount = 0 WHERE userid = ? AND chatid = ? AND chattype = 1", args(userid, chatid));
		db.delete(DatabaseHelper.TABLE_CHAT, "userid = ? AND chatid = ? AND chattype <> 1", args(userid, chatid));
		notifyChange("delete/" + chatid);
	}

	public void deleteAllChat(int userid) {
		SQLiteDatabase db = db();
		// Unlike deleteChat, this removes group rows too, so a later group message recreates the
		// row with whatever subject its caller supplies.
		db.delete(DatabaseHelper.TABLE_CONTENT, "ownerid IN (SELECT _id FROM im_chat WHERE userid = ?)", args(userid));
		db.delete(DatabaseHelper.TABLE_CHAT, "userid = ?", args(userid));
		notifyChange("clear");
	}

	// ---------------------------------------------------------------- 消息

	private static ChatContentModel readContent(Cursor c) {
		ChatContentModel m = new ChatContentModel();
		m.setId(c.getLong(0));
		m.setOwnerid(c.getLong(1));
		m.setChatid(c.getString(2));
		m.setUserid(c.getInt(3));
		m.setContent(c.getString(4));
		m.setContenttype(c.getInt(5));
		m.setFromToFlag(c.getInt(6));
		m.setChattime(c.getInt(7));
		m.setReadflag(c.getInt(8));
		m.setReadtime(c.getInt(9));
		m.setSendflag(c.getInt(10));
		m.setMsgId(c.getLong(11));
		m.setAttachment(c.getString(12));
		m.setAttachmentName(c.getString(13));
		m.setAttachmentSize(c.getLong(14));
		m.setAttachmentUrl(c.getString(15));
		return m;
	}

	private ArrayList<ChatContentModel> queryContents(String where, String[] args) {
		Cursor c = db().rawQuery("SELECT " + CONTENT_COLUMNS + " FROM ecloud_chat_content c JOIN im_chat h "
				+ "ON c.ownerid = h._id WHERE " + where + " ORDER BY c.chattime, c._id", args);
		ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
		try {
			while (c.moveToNext()) {
				list.add(readContent(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 会话的全部消息，按时间先后 */
	public ArrayList<ChatContentModel> loadChatContents(int userid, String chatid) {
		return queryContents("h.userid = ? AND h.chatid = ?", args(userid, chatid));
	}

	/** 会话中收到而未读的消息 */
	public ArrayList<ChatContentModel> loadUnreadContents(int userid, String chatid) {
		return queryContents("h.userid = ? AND h.chatid = ? AND c.fromToFlag = ? AND c.readflag = 0",
				args(userid, chatid, ChatContentModel.FROM));
	}

	private void updateSummary(SQLiteDatabase db, long chatRow, ChatContentModel content, boolean unread) {
		// The unread bump is done in SQL (newcount + 1), so the old value never has to be read
		// first.
		db.execSQL("UPDATE im_chat SET content = ?, contenttype = ?, chattime = ?, deleted = 0"
				+ (unread ? ", newcount = newcount + 1" : "") + " WHERE _id = ?",
				new Object[] {content.getContent(), content.getContenttype(), content.getChattime(), chatRow});
	}

	private long insertContent(SQLiteDatabase db, long chatRow, ChatContentModel m) {
		ContentValues v = new ContentValues();
		v.put("ownerid", chatRow);
		v.put("userid", m.getUserid());
		v.put("content", m.getContent());
		v.put("contenttype", m.getContenttype());
		v.put("fromToFlag", m.getFromToFlag());
		v.put("chattime", m.getChattime());
		v.put("readflag", m.getReadflag());
		v.put("sendflag", m.getSendflag());
		v.put("msg_id", m.getMsgId());
		v.put("attachment", m.getAttachment());
		v.put("attachment_name", m.getAttachmentName());
		v.put("attachment_size", m.getAttachmentSize());
		v.put("attachment_url", m.getAttachmentUrl());
		return db.insert(DatabaseHelper.TABLE_CONTENT, null, v);
	}

	/**
	 * 保存收到的消息：会话不存在时新建，未读数加一，文件消息同时记入文件表。
	 * 同一消息号已保存过（服务器重发未确认的消息，或登录时重发、已并入别的会话的通知）时不再保存，返回 -1。
	 */
	public synchronized long saveReceived(int userid, int chattype, String subject, ChatContentModel m) {
		SQLiteDatabase db = db();
		// Runs before the conversation is looked up or created, so a duplicate message leaves no
		// new empty conversation behind.
		if (queryInt(db, "SELECT COUNT(*) FROM ecloud_chat_content WHERE msg_id = ? AND ownerid IN "
				+ "(SELECT _id FROM im_chat WHERE userid = ?)", args(m.getMsgId(), userid)) > 0) {
			return -1;
		}
		// Conversation creation runs outside the transaction below, so the conversation remains if
		// that transaction rolls back.
		long chatRow = getOrCreateChat(userid, m.getChatid(), chattype, subject);
		db.beginTransaction();
		try {
			// The model is changed in place: the caller's object comes back marked as received and
			// unread, with its new row id.
			m.setFromToFlag(ChatContentModel.FROM);
			m.setReadflag(0);
			long id = insertContent(db, chatRow, m);
			updateSummary(db, chatRow, m, true);
			if (m.getContenttype() == ChatContentModel.TYPE_FILE) {
				ContentValues v = new ContentValues();
				v.put("userid", userid);
				v.put("chatid", m.getChatid());
				v.put("msg_id", m.getMsgId());
				v.put("name", m.getAttachmentName());
				v.put("size", m.getAttachmentSize());
				v.put("url", m.getAttachmentUrl());
				// The path column gets FileHelper.ecloud_root plus the attachment name, with no
				// separator added here.
				v.put("path", FileHelper.ecloud_root + m.getAttachmentName());
				v.put("sendtime", m.getChattime());
				db.insert(DatabaseHelper.TABLE_FILE, null, v);
			}
			// The message, summary and file row commit together; an exception rolls all three back
			// in endTransaction.
			db.setTransactionSuccessful();
			m.setId(id);
			return id;
		} finally {
			db.endTransaction();
		}
	}

	/** 保存自己发出的消息（发送中），返回行号，作为发送包的序号 */
	public synchronized long saveSending(int userid, int chattype, String subject, ChatContentModel m) {
		SQLiteDatabase db = db();
		long chatRow = getOrCreateChat(userid, m.getChatid(), chattype, subject);
		m.setFromToFlag(ChatContentModel.TO);
		m.setReadflag(1);
		m.setSendflag(ChatContentModel.SEND_SENDING);
		// No transaction is used here. The returned row id is what SendAck echoes as its sequence,
		// and updateSendResult and updateSubjectByContent use it to find this row.
		long id = insertContent(db, chatRow, m);
		updateSummary(db, chatRow, m, false);
		m.setId(id);
		return id;
	}

	/** 发送结果：成功时记下服务器的消息号和时间 */
	public void updateSendResult(long contentId, boolean ok, long msgId, int time) {
		ContentValues v = new ContentValues();
		v.put("sendflag", ok ? ChatContentModel.SEND_OK : ChatContentModel.SEND_FAIL);
		// On failure only sendflag changes; on success the server's message id and time replace
		// the local ones, so later read receipts can match by msg_id.
		if (ok) {
			v.put("msg_id", msgId);
			v.put("chattime", time);
		}
		db().update(DatabaseHelper.TABLE_CONTENT, v, "_id = ?", args(contentId));
	}

	/** 消息所在的单聊还以对方 id 为标题时改为 name，并记下这个用户名 */
	public void updateSubjectByContent(int userid, long contentId, String name) {
		Cursor c = db().rawQuery("SELECT h.chatid FROM im_chat h JOIN ecloud_chat_content c ON c.ownerid = h._id "
				+ "WHERE c._id = ? AND h.userid = ? AND h.chattype = 0 AND h.subject = h.chatid", args(contentId, userid));
		try {
			// Only a one-to-one chat (chattype 0) still titled with its own chatid qualifies, and
			// that chatid is parsed as the peer's numeric user id; an empty name changes nothing.
			if (!c.moveToFirst() || name.length() == 0) {
				return;
			}
			OrganizationDAO.getInstance().saveUser(Integer.parseInt(c.getString(0)), name, null);
			updateChatSubject(name, 0, c.getString(0), userid);
		} finally {
			c.close();
		}
	}

	/** 对方已读自己发出的消息 */
	public void updateReceipt(int userid, long msgId, int readtime) {
		// Only the user's own sent messages (TO) are marked, so a received message with the same
		// id is untouched.
		db().execSQL("UPDATE ecloud_chat_content SET readflag = 1, readtime = ? WHERE msg_id = ? AND fromToFlag = ? "
				+ "AND ownerid IN (SELECT _id FROM im_chat WHERE userid = ?)",
				new Object[] {readtime, msgId, ChatContentModel.TO, userid});
	}

	/** 把会话中 until 之前（含）收到的消息标为已读，重算未读数并通知观察者；until 为 0 时全部 */
	public synchronized void markChatRead(int userid, String chatid, int until) {
		SQLiteDatabase db = db();
		int now = (int) (System.currentTimeMillis() / 1000);
		String owner = "ownerid IN (SELECT _id FROM im_chat WHERE userid = ? AND chatid = ?)";
		// An until of 0 marks every unread received message; otherwise, with unread times 100, 200
		// and 300 and until 200, only the first two are marked.
		db.execSQL("UPDATE ecloud_chat_content SET readflag = 1, readtime = ? WHERE " + owner
				+ " AND fromToFlag = ? AND readflag = 0 AND (? = 0 OR chattime <= ?)",
				new Object[] {now, userid, chatid, ChatContentModel.FROM, until, until});
		// newcount is recounted from the rows instead of being decremented, so it matches the
		// messages even after partial marking; in the example above it becomes 1.
		db.execSQL("UPDATE im_chat SET newcount = (SELECT COUNT(*) FROM ecloud_chat_content WHERE ownerid = im_chat._id "
				+ "AND fromToFlag = ? AND readflag = 0) WHERE userid = ? AND chatid = ?",
				new Object[] {ChatContentModel.FROM, userid, chatid});
		notifyChange("read/" + chatid);
	}

	/** 各会话最后一条收到的已读消息的时间，用于多端同步（0186） */
	public ArrayList<ChatSysModel> loadChatSysModels(int userid) {
		// Returns one row per conversation that has at least one received message marked read,
		// carrying the newest such time, with the newest conversations first; conversations with
		// none are left out.
		Cursor c = db().rawQuery("SELECT h.chatid, h.chattype, MAX(c.chattime) FROM im_chat h JOIN ecloud_chat_content c "
				+ "ON c.ownerid = h._id WHERE h.userid = ? AND c.fromToFlag = ? AND c.readflag = 1 "
				+ "GROUP BY h._id ORDER BY MAX(c.chattime) DESC", args(userid, ChatContentModel.FROM));
		ArrayList<ChatSysModel> list = new ArrayList<ChatSysModel>();
		try {
			while (c.moveToNext()) {
				list.add(new ChatSysModel(c.getString(0), c.getInt(1), c.getInt(2)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 邮件会话（类型 7）并入与发件人（creatorid）的单聊：消息移过去，邮件会话删除。
	 * 没有这个会话或不知道发件人时返回 false。
	 */
	public synchronized boolean migrateYHWY(int userid, String chatid) {
		ChatModel mail = getChatModel(chatid, userid);
		if (mail == null || mail.getChattype() != 7 || mail.getCreatorid() == 0) {
			return false;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Runs inside the transaction; a newly created target takes the mail conversation's
			// subject and type 0.
			long target = getOrCreateChat(userid, String.valueOf(mail.getCreatorid()), 0, mail.getSubject());
			// Messages move first. The target's unread count then adds the mail's, and its preview
			// switches to the mail's only if the mail is newer: a target at 500 and a mail at 400
			// keep the target's text and time 500. SQLite evaluates each SET expression on the old
			// row, so the CASE tests see the target's original chattime.
			db.execSQL("UPDATE ecloud_chat_content SET ownerid = ? WHERE ownerid = ?", new Object[] {target, mail.getId()});
			// 行上保留较新的一条：原有消息更新时不改内容
			db.execSQL("UPDATE im_chat SET newcount = newcount + ?, content = CASE WHEN chattime >= ? THEN content ELSE ? END, "
					+ "contenttype = CASE WHEN chattime >= ? THEN contenttype ELSE ? END, chattime = MAX(chattime, ?) WHERE _id = ?",
					new Object[] {mail.getUnReadCount(), mail.getChattime(), mail.getContent(), mail.getChattime(),
					mail.getContenttype(), mail.getChattime(), target});
			// The mail row is deleted last; its messages already point to the target, so none are
			// left behind.
			db.delete(DatabaseHelper.TABLE_CHAT, "_id = ?", args(mail.getId()));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/** 标记与某人单聊中收到的消息已阅（yhby_read_tag） */
	public void updateYhbyStatus(int userid, String chatid) {
		db().execSQL("UPDATE ecloud_chat_content SET yhby_read_tag = 1 WHERE fromToFlag = ? AND ownerid IN "
				+ "(SELECT _id FROM im_chat WHERE userid = ? AND chatid = ?)", new Object[] {ChatContentModel.FROM, userid, chatid});
	}

	// ---------------------------------------------------------------- 成员

	/** 用新的成员列表替换会话成员 */
	public void saveChatMembers(String chatid, List<ChatMemberModel> members) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so an exception rolls back to the
			// old list; an empty list leaves the group with no members.
			db.delete(DatabaseHelper.TABLE_MEMBER, "chatid = ?", args(chatid));
			for (ChatMemberModel m : members) {
				ContentValues v = new ContentValues();
				v.put("chatid", chatid);
				v.put("userid", m.getUserid());
				v.put("username", m.getUsername());
				db.insert(DatabaseHelper.TABLE_MEMBER, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
		ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
		loadFGroupMember(chatid, list);
		return list;
	}

	/** 固定群的成员，加到 list 末尾 */
	public void loadFGroupMember(String chatid, ArrayList<ChatMemberModel> list) {
		// The LEFT JOIN keeps members that have no im_user row, and rows come back in insertion
		// order, which is the order saveChatMembers received them.
		Cursor c = db().rawQuery("SELECT m.userid, m.username, u.sex FROM im_chat_member m LEFT JOIN im_user u "
				+ "ON u.user_id = m.userid WHERE m.chatid = ? ORDER BY m._id", args(chatid));
		try {
			while (c.moveToNext()) {
				ChatMemberModel m = new ChatMemberModel();
				m.setUserid(c.getInt(0));
				m.setUsername(c.getString(1));
				m.setSex(c.getInt(2));
				list.add(m);
			}
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- 文件

	public List<ChatFileModel> loadChatFile(int userid) {
		Cursor c = db().rawQuery("SELECT _id, chatid, msg_id, name, size, url, path, sendtime, download FROM im_chat_file "
				+ "WHERE userid = ? ORDER BY sendtime DESC", args(userid));
		List<ChatFileModel> list = new ArrayList<ChatFileModel>();
		try {
			while (c.moveToNext()) {
				ChatFileModel m = new ChatFileModel();
				m.setId(c.getInt(0));
				m.setUserid(userid);
				m.setChatid(c.getString(1));
				m.setMessageid(c.getLong(2));
				m.setFileName(c.getString(3));
				m.setFileSize(c.getLong(4));
				m.setFileUrl(c.getString(5));
				m.setFilePath(c.getString(6));
				m.setSenderTime(c.getInt(7));
				// Only the value 1 counts as downloaded.
				m.setDownload(c.getInt(8) == 1);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteChatFile(int id) {
		db().delete(DatabaseHelper.TABLE_FILE, "_id = ?", args(id));
	}

	public void updateChatFile(ChatFileModel m) {
		ContentValues v = new ContentValues();
		v.put("path", m.getFilePath());
		v.put("download", m.isDownload() ? 1 : 0);
		db().update(DatabaseHelper.TABLE_FILE, v, "_id = ?", args(m.getId()));
	}

	/** 附件下载后记下本地路径和状态（ChatContentModel.ATTACHMENT_DOWNLOADED） */
	public void updateAttachmentByUrl(String url, String path, int sendflag) {
		ContentValues v = new ContentValues();
		v.put("attachment", path);
		v.put("sendflag", sendflag);
		// Updates every message row with this URL, so the same file received in several messages
		// is marked in all of them.
		db().update(DatabaseHelper.TABLE_CONTENT, v, "attachment_url = ?", args(url));
	}

	// ---------------------------------------------------------------- 广播

	public int getNewBroadcastCount(int userid) {
		return queryInt(db(), "SELECT COUNT(*) FROM im_broadcast WHERE recverid = ? AND read_flag = 0", args(userid));
	}

	/** 按时间倒序取第 page 页（从 0 起，每页 pageSize 条）加到 list */
	public void loadBroadcasts(int userid, int pageSize, int page, ArrayList<Broadcast> list) {
		Cursor c = db().rawQuery("SELECT _id, sender, title, content, sendtime, read_flag FROM im_broadcast "
				+ "WHERE recverid = ? ORDER BY sendtime DESC LIMIT ? OFFSET ?", args(userid, pageSize, page * pageSize));
		try {
			while (c.moveToNext()) {
				Broadcast b = new Broadcast();
				b.Id = c.getLong(0);
				b.SendUser = c.getString(1);
				b.RecverId = userid;
				b.Title = c.getString(2);
				b.Content = c.getString(3);
				b.SendTime = c.getInt(4);
				b.ReadFlag = c.getInt(5);
				list.add(b);
			}
		} finally {
			c.close();
		}
	}

	/** 保存收到的广播（1027）并通知观察者；同一条已保存过（登录时重发）时返回 false */
	public boolean saveBroadcast(int userid, String sender, String title, String content, int sendtime) {
		SQLiteDatabase db = db();
		// A broadcast counts as already saved when its recipient, sender, title and send time all
		// match; the content is not compared.
		if (queryInt(db, "SELECT COUNT(*) FROM im_broadcast WHERE recverid = ? AND sender = ? AND title = ? AND sendtime = ?",
				args(userid, sender, title, sendtime)) > 0) {
			return false;
		}
		ContentValues v = new ContentValues();
		v.put("sender", sender);
		v.put("recverid", userid);
		v.put("title", title);
		v.put("content", content);
		v.put("sendtime", sendtime);
		db.insert(DatabaseHelper.TABLE_BROADCAST, null, v);
		// A null path notifies the bare Chat.CONTENT_URI, which observers registered on that URI
		// receive.
		notifyChange(null);
		return true;
	}

	/** 把用户的广播全部标为已读（打开广播列表时） */
	public void markBroadcastsRead(int userid) {
		ContentValues v = new ContentValues();
		v.put("read_flag", 1);
		db().update(DatabaseHelper.TABLE_BROADCAST, v, "recverid = ? AND read_flag = 0", args(userid));
		notifyChange(null);
	}

	public void deleteBroadcasts(int userid) {
		db().delete(DatabaseHelper.TABLE_BROADCAST, "recverid = ?", args(userid));
		notifyChange(null);
	}
}
