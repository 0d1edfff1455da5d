package com.u2.util;

/**
 * Big-endian conversions between integers and len bytes, most significant byte first.
 */
public class HexFunc {

	/**
	 * Example: {0x12, 0x34} with len 2 gives 0x1234. With len above 2 only the low 16 bits
	 * survive.
	 */
	public static short bytesToShort(byte[] bytes, int start, int len) {
		int bOffset = (len - 1) * 8;
		short r = 0x00;
		for (int i = 0; i < len; i++) {
			r |= (bytes[start + i] & 0xff) << bOffset;
			bOffset -= 8;
		}
		return r;
	}

	/**
	 * No sign extension: four 0xFF bytes give 4294967295.
	 */
	public static long bytesToLong(byte[] bytes, int start, int len) {
		int bOffset = (len - 1) * 8;
		long r = 0x00L;
		for (int i = 0; i < len; i++) {
			r |= (bytes[start + i] & 0xffL) << bOffset;
			bOffset -= 8;
		}
		return r;
	}

	/**
	 * With len 4 and the top bit set the result is negative. A shorter len never gives a negative
	 * result.
	 */
	public static int bytesToInt(byte[] bytes, int start, int len) {
		int bOffset = (len - 1) * 8;
		int r = 0x00;
		for (int i = 0; i < len; i++) {
			r |= (bytes[start + i] & 0xff) << bOffset;
			bOffset -= 8;
		}
		return r;
	}

	// Writes the low len bytes of num big-endian into r at offset; a new array is created when r is null
	public static byte[] intToBytes(int num, int len, byte[] r, int offset) {
		if (r == null) {
			r = new byte[len];
			offset = 0;
		}
		int bOffset = (len - 1) * 8;
		// For len 4 the mask is 0xFF000000. The >>> below keeps that top byte from sign-extending.
		int mask = 0xff << bOffset;
		for (int i = 0; i < len; i++) {
			// Higher bytes are dropped: 0x01020304 with len 2 gives {0x03, 0x04}.
			r[offset + i] = (byte) ((num & mask) >>> bOffset);
			bOffset -= 8;
			mask >>>= 8;
		}
		return r;
	}

	public static byte[] longToBytes(long num, int len, byte[] r, int offset) {
		if (r == null) {
			r = new byte[len];
			offset = 0;
		}
		int bOffset = (len - 1) * 8;
		long mask = 0xffL << bOffset;
		for (int i = 0; i < len; i++) {
			r[offset + i] = (byte) ((num & mask) >>> bOffset);
			bOffset -= 8;
			mask >>>= 8;
		}
		return r;
	}

	public static byte[] shortToBytes(short num, int len, byte[] r, int offset) {
		if (r == null) {
			r = new byte[len];
			offset = 0;
		}
		int bOffset = (len - 1) * 8;
		// num is sign-extended to int, so -2 with len 2 gives {0xFF, 0xFE}.
		int mask = (short) 0xff << bOffset;
		for (int i = 0; i < len; i++) {
			r[offset + i] = (byte) ((num & mask) >>> bOffset);
			bOffset -= 8;
			mask >>>= 8;
		}
		return r;
	}

	public static byte[] shortToBytes(short num, int len) {
		return shortToBytes(num, len, null, 0x00);
	}

	public static byte[] longToBytes(long num, int len) {
		return longToBytes(num, len, null, 0x00);
	}

	public static byte[] intToBytes(int num, int len) {
		return intToBytes(num, len, null, 0x00);
	}

	/**
	 * The source byte[] will be turned to hex string, with {@code splitter} as
	 * the splitter. e.g. 122 will be "7A", or "7A " if splitter is a space.
	 */
	public static String byteArray2HexString(byte[] source, int len,
			String splitter) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// & 0xFF maps negative bytes to 0..255. -1 gives "FF" and 10 is padded to "0A".
			String oneByte = Integer.toHexString(source[i] & 0xFF);
			oneByte = oneByte.toUpperCase();
			if ((oneByte.length() % 2) != 0) {
				oneByte = "0" + oneByte;
			}
			// The splitter also follows the last byte, so {0x7A, 0x0B} gives "7A 0B ".
			buffer.append(oneByte).append(splitter);
		}
		return buffer.toString();
	}

	/**
	 * The source byte[] will be turned to hex string. e.g. 122 will be "7A"
	 */
	public static String byteArray2HexString(byte[] source, int len) {
		return HexFunc.byteArray2HexString(source, len, "");
	}
}
