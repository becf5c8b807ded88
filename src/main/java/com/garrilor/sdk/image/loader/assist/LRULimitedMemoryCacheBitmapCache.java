/*
 * A memory cache backed by the library's LRULimitedMemoryCache, created with sizeLimit;
 * AbstractMemoryCache forwards every call to it.
 */
package com.garrilor.sdk.image.loader.assist;

import android.graphics.Bitmap;

import com.garrilor.sdk.cache.mem.AbstractMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

/**
 * Bitmaps held strongly up to sizeLimit bytes, the least recently used dropping to weak
 * references first.
 */
public class LRULimitedMemoryCacheBitmapCache extends AbstractMemoryCache<String, Bitmap> {

	/**
	 * sizeLimit goes to the library cache unchanged, with no range check here.
	 */
	public LRULimitedMemoryCacheBitmapCache(int sizeLimit) {
		super(new LRULimitedMemoryCache(sizeLimit));
	}
}
