package com.garrilor.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Short toasts from a string resource or a text.
 */
public class ToastUtils {

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An Integer is read as a string resource id, anything else as text.
	 */
	public static void showShort(Context context, Serializable message) {
		if (message instanceof Integer) {
			showShort(context, ((Integer) message).intValue());
		} else {
			showShort(context, message == null ? null : message.toString());
		}
	}
}
