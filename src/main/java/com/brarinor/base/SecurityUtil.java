/*
 * Helpers for the upload check: the current time as a decimal millisecond string, and a lower-case
 * hex MD5 digest.
 */
package com.brarinor.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The upload's check: key = MD5 of checkKey, the timestamp.
 */
public class SecurityUtil {

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String getMd5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each byte into 0–255, and %02x pads it to exactly two digits, e.g.
				// -1 → 255 → "ff" and 10 → "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown unchecked
			// instead of being passed to callers.
			throw new IllegalStateException(e);
		}
	}
}
