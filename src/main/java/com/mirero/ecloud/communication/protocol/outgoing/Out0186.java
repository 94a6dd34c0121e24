/*
 * Sends the user's conversation list with command 186, writing each conversation as a 25-byte
 * record of timestamp, type and id. At most cMaxCount (50) records are written. The length, the
 * count field and the loop all apply the same cap, so the three agree. The type byte is 1 when the
 * model's type is 0 and 2 otherwise, and it decides whether the id is packed as a number or as
 * text.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.service.aidl.ChatSysModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Out0186 extends OutgoingMessage {

	private int userID;
	private int cMaxCount = 50;
	private int cType;
	private int cTerminalType = 1;
	private ArrayList<ChatSysModel> chatSysModels;
	public Out0186(int userID, List<ChatSysModel> chatSysModels) {
		this.functionNo = 186;
		this.userID = userID;
		// The list is cast to ArrayList, so passing any other List implementation throws
		// ClassCastException.
		this.chatSysModels = (ArrayList<ChatSysModel>) chatSysModels;
		
	}

	@Override
	public byte[] encode() {
		int pos = 0;

    	// 长度2，命令字2，流水号4，用户ID4，终端类型1，数量2，每个会话25
		length = 2+2+4+4+1+2;
		if (chatSysModels.size()>cMaxCount) {
			// Example: 60 models give 15 + 50*25 = 1265 bytes, while 3 models give 15 + 75 = 90.
			length += cMaxCount*25;
		}else {
			length += chatSysModels.size()*25;
		}
        
        System.out.println("186content======================>>>>>>>>>>>>>>>length;"+length);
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
		
		intToBytes4(userID, beanByte);//用户id
		System.arraycopy(beanByte, 0, content, pos, 4);
		pos += 4;
		
		content[pos] = (byte)cTerminalType;
		pos++;
		
		// 只写入前cMaxCount个会话
		int wNum = Math.min(chatSysModels.size(), cMaxCount);
		intToBytes2(wNum, beanByte);
		System.arraycopy(beanByte, 0, content, pos, 2);
		pos += 2;
		
		for (int i = 0; i < chatSysModels.size() && i < cMaxCount; i++) {
			ChatSysModel model = chatSysModels.get(i);
			int dwTimestamp = model.getTimestamp();
			int chatType = model.getType();
			String chatid = model.getChatid();
			
			//时间
			intToBytes4(dwTimestamp, beanByte);
			System.arraycopy(beanByte, 0, content, pos, 4);
			pos += 4;
		
		  //会话类型与会话id
			if (chatType == 0) {
				// cType is a field used as per-record scratch, so after encode() it holds the last
				// record's type.
				cType = 1;
			}else {
				cType = 2;
			}
			content[pos] = (byte)cType;
			pos++;
			
			if(cType == 1) {
				// For type 1 the id string must parse as an integer, or Integer.valueOf throws
				// NumberFormatException. The 4-byte number sits at the start of a 20-byte slot
				// whose other 16 bytes stay zero.
				intToBytes4(Integer.valueOf(chatid), beanByte);
				System.arraycopy(beanByte, 0, content, pos, 4);
				pos += 20;
			}else {
				byte[] paddedGroupId = new byte[20];
				
				if (chatid.length()>0) {
					byte[] groupIdBytes = chatid.getBytes();
					// A group id longer than 20 bytes makes this copy throw
					// IndexOutOfBoundsException.
					System.arraycopy(groupIdBytes, 0, paddedGroupId, 0, groupIdBytes.length);
					System.arraycopy(paddedGroupId, 0, content, pos, 20);
				}
				// An empty id leaves its 20-byte slot zero; the slot is counted in length either way.
				pos += 20;
			}
		}
		System.out.println("186content======================>>>>>>>>>>>>>>>"+Arrays.toString(content));
		return content;
	}
}
