/*
 * Base for outgoing packets. The constructor takes the next transaction id from a counter shared
 * by all subclasses. Each subclass's encode calls startContent, which allocates content and writes
 * the 8-byte header, then fills the body from the returned offset using putGroupId and the
 * big-endian helpers.
 */
package com.mirero.ecloud.communication.protocol;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 外发数据包的基类。包头：2 字节长度、2 字节命令字、4 字节流水号，均为大端序。
 * 流水号在构造时由基类按顺序分配。
 */
public abstract class OutgoingMessage {

	/**
	 * Shared by every subclass and thread. The first message gets 1, and incrementAndGet keeps ids
	 * distinct under concurrent construction until the int wraps.
	 */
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

	/** 建 length 字节的 content 并写入包头，返回包头之后的位置 */
	protected int startContent(int length) {
		// functionNo must already be set, which the subclass constructors do. Only the low 16 bits
		// of length and functionNo are written.
		this.length = length;
		content = new byte[length];
		byte[] bean = new byte[4];
		intToBytes2(length, bean);
		System.arraycopy(bean, 0, content, 0, 2);
		intToBytes2(functionNo, bean);
		System.arraycopy(bean, 0, content, 2, 2);
		intToBytes4(transactionId, bean);
		System.arraycopy(bean, 0, content, 4, 4);
		return PacketDecoder.HEADER_LEN;
	}

	/** 在 pos 写入 20 字节的群组 id（UTF-8，末尾补 0，过长截断），返回其后的位置 */
	protected int putGroupId(String groupId, int pos) {
		byte[] gid = groupId.getBytes(Charset.forName("UTF-8"));
		// Padding relies on the fresh array from startContent being all zeros. A 2-byte id such as
		// "g1" leaves 18 zero bytes, and an id longer than 20 bytes is cut to 20.
		System.arraycopy(gid, 0, content, pos, Math.min(gid.length, PacketDecoder.GID_LEN));
		return pos + PacketDecoder.GID_LEN;
	}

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
