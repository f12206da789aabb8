/*
 * Hashes strings or bytes with MD5 in three output forms: the raw digest bytes, a 32-character
 * lowercase hex string, and a string of the signed decimal byte values. Strings become bytes
 * through the platform default charset.
 */
package com.syrora.jiatianxia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getMD5(String val) {
	     byte b[] = null;
	     try {
	       MessageDigest md = MessageDigest.getInstance("MD5");
	       md.update(val.getBytes());
	        b = md.digest();
	     } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	     }
	     return getString(b);
	}

	private static String getString(byte[] b) {
	      StringBuffer sb = new StringBuffer();
	         // Appends each signed byte in decimal with no separator, e.g. bytes -1 and 16 give
	         // "-116", so this form differs from the hex of encryptMD5 and Md5.
	         for(int i = 0; i < b.length; i ++){
	        sb.append(b[i]);
	      }
	     return sb.toString();
	}
	
	public static byte[] encryptMD5(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data);
		return md5.digest();
	}
	
	public static String encryptMD5(String data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data.getBytes());
		byte b[] = md5.digest();
		int i;
		StringBuffer md5str = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			i = b[offset];
			// Shifts a negative byte into 0..255 and pads values below 16, e.g. -1 gives "ff" and
			// 10 gives "0a", so every digest becomes 32 characters.
			if (i < 0)
				i += 256;
			if (i < 16)
				md5str.append("0");
			md5str.append(Integer.toHexString(i));
		}
		return md5str.toString();
	}

	public static String Md5(String plainText) {
		StringBuffer buf = null;
		// Same hex encoding as encryptMD5(String), but catches NoSuchAlgorithmException instead of
		// declaring Exception.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
}
