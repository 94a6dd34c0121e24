/*
 * Mutable holder for one file assistant entry. toChatContentModel copies its file fields into a
 * new file-type ChatContentModel and keeps a reference back to this object, so code that handles
 * only messages, such as the downloader, can report back to the entry. select and expireFlag are
 * never copied.
 */
package com.mirero.ecloud.model;

/**
 * 文件助手中的一个文件（im_chat_file 表的一行）。select 和 expireFlag 只在界面上使用。
 */
public class ChatFileModel {

	private int id;
	private int userid;
	private String chatid;
	private long messageid;
	private String fileName = "";
	private long fileSize;
	private String fileUrl = "";
	private String filePath = "";
	private int senderTime;
	/**
	 * Whether the file has been downloaded; not copied into the message model.
	 */
	private boolean download;
	private boolean select;
	private int expireFlag;

	/** 供下载器使用的消息对象，下载完成后通过 getFileModel() 找回本对象 */
	public ChatContentModel toChatContentModel() {
		ChatContentModel model = new ChatContentModel();
		model.setChatid(chatid);
		// messageid maps to msgId, senderTime to chattime, and filePath to attachment. id, userid
		// and download are not copied, so the message's id stays 0.
		model.setMsgId(messageid);
		model.setContenttype(ChatContentModel.TYPE_FILE);
		model.setChattime(senderTime);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		model.setAttachmentUrl(fileUrl);
		// A reference back to this entry, so the two objects point at each other.
		model.setFileModel(this);
		return model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getMessageid() {
		return messageid;
	}

	public void setMessageid(long messageid) {
		this.messageid = messageid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(int senderTime) {
		this.senderTime = senderTime;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getExpireFlag() {
		return expireFlag;
	}

	public void setExpireFlag(int expireFlag) {
		this.expireFlag = expireFlag;
	}
}
