package com.mirero.ecloud.communication.protocol;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 外发数据包的基类。包头：2 字节长度、2 字节命令字、4 字节流水号，均为大端序。
 * 流水号在构造时由基类按顺序分配。
 */
public abstract class OutgoingMessage {

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	/** 命令字 */
	protected int functionNo;
	/** 流水号 */
	protected int transactionId;
	/** 数据包总长度 */
	protected int length;
	/** 数据包内容 */
	protected byte[] content;

	protected OutgoingMessage() {
		this.transactionId = SEQ.incrementAndGet();
	}

	public abstract byte[] encode();

	public int getFunctionNo() {
		return functionNo;
	}

	public int getTransactionId() {
		return transactionId;
	}

	/** 低 16 位写入 bytes[0..1] */
	public static void intToBytes2(int value, byte[] bytes) {
		bytes[0] = (byte) (value >> 8);
		bytes[1] = (byte) value;
	}

	/** 32 位写入 bytes[0..3] */
	public static void intToBytes4(int value, byte[] bytes) {
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
	}
}
