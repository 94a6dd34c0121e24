/*
 * Encodes command 211, placing a company id, a user id and a timestamp after the common header in
 * a fixed 19-byte layout.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0211 extends OutgoingMessage {

	private int companyID;
	private int userID;
	private int cTerminal;
	private int timeStamp;

	public Out0211(int companyID, int userID, int cTerminal,int timeStamp) {
		this.functionNo = 211;
		this.userID = userID;
		this.timeStamp = timeStamp;
		this.cTerminal = cTerminal;
		this.companyID = companyID;
	}

	@Override
	public byte[] encode() {
		int pos = 0;

    	// 长度2，命令字2，流水号4，公司ID4，用户ID4，终端类型1，时间4
        length = 2+2+4+4+4+1+4;
        // 8 header bytes + 4 for the company id + 4 for the user id + 1 for the terminal + 4 for
        // the time = 19.
        content = new byte[length];
		byte[] beanByte = new byte[4];
		
        intToBytes2(length, beanByte);
        System.arraycopy(beanByte, 0, content, pos, 2);
        pos += 2;
		
		intToBytes2(functionNo, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 2);
		pos += 2;
		
		intToBytes4(transactionId, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		intToBytes4(companyID, beanByte);//公司ID
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		intToBytes4(userID, beanByte);//用户id
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		
		// The terminal byte is always written as 1.
		content[pos] = (byte)1;//终端类型
		pos += 1;
		
		// The timestamp comes from the constructor, whereas Out0190 reads the clock inside
		// encode().
		intToBytes4(timeStamp, beanByte);//时间
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		 
		return content;
	}
}
