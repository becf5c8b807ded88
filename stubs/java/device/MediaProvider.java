/*
 * Unlike Android's media provider, queries give null, insert, delete and update do nothing, and
 * every item reports image/jpeg; only scan_file ids and opening files work.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media"), which the host lacks. Android turns
 * the file:// output of a camera intent of an app that targets below SDK 30 into a content Uri by
 * calling "scan_file"; this answers with content://media/external/file/N for that file, and opening
 * that Uri opens the file, so what a camera writes there is what the app reads.
 */
public class MediaProvider extends ContentProvider {

	private final List<String> paths = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			int id = paths.indexOf(arg);
			if (id < 0) {
				paths.add(arg);
				id = paths.size() - 1;
			}
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + id));
		}
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int id = Integer.parseInt(uri.getLastPathSegment());
		if (id >= paths.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(paths.get(id)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
