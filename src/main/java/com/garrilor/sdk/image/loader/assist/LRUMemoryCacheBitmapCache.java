/*
 * A memory cache backed by the library's LruMemoryCache; AbstractMemoryCache forwards every call
 * to it.
 */
package com.garrilor.sdk.image.loader.assist;

import android.graphics.Bitmap;

import com.garrilor.sdk.cache.mem.AbstractMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * Bitmaps held strongly up to maxSize bytes; the least recently used go first.
 */
public class LRUMemoryCacheBitmapCache extends AbstractMemoryCache<String, Bitmap> {

	/**
	 * maxSize goes to the library cache unchanged, with no range check here.
	 */
	public LRUMemoryCacheBitmapCache(int maxSize) {
		super(new LruMemoryCache(maxSize));
	}
}
