package com.garrilor.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * Creates and returns the folder relPath under the external storage root, or the app's
	 * internal cache folder when that can't be made.
	 */
	public static File getOwnCacheDirectory(Context context, String relPath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		return context.getCacheDir();
	}

	public static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
