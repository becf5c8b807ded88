/*
 * Subclasses Universal Image Loader's size-limited disc cache so that it takes this package's
 * Md5FileNameGenerator type; all of its behaviour comes from the parent.
 */
package com.garrilor.sdk.cache.disk.impl;

import com.garrilor.sdk.cache.disk.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * Image files in cacheDir up to maxSize bytes in total; the oldest used are deleted first.
 */
public class TotalSizeLimitedDiscCache extends com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache {

	/**
	 * The directory, the generator and maxSize are passed to the parent unchanged, with no checks
	 * here.
	 */
	public TotalSizeLimitedDiscCache(File cacheDir, Md5FileNameGenerator fileNameGenerator, int maxSize) {
		super(cacheDir, fileNameGenerator, maxSize);
	}
}
