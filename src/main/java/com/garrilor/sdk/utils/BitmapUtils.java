package com.garrilor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/**
	 * Null when the file can't be decoded.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes an asset; falls back to the drawable defaultResId.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String assetPath, int defaultResId) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(assetPath)) {
			try {
				InputStream in = context.getAssets().open(assetPath);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "no asset " + assetPath);
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
		}
		return bitmap;
	}

	/**
	 * Decodes the file so that its longest side is at most maxSide; null on failure.
	 */
	public static Bitmap scaleBitmap(String path, int maxSide) {
		BitmapFactory.Options bounds = readBounds(path);
		if (bounds == null || maxSide <= 0) {
			return null;
		}
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (longest / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longest;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap to path as a JPEG, replacing the file.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "can't write " + path, e);
			return false;
		}
	}

	/**
	 * A thumbnail of the image file: with crop it fills width x height and is cut to that size
	 * around the centre, without crop it fits inside. Null for an empty path or an unreadable file.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		if (TextUtils.isEmpty(path) || height <= 0 || width <= 0) {
			return null;
		}
		BitmapFactory.Options bounds = readBounds(path);
		if (bounds == null) {
			return null;
		}
		double ratioW = bounds.outWidth * 1.0 / width;
		double ratioH = bounds.outHeight * 1.0 / height;
		double ratio = crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (ratio / (opts.inSampleSize * 2) >= 1) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		double scale = crop ? Math.max(width * 1.0 / bitmap.getWidth(), height * 1.0 / bitmap.getHeight())
				: Math.min(width * 1.0 / bitmap.getWidth(), height * 1.0 / bitmap.getHeight());
		int w = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		if (!crop || (w == width && h == height)) {
			return scaled;
		}
		Bitmap cropped = Bitmap.createBitmap(scaled, Math.max(0, (w - width) / 2), Math.max(0, (h - height) / 2),
				Math.min(width, w), Math.min(height, h));
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}

	private static BitmapFactory.Options readBounds(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0 ? opts : null;
	}
}
