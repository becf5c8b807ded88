/*
 * Subclasses the library's slow-network downloader and takes this package's BaseImageDownloader as
 * the downloader it wraps.
 */
package com.garrilor.sdk.net.download;

/**
 * Wraps a downloader so that streams from the network survive slow connections.
 */
public class SlowNetworkImageDownloader extends com.nostra13.universalimageloader.core.download.SlowNetworkImageDownloader {

	public SlowNetworkImageDownloader(BaseImageDownloader downloader) {
		super(downloader);
	}
}
