/*
 * Each call takes a new MessageDigest from newDigest, so no digest is shared between threads. Both
 * public methods format the digest through toHex. Strings are hashed as UTF-8 bytes, and files are
 * read in 8 KB chunks.
 */
package com.ellaro.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Utils {

	public static String getMD5String(String s) {
		try {
			MessageDigest digest = newDigest();
			// s must not be null.
			return toHex(digest.digest(s.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 and MD5 are required on every Java platform, so the IllegalStateException
			// wrappers are not expected to fire.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives null when the file cannot be read.
	 */
	public static String getFileMd5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = newDigest();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			// A missing file is reported here too, as a FileNotFoundException is an IOException.
			LogUtils.e("MD5Utils", e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking turns a signed byte such as -16 into 240, giving "f0"; %02x pads 5 to "05".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
