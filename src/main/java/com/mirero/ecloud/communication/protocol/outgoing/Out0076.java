package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 确认接收信息的外发类
 * 
 * 
 */
public final class Out0076 extends OutgoingMessage
{

	private final long msgid;
	private final int recverid;
	private final int senderid;
    /**
     * 构造确认信息数据包
     * 
     * @param senderid 发送者ID
     * @param recverid 接收者ID
     * @param msgid 信息ID
     */
	public Out0076( int senderid,int recverid, long msgid)
    {
		// Takes the same ids as the 73 acknowledgement but has no read time or message type. The
		// command number is 76.
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		this.functionNo = 76;

    }

    @Override
    public byte[] encode()
    {
    	// The buffer is sized to 24 bytes. The header is a 2-byte length, 2-byte command and
    	// 4-byte transaction id, followed by sender and receiver ids and the 8-byte message id.
    	int pos = 0;
		// 最终长度
		this.length = 24;
		this.content = new byte[this.length];
		
		/*
         * 长度，命令字，流水号，用户Id,
         */
		byte[] lengthByte = new byte[4];
		// intToBytes2 fills a 4-byte scratch array, and only its first 2 bytes are copied.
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
		
		byte[] sender = new byte[4];
		intToBytes4(senderid, sender);
		System.arraycopy(sender, 0, this.content, pos, 4);
		pos = pos + 4;
		
		byte[] recver = new byte[4];
		intToBytes4(recverid, recver);
		System.arraycopy(recver, 0, this.content, pos, 4);
		pos = pos + 4;
		
		byte[] messageid = ByteBufferUtils.longToBytes8(msgid);
		System.arraycopy(messageid, 0, this.content, pos, 8);
		pos = pos + 8;
		
		return this.content;
    }

}
