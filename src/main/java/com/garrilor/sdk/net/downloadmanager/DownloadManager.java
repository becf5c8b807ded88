/*
 * Queries and deletes rows through a ContentResolver, turning a Query's id filter into an IN
 * selection with one placeholder per id. A provider error is logged and treated as a missing
 * table: query returns an empty MatrixCursor and remove returns 0. Callers therefore always get a
 * non-null cursor, which they must close.
 */
package com.garrilor.sdk.net.downloadmanager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

/**
 * Reads and removes rows of the download table at Downloads.CONTENT_URI. Where no table is
 * installed, queries give an empty cursor with the same columns and removals remove nothing.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	/**
	 * Serves as the projection of every query and as the columns of the empty fallback cursor, so
	 * callers read the same columns either way.
	 */
	private static final String[] COLUMNS = { "_id", "local_uri", "status", "current_bytes", "total_bytes" };

	private final ContentResolver mResolver;

	/**
	 * packageName names the owner of new downloads; this class starts none, so it is not kept.
	 */
	public DownloadManager(ContentResolver resolver, String packageName) {
		// The resolver is kept for every later call; no null check is made.
		mResolver = resolver;
	}

	public Cursor query(Query query) {
		Cursor cursor = null;
		try {
			cursor = mResolver.query(Downloads.CONTENT_URI, COLUMNS, Query.selection(query.mIds),
					Query.selectionArgs(query.mIds), null);
		} catch (RuntimeException e) {
			Log.w(TAG, "no download table", e);
		}
		// ContentResolver.query can return null as well as throw, and both cases get the empty
		// cursor.
		return cursor != null ? cursor : new MatrixCursor(COLUMNS);
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int remove(long... ids) {
		// Without ids there is no selection, and a null selection in delete matches every row, so
		// an empty call removes nothing.
		if (ids == null || ids.length == 0) {
			return 0;
		}
		try {
			return mResolver.delete(Downloads.CONTENT_URI, Query.selection(ids), Query.selectionArgs(ids));
		} catch (RuntimeException e) {
			Log.w(TAG, "no download table", e);
			return 0;
		}
	}

	public static class Query {

		/**
		 * Null until setFilterById is called; an empty array also counts as no filter.
		 */
		private long[] mIds;

		/**
		 * Only the downloads with these ids; without a filter every download is read.
		 */
		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		static String selection(long[] ids) {
			if (ids == null || ids.length == 0) {
				// A null selection means no filter, so query reads every row.
				return null;
			}
			// Three ids give "_id IN (?,?,?)". The first placeholder is in the prefix, so the loop
			// starts at 1.
			StringBuilder sb = new StringBuilder("_id IN (?");
			for (int i = 1; i < ids.length; i++) {
				sb.append(",?");
			}
			return sb.append(")").toString();
		}

		static String[] selectionArgs(long[] ids) {
			if (ids == null || ids.length == 0) {
				return null;
			}
			String[] args = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				// The ids go in as bound arguments, not as part of the SQL text.
				args[i] = String.valueOf(ids[i]);
			}
			return args;
		}
	}
}
