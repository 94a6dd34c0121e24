/*
 * Mutable holder for one conversation row, used by the conversation list, the search results and
 * IMManager. chatid is the conversation key: in IMManager, group ids start with g and single chats
 * use the other user's numeric id. String fields start as empty, except chatid.
 */
package com.mirero.ecloud.model;

/**
 * 会话列表中的一个会话（im_chat 表的一行）。chattype：0 单聊，1 群聊，2 固定群，7 邮件，8 广播。
 */
public class ChatModel {

	private long id;
	private String chatid;
	private int chattype;
	/**
	 * Defaults to -1, unlike the other int fields, which start at 0.
	 */
	private int grouptype = -1;
	private String subject = "";
	private String content = "";
	private int contenttype;
	/**
	 * Int seconds; the search adapter formats it with ConversationAdapter.formatTime.
	 */
	private int chattime;
	private int creatorid;
	private int unReadCount;
	private int isTop;
	private int createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
}
