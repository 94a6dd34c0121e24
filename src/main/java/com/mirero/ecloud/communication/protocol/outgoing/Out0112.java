/*
 * Encodes a group rename: the header, the 20-byte group id, the user id, then the new name's UTF-8
 * length and bytes, written in that order with pos advanced past each field.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.Charset;

/**
 * 修改群组名称的外发类：包头，20 字节群组 id（末尾补 0），4 字节用户 id，
 * 2 字节长度 + UTF-8 的新名称。服务器以 1113 群组事件应答。
 */
public final class Out0112 extends OutgoingMessage {

	private final String groupId;
	private final int userId;
	private final String subject;

	public Out0112(int userId, String groupId, String subject) {
		this.functionNo = 112;
		this.userId = userId;
		this.groupId = groupId;
		this.subject = subject;
	}

	@Override
	public byte[] encode() {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] title = subject.getBytes(utf8);
		// Example: a three-character Chinese name is 9 UTF-8 bytes, so the packet is 28 + 4 + 2 +
		// 9 = 43 bytes.
		int pos = putGroupId(groupId, startContent(2 + 2 + 4 + 20 + 4 + 2 + title.length));
		byte[] bean = new byte[4];
		intToBytes4(userId, bean);
		System.arraycopy(bean, 0, content, pos, 4);
		pos += 4;
		intToBytes2(title.length, bean);
		System.arraycopy(bean, 0, content, pos, 2);
		pos += 2;
		System.arraycopy(title, 0, content, pos, title.length);
		return content;
	}
}
