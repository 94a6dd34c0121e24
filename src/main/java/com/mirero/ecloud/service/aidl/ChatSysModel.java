/*
 * Immutable value for one conversation in the read-sync packet, built from loadChatSysModels rows:
 * the conversation id, its type and the time of the latest received message that has been read.
 */
package com.mirero.ecloud.service.aidl;

/**
 * 会话同步（0186）中的一项：会话 id、会话类型和已读到的时间。
 */
public class ChatSysModel {

	private final String chatid;
	private final int type;
	private final int timestamp;

	public ChatSysModel(String chatid, int type, int timestamp) {
		this.chatid = chatid;
		this.type = type;
		this.timestamp = timestamp;
	}

	public String getChatid() {
		return chatid;
	}

	public int getType() {
		return type;
	}

	public int getTimestamp() {
		return timestamp;
	}
}
