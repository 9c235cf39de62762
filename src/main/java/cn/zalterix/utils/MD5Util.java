/*
 * Hashes a string's UTF-8 bytes with MD5 and formats the 16-byte digest as 32 lowercase hex
 * characters.
 */
package cn.zalterix.utils;

import java.security.MessageDigest;

/**
 * MD5 工具类
 */
public class MD5Util {

	/**
	 * 字符串(UTF-8)的 MD5 值，32 位小写十六进制
	 */
	public static String getMd5Value(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xf drops sign extension, so byte -1 (0xff) prints as ff. Writing
				// two digits per byte keeps leading zeros, e.g. 0x05 prints as 05.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 与 UTF-8 在所有平台上都存在
			throw new IllegalStateException(e);
		}
	}
}
