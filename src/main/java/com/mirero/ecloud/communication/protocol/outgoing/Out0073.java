/*
 * Encodes a fixed 29-byte message, command 73, that reports a message as read by carrying sender,
 * receiver, message id, message type and read time. The constructor logs its arguments to standard
 * output and stores them. encode() lays the fields out in a fixed order after the common header of
 * length, command and transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 确认接收信息的外发类
 * 
 * 
 */
public final class Out0073 extends OutgoingMessage
{

    /* 要存储进数据包的数据
     * 定义数据包的长度 
     */
	//消息id
	private final long msgid;
	//自己id
	private final int recverid;
	//发送者的id
	private final int senderid;
	//查看时间
	private final int readtime;
	//消息的类型
	private final int msgType;

    /**
     * 构造确认信息数据包
     * 
     * @param senderid 发送者ID
     * @param recverid 接收者ID
     * @param msgid 信息ID
     * @param readtime 查看时间
     * @param msgType 信息类型
     */
	public Out0073(int  senderid,int recverid ,long msgid, int readtime,int msgType)
    {
	
		System.out.println("Out0073==========>>>senderid:"+senderid+" recverid:"+recverid +" msgid:"+msgid+" msgType:"+msgType);
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		this.readtime = readtime;
		this.msgType=msgType;
		this.functionNo = 73;

    }

    @Override
    public byte[] encode()
    {
    	int pos = 0;
		// 最终长度
		this.length = 2+2+4+4+4+8+1+4;
		// The length is the sum of the fixed field sizes: 8 header bytes, two 4-byte ids, the
		// 8-byte message id, one type byte and a 4-byte time, giving 29.
		this.content = new byte[this.length];
		
		/*
         * 长度，命令字，流水号，用户Id,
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
		
		byte[] sender = new byte[4];
		intToBytes4(senderid, sender);
		System.arraycopy(sender, 0, this.content, pos, 4);
		pos = pos + 4;
		
		byte[] recver = new byte[4];
		intToBytes4(recverid, recver);
		System.arraycopy(recver, 0, this.content, pos, 4);
		pos = pos + 4;
		
		// The message id is the only 8-byte field, so it is converted with ByteBufferUtils instead
		// of the inherited 2- and 4-byte helpers.
		byte[] messageid = ByteBufferUtils.longToBytes8(msgid);
		System.arraycopy(messageid, 0, this.content, pos, 8);
		pos = pos + 8;
		
		// The type is cast to a byte, so only its low 8 bits are sent.
		System.arraycopy(new byte[]{(byte) msgType}, 0, this.content, pos, 1);
		pos = pos + 1;
		
		byte[] readtimeByte = new byte[4];
		intToBytes4(readtime, readtimeByte);
		System.arraycopy(readtimeByte, 0, this.content, pos, 4);
		pos = pos + 4;
		
		// The returned array is the content field itself, not a copy.
		return this.content;
    }

}
