/*
 * Computes a 64-bit table-driven CRC that shifts right with a reflected polynomial; the 256-entry
 * table is filled once in the static block before any call.
 */
package com.sf.security;

public class CRC64 {

	private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
	private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
	private static long[] sCrcTable = new long[256];

	static {
		for (int i = 0; i < 256; ++i) {
			long part = i;
			for (int j = 0; j < 8; ++j) {
				long value = ((int) part & 1) != 0 ? POLY64REV : 0;
				part = (part >> 1) ^ value;
			}
			sCrcTable[i] = part;
		}
	}

	private CRC64() {
	}

//	 Calc Cyclic Redundancy Checks 
	public static long getValue(byte[] buffer) {
		long crc = INITIALCRC;
		for (int i = 0, len = buffer.length; i < len; ++i) {
			// Only the low byte of crc XOR the input byte indexes the table, so the sign extension
			// of a negative byte is masked off by b & 0xff.
			int b = ((int) crc ^ buffer[i]);
			if (b < 0) {
				b += 256;
			}
			crc = (crc >> 8) ^ sCrcTable[b & 0xff];
		}
		return crc;
	}

	/** 计算CRC */
	public static long getValue(String text) {
		if (text == null || text.length() == 0) {
			return 0L;
		}
		return CRC64.getValue(getBytes(text));
	}

	/**
	 * Each char becomes two bytes, low byte first: 'A' (0x0041) gives 0x41 then 0x00.
	 */
	private static byte[] getBytes(String text) {
		byte[] buf = new byte[text.length() * 2];
		char[] cs = text.toCharArray();
		int i = 0;
		for (char c : cs) {
			int j = (c & 0xFFFF);
			buf[i++] = (byte) (j & 0xFF);
			buf[i++] = (byte) (j >> 8);
		}
		return buf;
	}
}
