/*
 * Hashes a string's bytes with MD5 and returns the digest as text through HexUtils.toStr; on any
 * exception it prints the stack trace and returns null.
 */
package com.p2p.jed.util;

import java.security.MessageDigest;

public class MD5Utils {
	/**
	 * 验证的算法 *
	 */
	private static final String ALGORITHM = "MD5";
	
	public static String digestToHex(String src){
		String digestStr = null; 
		try {
             MessageDigest alg = MessageDigest.getInstance(ALGORITHM);
             alg.update(src.getBytes());
             byte[] digest = alg.digest();
             digestStr = HexUtils.toStr(digest);
         } catch (Exception e) {
             e.printStackTrace();
         }
		return digestStr;
	}
}
