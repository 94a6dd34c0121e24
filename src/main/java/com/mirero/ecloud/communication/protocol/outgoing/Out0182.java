/*
 * Requests live status for a list of users with command 182. After the header, the body holds the
 * company id, a constant byte 1, the requesting user id, a one-byte pull type, a two-byte count,
 * and then each id as 4 bytes, so the size grows with the list.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.util.Arrays;

/**
 * 
 * 获得用户的实时状态类外发类
 * 
 */
public class Out0182 extends OutgoingMessage {

	private int companyID;
	private int pullType;
	private int[] idList;
	private int userID;
	public Out0182(int companyID, int userID,int pullType,int[] idList) {
		System.out.println("userStatus==============>>>>>>>>>Out0182 userID:"+userID+" pullType:"+pullType+" idList"+Arrays.toString(idList));
		this.functionNo = 182;
		this.companyID = companyID;
		this.userID = userID;
		this.pullType = pullType;
		this.idList = idList;
	}

	@Override
	public byte[] encode() {
		int pos = 0;

    	// 长度2，命令字2，流水号4，公司ID4，标志1，用户ID4，类型1，数量2，每个ID4
        length = 2+2+4+4+1+4+1+2+idList.length*4;
        // For example, three ids give 20 + 3*4 = 32 bytes. A null idList fails here with
        // NullPointerException.
        content = new byte[length];
		// One 4-byte scratch array is reused for every field; for the 2-byte fields only its first
		// two bytes are copied.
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
		
		content[pos] = (byte)1;
		pos++;
		
		intToBytes4(userID, beanByte);//用户id
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		// pullType is cast to a byte, which keeps only its low 8 bits.
		content[pos] = (byte)pullType;
		pos++;
		
		intToBytes2(idList.length, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 2);
		pos += 2;
		for (int i = 0; i < idList.length; i++) {
			intToBytes4(idList[i], beanByte);
			System.arraycopy(beanByte, 0, content, pos, 4);
			pos += 4;
		}
		return content;
	}
}
