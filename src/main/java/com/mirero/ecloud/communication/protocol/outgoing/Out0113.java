/*
 * Encodes command 113, carrying a chat group id, a user id and an operation flag in a fixed
 * 36-byte layout. Before the header is written, the group id string is zero-padded into a 20-byte
 * slot.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0113 extends OutgoingMessage
{

	//聊天群ID
	private final String groupId;
	//自己id
	private final int userId;
	//操作类型
	private final int flag;

	public Out0113(int userId,String groupId,  int flag)
    {
		System.out.println("Out0113==========>>>userId:"+userId+" groupId:"+groupId +" flag:"+flag);
		this.userId = userId;
		this.flag = flag;
		this.groupId = groupId;
		this.functionNo = 113;
    }

    @Override
    public byte[] encode()
    {
    	byte[] groupIdBytes = groupId.getBytes();
    	byte[] paddedGroupId = new byte[20];
    	// getBytes() uses the platform default charset. A group id longer than 20 bytes makes this
    	// arraycopy throw IndexOutOfBoundsException, and a shorter one leaves trailing zeros in
    	// the slot.
    	System.arraycopy(groupIdBytes, 0, paddedGroupId, 0, groupIdBytes.length);
    	int pos = 0;
		// 最终长度
		this.length = 2+2+4+20+4+4;
		// 8 header bytes + 20 for the group id + 4 for the user id + 4 for the flag = 36.
		this.content = new byte[this.length];
		
		/*
         * 长度，命令字，流水号，聊天群ID，用户id，状态
         */
		byte[] lengthByte = new byte[4];
		intToBytes2(this.length, lengthByte);
		System.arraycopy(lengthByte, 0, this.content, pos,2);
		pos = pos + 2;
		
		byte[] commandByte = new byte[4];
		intToBytes2(functionNo, commandByte);
		System.arraycopy(commandByte, 0, this.content, pos,2);
		pos = pos + 2;
		
		byte[] transactionIdByte = new byte[4];
		intToBytes4(transactionId, transactionIdByte);
		System.arraycopy(transactionIdByte, 0, this.content, pos, 4);
		pos = pos + 4;
		
		System.arraycopy(paddedGroupId, 0, this.content, pos, 20);
		pos = pos + 20;
		
		
		byte[] userIdByte = new byte[4];
		intToBytes4(userId, userIdByte);
		System.arraycopy(userIdByte, 0, this.content, pos, 4);
		pos = pos + 4;
		
		byte[]flagByte = new byte[4];
		// The flag is written as a full 4-byte value, not as a single byte.
		intToBytes4(flag, flagByte);
		System.arraycopy(flagByte, 0, this.content, pos, 4);
		pos = pos + 4;
		
		return this.content;
    }

}
