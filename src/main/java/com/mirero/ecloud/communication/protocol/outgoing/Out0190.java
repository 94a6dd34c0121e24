/*
 * Encodes command 190, which sets the user's own status, in a fixed 20-byte layout: header,
 * company id, user id, terminal type 1, status 0 and the current time.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 
 * 设置用户自己的状态及登录数据外发类
 * 
 */
public class Out0190 extends OutgoingMessage {

	private int companyID;
	private int userID;

	public Out0190(int companyID, int userID) {
		this.functionNo = 190;
		this.companyID = companyID;
		this.userID = userID;
	}

	@Override
	public byte[] encode() {
		int pos = 0;

    	// 长度2，命令字2，流水号4，公司ID4，用户ID4，终端类型1，状态1，时间4
        length = 2+2+4+4+4+1+1+4;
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
		
		
		content[pos] = (byte)1;//终端类型
		pos += 1;
		
		content[pos] = (byte)0;//设置状态
		pos += 1;
		
		// The time is read when encode() runs, as Unix seconds cast to int, so encoding the same
		// object twice stamps two different times.
		int time=(int) (System.currentTimeMillis()/1000);
		intToBytes4(time, beanByte);//设置时间
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		return content;
	}
}
