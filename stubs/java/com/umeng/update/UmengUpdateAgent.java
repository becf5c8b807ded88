/*
 * Stand-in for the Umeng update SDK (an app-store-like update service). It never offers a new
 * version: update(Context) answers status 1 ("no update") to the listener that is set when
 * the answer arrives, posted on the main looper like the service's own reply. No settings.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null) {
					l.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Never reached: no update is ever offered. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** The app only clears it (null); no download ever starts. */
	public static void setDownloadListener(Object downloadListener) {
	}

	/** The app only clears it (null); no dialog is ever shown. */
	public static void setDialogListener(Object dialogListener) {
	}
}
