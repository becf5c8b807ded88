/*
 * Subclasses the library's BaseImageDownloader and passes the context unchanged;
 * SlowNetworkImageDownloader accepts only this type.
 */
package com.garrilor.sdk.net.download;

import android.content.Context;

/**
 * Opens image streams for http(s), file, content, assets and drawable URIs.
 */
public class BaseImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

	public BaseImageDownloader(Context context) {
		super(context);
	}
}
