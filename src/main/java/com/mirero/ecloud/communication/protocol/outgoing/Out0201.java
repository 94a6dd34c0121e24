/*
 * Encodes command 201 with a company id, a user id and a timestamp in a fixed 21-byte layout.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0201 extends OutgoingMessage {

	private int companyID;
	private int userID;
	private int timeStamp;

	public Out0201(int companyID, int userID,int timeStamp) {
		this.functionNo = 201;
		this.userID = userID;
		this.timeStamp = timeStamp;
		this.companyID = companyID;
	}

	@Override
	public byte[] encode() {
		int pos = 0;
		// 2 for length + 2 for command + 1 zero byte + 4 for the constant 1 + 4 each for company
		// id, user id and timestamp = 21.
		length = 2+2+1+4+4+4+4;
		content = new byte[length];
		byte[] beanByte = new byte[4];
		intToBytes2(length, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 2);
		pos += 2;
		
		intToBytes2(functionNo, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 2);
		pos += 2;
		// This byte is skipped and stays zero; unlike the other messages, the transactionId field
		// is not written here.
		pos += 1;
		
		// A constant 1 fills this 4-byte field.
		intToBytes4(1, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		intToBytes4(companyID, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		intToBytes4(userID, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		intToBytes4(timeStamp, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 4);

		return content;

	}
}
