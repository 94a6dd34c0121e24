/*
 * Wraps a chat message as JSON and sends it as command 97, after the common 8-byte header of
 * length, command and transaction id. The top level of the body holds toUser, fromUser and
 * msgType, while sequence and text are nested in a content object. The body is encoded as UTF-8.
 * Unlike the fixed-layout messages, the length depends on the message text.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONObject;

/**
 * 发送信息的外发类
 * 
 * 
 */
public class Out0097 extends OutgoingMessage {

	// 信息ID
	private final int sequence;
	// 信息接收方ID
	private final int toUserId;
	// 信息内容
	private final String contentText;
	// 信息类型
	private final String msgType;
	/**
	 * Sent as the fromUser value; the recipient is sent as the numeric toUser.
	 */
	private final String usercode;
	

	/**
	 * 构造发送信息数据包
	 * 
	 * @param sequence
	 *            信息ID
	 */

	public Out0097(int sequence, String usercode,int toUserId, String contentText, String msgType) {

		// usercode is sent as fromUser and toUserId as toUser. sequence and text are nested under
		// content.
		this.sequence = sequence;
		this.functionNo = 97;
		this.usercode = usercode;
		this.toUserId = toUserId;
		this.contentText = contentText;
		this.msgType = msgType;
	}

	@Override
	public byte[] encode() {
		
		JSONObject json_all = new JSONObject();
		try {
			JSONObject json = new JSONObject();// 构造json对象

			json_all.put("toUser", toUserId);
			json_all.put("fromUser", usercode);
			json_all.put("msgType",msgType);
			json.put("sequence", sequence);
			json.put("text", contentText);
			json_all.put("content",json);
			
			
			// The size is taken after UTF-8 encoding, so multi-byte characters count by bytes; for
			// example, a 100-byte JSON string gives a length of 108.
			byte[] data = json_all.toString().getBytes("utf-8");// 转换为byte字节码
			// 最终长度
			this.length = 2 + 2 + 4 + data.length;
			this.content = new byte[this.length];
			int pos = 0;
			/*
			 * 长度，命令字，流水号, json字符串
			 */
			byte[] lengthByte = new byte[4];
			intToBytes2(this.length, lengthByte);
			System.arraycopy(lengthByte, 0, this.content, pos, 2);
			pos = pos + 2;

			byte[] commandByte = new byte[4];
			intToBytes2(functionNo, commandByte);
			System.arraycopy(commandByte, 0, this.content, pos, 2);
			pos = pos + 2;
			
			byte[] transactionIdByte = new byte[4];
			intToBytes4(transactionId, transactionIdByte);
			System.arraycopy(transactionIdByte, 0, this.content, pos, 4);
			pos = pos + 4;

			System.arraycopy(data, 0, this.content, pos, data.length);
			return this.content;
		} catch (Exception e) {
			// Any exception raised while building or encoding is printed, and encode() then
			// returns null, so callers receive null instead of an exception.
			e.printStackTrace();
		}
		return null;
	}
}
