/*
 * The callback type that apps implement. ImageLoader wraps each one in a library listener that
 * forwards all four calls and converts only the failure reason.
 */
package com.garrilor.sdk.image.loader.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told of each stage of one ImageLoader load, on the main thread.
 */
public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
