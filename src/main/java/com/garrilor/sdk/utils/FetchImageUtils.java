package com.garrilor.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery for an activity, optionally crops it, and hands back a copy
 * under the cache folder that the caller may overwrite or delete. The activity forwards its
 * results through catchRequestCode/onActivityResult and its saved state through
 * onSaveInstanceState/onRestoreInstanceState.
 */
public class FetchImageUtils {

	private static final String TAG = "FetchImageUtils";

	private static final int REQUEST_CODE_PICK = 7101;
	private static final int REQUEST_CODE_CROP = 7102;

	private static final String STATE_PATH = "fetch_image_path";
	private static final String STATE_CROP = "fetch_image_crop";

	private final Activity mActivity;
	private final String mCachePath;
	private OnPickFinishedCallback mCallback;

	private String mPath;
	private int[] mCrop;

	public FetchImageUtils(Activity activity, String cacheRelPath) {
		mActivity = activity;
		mCachePath = cacheRelPath;
	}

	public void setCallback(OnPickFinishedCallback callback) {
		mCallback = callback;
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString(STATE_PATH, mPath);
			outState.putIntArray(STATE_CROP, mCrop);
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString(STATE_PATH);
			mCrop = savedInstanceState.getIntArray(STATE_CROP);
		}
	}

	public boolean catchRequestCode(int requestCode) {
		return requestCode == REQUEST_CODE_PICK || requestCode == REQUEST_CODE_CROP;
	}

	/**
	 * Opens the gallery. With crop, the picked image is then cropped; with fixedAspectAndSize the
	 * crop keeps the aspect cropW:cropH and is scaled to cropW x cropH.
	 */
	public void doPickPhotoFromGallery(OnPickFinishedCallback callback, int cropW, int cropH, boolean crop,
			boolean fixedAspectAndSize) {
		mCallback = callback;
		mCrop = crop ? new int[] { fixedAspectAndSize ? 1 : 0, cropW, cropH } : null;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_PICK);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no gallery", e);
			failed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK) {
			Uri uri = data == null ? null : data.getData();
			if (resultCode != Activity.RESULT_OK || uri == null || !copy(uri)) {
				failed();
			} else if (mCrop == null || !startCrop(uri)) {
				succeeded(data);
			}
		} else if (requestCode == REQUEST_CODE_CROP) {
			Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			if (resultCode == Activity.RESULT_OK && bitmap != null && BitmapUtils.saveBitmap(mPath, bitmap)) {
				succeeded(data);
			} else {
				failed();
			}
		}
	}

	/** Copies the picked image to a new file in the cache folder and keeps its path. */
	private boolean copy(Uri uri) {
		File dir = StorageUtils.getOwnCacheDirectory(mActivity, mCachePath);
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			FileUtils.copyStream(in, new FileOutputStream(file));
			mPath = file.getAbsolutePath();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "can't copy " + uri, e);
			return false;
		}
	}

	/** The crop returns its bitmap in the result, which is then written over the copy. */
	private boolean startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		if (mCrop[0] == 1 && mCrop[1] > 0 && mCrop[2] > 0) {
			intent.putExtra("aspectX", mCrop[1]);
			intent.putExtra("aspectY", mCrop[2]);
			intent.putExtra("outputX", mCrop[1]);
			intent.putExtra("outputY", mCrop[2]);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
			return true;
		} catch (ActivityNotFoundException e) {
			// No crop screen on this device: the uncropped copy is handed back.
			return false;
		}
	}

	private void succeeded(Intent data) {
		if (mCallback != null) {
			mCallback.onPickSuccessed(data, mPath);
		}
	}

	private void failed() {
		if (mCallback != null) {
			mCallback.onPickFailed();
		}
	}

	public interface OnPickFinishedCallback {
		void onPickSuccessed(Intent data, String path);

		void onPickFailed();
	}
}
