package com.garrilor.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5Utils {

	public static String md5(String text) {
		try {
			return toHex(digest().digest(text.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md = digest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
