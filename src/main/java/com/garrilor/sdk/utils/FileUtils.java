package com.garrilor.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Deletes the file if there is one. A null or empty path does nothing.
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/**
	 * Copies everything from in to out, then closes both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}
}
