/*
 * Holds the two content URIs of the download table; DownloadManager reads and deletes through
 * CONTENT_URI.
 */
package com.garrilor.sdk.net.downloadmanager;

import android.net.Uri;

/**
 * Addresses of the download table. Its rows have the columns _id, local_uri, status (192
 * running, 200 done), current_bytes and total_bytes; observers of CONTENT_URI hear of changes.
 */
public final class Downloads {

	/** The caller's own downloads. */
	public static final Uri CONTENT_URI = Uri.parse("content://com.garrilor.sdk.downloads/my_downloads");

	/** Every download in the table. */
	public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://com.garrilor.sdk.downloads/all_downloads");

	/**
	 * Private, because the class holds only constants and is never instantiated.
	 */
	private Downloads() {
	}
}
