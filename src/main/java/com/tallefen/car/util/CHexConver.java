package com.tallefen.car.util;

/**
 * Hex text <-> bytes. Hex strings are written as upper-case pairs without separators
 * ("AABBCC"); when read back, spaces between the pairs ("AA BB CC") are allowed.
 */
public class CHexConver {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * The first len bytes of b as hex text.
	 */
	public static String byte2HexStr(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static byte[] hexStr2Bytes(String src) {
		String hex = src.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Decodes text stored with byte2HexStr(text.getBytes()); null when nothing is stored.
	 */
	public static String hexStr2Str(String hexStr) {
		if (hexStr == null || hexStr.length() == 0)
			return null;
		return new String(hexStr2Bytes(hexStr));
	}
}
