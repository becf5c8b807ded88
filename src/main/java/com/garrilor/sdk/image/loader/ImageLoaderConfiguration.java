/*
 * Wraps the library's configuration, so app code builds it through this Builder. Each Builder
 * method forwards to one library builder and returns itself for chaining. build wraps the library
 * result, and ImageLoader.init unwraps it again.
 */
package com.garrilor.sdk.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.garrilor.sdk.cache.mem.AbstractMemoryCache;
import com.garrilor.sdk.image.loader.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * ImageLoader settings, built with Builder (Universal Image Loader's configuration).
 */
public final class ImageLoaderConfiguration {

	/**
	 * Package-private so that ImageLoader.init can pass it to the parent.
	 */
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			// The library builder needs the context when it is created, so it is made here.
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder memoryCache(AbstractMemoryCache<String, Bitmap> memoryCache) {
			// AbstractMemoryCache already implements the library's MemoryCacheAware, so it is
			// passed as it is.
			builder.memoryCache(memoryCache);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder discCache(DiscCacheAware discCache) {
			builder.discCache(discCache);
			return this;
		}

		public Builder imageDownloader(ImageDownloader imageDownloader) {
			builder.imageDownloader(imageDownloader);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			// Maps by constant name, so each value must have a namesake in the library's enum or
			// valueOf throws IllegalArgumentException. A null type throws NullPointerException.
			builder.tasksProcessingOrder(
					com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(type.name()));
			return this;
		}

		public Builder enableLogging() {
			builder.enableLogging();
			return this;
		}

		/**
		 * Each call builds a new library configuration from the builder's current settings.
		 */
		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
