/*
 * Mutable holder for one chat message row, filled by the database layer and by the senders in
 * IMManager. The int constants give the allowed values of contenttype, fromToFlag and sendflag;
 * sendflag is read one way for sent messages and another for received attachments. String fields
 * start as empty rather than null, except chatid. fileModel links a message back to a file
 * assistant entry when the message was built from one.
 */
package com.mirero.ecloud.model;

/**
 * 一条聊天消息（ecloud_chat_content 表的一行）。ownerid 是所属会话在 im_chat 表中的行号。
 */
public class ChatContentModel {

	/** contenttype：文本、图片、文件 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_FILE = 2;

	/** fromToFlag：收到的 / 发出的 */
	public static final int FROM = 0;
	public static final int TO = 1;

	/** sendflag：发出的消息发送中 / 成功 / 失败；收到的附件 2 表示已下载 */
	public static final int SEND_SENDING = 0;
	public static final int SEND_OK = 1;
	public static final int SEND_FAIL = -1;
	public static final int ATTACHMENT_DOWNLOADED = 2;

	/**
	 * Database row id; IMManager sends it, cast to int, as the protocol sequence number.
	 */
	private long id;
	private long ownerid;
	private String chatid;
	private int userid;
	private String content = "";
	private int contenttype;
	private int fromToFlag;
	/**
	 * Time as int seconds; IMManager fills it from currentTimeMillis divided by 1000.
	 */
	private int chattime;
	private int readflag;
	private int readtime;
	private int sendflag;
	/**
	 * The message id that IMManager puts into read receipts (0073).
	 */
	private long msgId;
	private String attachment = "";
	private String attachmentName = "";
	private long attachmentSize;
	private String attachmentUrl = "";
	/**
	 * Set only by ChatFileModel.toChatContentModel, so a download started from a message can find
	 * its file entry again.
	 */
	private ChatFileModel fileModel;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public long getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public ChatFileModel getFileModel() {
		return fileModel;
	}

	public void setFileModel(ChatFileModel fileModel) {
		this.fileModel = fileModel;
	}
}
