/*
 * Turns bytes into hex text, high nibble first; the mask undoes sign extension, so byte -1 becomes
 * ff.
 */
package com.p2p.jed.util;

/**
 * 字节与十六进制字符串
 */
public class HexUtils {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * @return 小写十六进制字符串，每个字节两位
	 */
	public static String toStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
