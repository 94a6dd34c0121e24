/*
 * Encodes a create-or-add group request. startContent sizes the whole packet from the title's
 * UTF-8 length and the member count, and putGroupId writes the id. The remaining fields are then
 * written in order through one 4-byte scratch array, with pos advanced past each field.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 建群或拉人入群的外发类：包头，20 字节群组 id（末尾补 0），4 字节用户 id，2 字节长度 + UTF-8 的群名称，
 * 2 字节人数 + 每人 4 字节用户 id。没有这个群组时服务器以自己和这些人建群，否则把这些人加入；
 * 服务器以 1113 成员变化告诉所有成员。
 */
public final class Out0111 extends OutgoingMessage {

	private final String groupId;
	private final int userId;
	private final String subject;
	private final List<Integer> members;

	public Out0111(int userId, String groupId, String subject, List<Integer> members) {
		this.functionNo = 111;
		this.userId = userId;
		this.groupId = groupId;
		this.subject = subject;
		this.members = members;
	}

	@Override
	public byte[] encode() {
		byte[] title = subject.getBytes(Charset.forName("UTF-8"));
		// Example: a 2-byte title and 3 members give 28 + 4 + 2 + 2 + 2 + 12 = 50 bytes.
		int pos = putGroupId(groupId, startContent(2 + 2 + 4 + 20 + 4 + 2 + title.length + 2 + 4 * members.size()));
		byte[] bean = new byte[4];
		intToBytes4(userId, bean);
		System.arraycopy(bean, 0, content, pos, 4);
		pos += 4;
		intToBytes2(title.length, bean);
		System.arraycopy(bean, 0, content, pos, 2);
		pos += 2;
		System.arraycopy(title, 0, content, pos, title.length);
		pos += title.length;
		// The member count goes out as 2 bytes, so only its low 16 bits are sent.
		intToBytes2(members.size(), bean);
		System.arraycopy(bean, 0, content, pos, 2);
		pos += 2;
		// Member ids are written in list order, and duplicates are sent as given.
		for (int id : members) {
			intToBytes4(id, bean);
			System.arraycopy(bean, 0, content, pos, 4);
			pos += 4;
		}
		return content;
	}
}
