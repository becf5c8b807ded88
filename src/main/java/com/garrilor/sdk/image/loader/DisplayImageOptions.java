/*
 * Wraps the library's options object. App code builds options through this Builder, which forwards
 * each setting to one library builder and wraps the result. ImageLoader later unwraps the held
 * object and passes it on.
 */
package com.garrilor.sdk.image.loader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * How ImageLoader shows one image: placeholders, caching, bitmap format and displayer
 * (Universal Image Loader's options).
 */
public final class DisplayImageOptions {

	/**
	 * Package-private so that ImageLoader can hand it straight to the library.
	 */
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	/**
	 * Private, so instances come only from Builder.build.
	 */
	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {

		/**
		 * Each Builder owns one library builder, and every setter changes it in place, then
		 * returns this for chaining.
		 */
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder displayer(BitmapDisplayer displayer) {
			builder.displayer(displayer);
			return this;
		}

		/**
		 * Takes a drawable resource id to show while the image loads.
		 */
		public Builder showStubImage(int stubImageRes) {
			builder.showStubImage(stubImageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder cacheInMemory() {
			builder.cacheInMemory();
			return this;
		}

		public Builder cacheOnDisc() {
			builder.cacheOnDisc();
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			builder.bitmapConfig(bitmapConfig);
			return this;
		}

		/**
		 * Every call asks the library builder for a new options object and wraps it.
		 */
		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
