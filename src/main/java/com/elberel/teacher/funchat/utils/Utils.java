package com.elberel.teacher.funchat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the whole text is one character repeated, e.g. "aaaaaa".
	 */
	public static boolean isContainSameoneChar(String text) {
		return text.matches("(.)\\1*");
	}

	public static boolean isContainDigitalOnly(String text) {
		return text.matches("[0-9]+");
	}

	public static boolean isContainCharaterOnly(String text) {
		return text.matches("[a-zA-Z]+");
	}
}
