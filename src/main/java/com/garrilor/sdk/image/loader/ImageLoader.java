/*
 * Subclasses the library's ImageLoader to keep one shared instance and to accept this package's
 * option, configuration and listener types. Each public method converts its arguments and calls
 * the matching parent method. Options are unwrapped to the library object they hold. Listeners are
 * wrapped in an adapter that forwards the library's callbacks. init must be given a configuration
 * before images are displayed or loaded.
 */
package com.garrilor.sdk.image.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.garrilor.sdk.image.loader.assist.FailReason;
import com.garrilor.sdk.image.loader.assist.ImageLoadingListener;
import com.garrilor.sdk.image.loader.assist.ImageSize;

/**
 * Loads images from the network, the disc cache or memory and shows them in views: Universal
 * Image Loader's engine, taking the app's configuration, options and listener types.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	/**
	 * Volatile, so the double-checked lock in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile ImageLoader sInstance;

	/**
	 * The first check runs without the lock for the common case. The second check, inside the
	 * lock, ensures that two threads racing on first use still create only one instance.
	 */
	public static ImageLoader getInstance() {
		if (sInstance == null) {
			synchronized (ImageLoader.class) {
				if (sInstance == null) {
					sInstance = new ImageLoader();
				}
			}
		}
		return sInstance;
	}

	protected ImageLoader() {
	}

	public void init(ImageLoaderConfiguration configuration) {
		// Passes the wrapped library configuration; a null argument throws NullPointerException
		// here.
		super.init(configuration.configuration);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		super.displayImage(uri, imageView, unwrap(options));
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		super.displayImage(uri, imageView, unwrap(options), wrap(listener));
	}

	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		super.loadImage(uri, unwrap(options), wrap(listener));
	}

	public void loadImage(String uri, ImageSize targetSize, ImageLoadingListener listener) {
		// ImageSize is already a subclass of the library's type, so it is passed without
		// conversion.
		super.loadImage(uri, targetSize, wrap(listener));
	}

	private static com.nostra13.universalimageloader.core.DisplayImageOptions unwrap(DisplayImageOptions options) {
		// Null options stay null and are passed on as null.
		return options == null ? null : options.options;
	}

	private static com.nostra13.universalimageloader.core.assist.ImageLoadingListener wrap(
			final ImageLoadingListener listener) {
		// A null listener maps to null rather than to an adapter that would forward to nothing.
		if (listener == null) {
			return null;
		}
		return new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				// Only the failure callback needs conversion: the library reason is copied into
				// this package's FailReason. The other callbacks pass their arguments straight
				// through.
				listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
