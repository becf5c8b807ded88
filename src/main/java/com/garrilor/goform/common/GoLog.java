/*
 * Sends log lines to the platform log, under the tag GoForm when no tag is given.
 */
package com.garrilor.goform.common;

import android.util.Log;

import com.garrilor.goform.BuildConfig;

/**
 * The app's log wrapper. Debug and info lines are written only in debug builds; errors always.
 */
public class GoLog {
	private static final String TAG = "GoForm";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text null instead of passing null to
			// the platform log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
