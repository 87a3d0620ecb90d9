/*
 * Hashes a string's UTF-8 bytes with MD5 on construction; asHex renders the kept digest.
 */
package com.sg.obterix;

import java.security.MessageDigest;

public class MD5 {

	private byte[] digest;

	public MD5(String text) throws Exception {
		digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
	}

	// 32位小写十六进制
	public String asHex() {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking turns byte -1 into 255, printed ff; %02x pads 10 as 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
