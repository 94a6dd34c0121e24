/*
 * Static big-endian conversions between Java integers and byte arrays; the readers take an offset
 * and read 8, 4 or 2 bytes from it.
 */
package com.mirero.ecloud.communication.protocol;

/**
 * 大端序的整数与字节互转。
 */
public final class ByteBufferUtils {

	private ByteBufferUtils() {
	}

	public static byte[] longToBytes8(long value) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			// Fills from the last byte backwards, so 0x0102 becomes 00 00 00 00 00 00 01 02.
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}

	public static long bytes8ToLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// Masking with 0xff stops a negative byte such as 0xFF from sign-extending to -1 and
			// overwriting the bits already shifted in.
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	public static int bytes4ToInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static int bytes2ToInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
	}
}
