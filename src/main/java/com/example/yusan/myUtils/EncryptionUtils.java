/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex, either all of it or its middle
 * 16 characters.
 */
package com.example.yusan.myUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class EncryptionUtils {

	/**
	 * 小写十六进制MD5：length为32时返回全部，为16时返回中间16位（第8到24位）
	 */
	public static String MD5(String text, int length) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps signed bytes to 0 to 255, so each byte gives exactly two
				// hex digits; for example, -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			String md5 = sb.toString();
			// Any length other than 16 returns all 32 characters.
			return length == 16 ? md5.substring(8, 24) : md5;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
