package com.garrilor.sdk.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects and bitmaps in SharedPreferences as Base64 strings.
 */
public class PreferenceUtils {

	private static final String TAG = "PreferenceUtils";

	/**
	 * Returns def when the key is missing, empty or can't be read back.
	 */
	public static Object getObject(SharedPreferences sp, String key, Object def) {
		String value = sp.getString(key, null);
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "can't read " + key, e);
			return def;
		}
	}

	/**
	 * Stores the object with Java serialization; null removes the key.
	 */
	public static void putObject(SharedPreferences sp, String key, Object object) {
		if (object == null) {
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			Log.w(TAG, "can't store " + key, e);
		}
	}

	/**
	 * Returns def when the key is missing or empty, or the bitmap can't be decoded.
	 */
	public static Bitmap getBitmap(SharedPreferences sp, String key, Bitmap def) {
		String value = sp.getString(key, null);
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		byte[] data = Base64.decode(value, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? def : bitmap;
	}

	public static void putBitmap(SharedPreferences sp, String key, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
	}
}
