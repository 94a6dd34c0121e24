/*
 * Encodes a group chat message. The JSON body is built first so that its byte length is known.
 * startContent then sizes the packet as 28 bytes of header and group id plus that length,
 * putGroupId writes the id, and the JSON bytes follow. The transaction id comes from the base
 * constructor, and functionNo is fixed at 98.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 发送群组信息的外发类（0097 的接收方只能是用户 id）：包头，20 字节群组 id（末尾补 0，同 0113），
 * 然后是与 0097 相同的 JSON（fromUser、msgType、content 中的 sequence 和 text）。
 * 服务器以 1097 应答，并以 1024（带群组 id）转给其他成员。
 */
public final class Out0098 extends OutgoingMessage {

	private final int sequence;
	private final String usercode;
	private final String groupId;
	private final String contentText;
	private final String msgType;

	public Out0098(int sequence, String usercode, String groupId, String contentText, String msgType) {
		this.functionNo = 98;
		this.sequence = sequence;
		this.usercode = usercode;
		this.groupId = groupId;
		this.contentText = contentText;
		this.msgType = msgType;
	}

	@Override
	public byte[] encode() {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] data;
		try {
			JSONObject json = new JSONObject();
			json.put("sequence", sequence);
			json.put("text", contentText);
			JSONObject all = new JSONObject();
			all.put("fromUser", usercode);
			all.put("msgType", msgType);
			all.put("content", json);
			data = all.toString().getBytes(utf8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Example: a 40-byte JSON body gives a 68-byte packet, with the JSON starting at offset
		// 28.
		int pos = putGroupId(groupId, startContent(2 + 2 + 4 + 20 + data.length));
		System.arraycopy(data, 0, content, pos, data.length);
		return content;
	}
}
