/*
 * Gathers small helpers for the screens: opening a table in the PDF viewer, reading the bundled
 * seed of hot search keywords, and checking an email address.
 */
package com.garrilor.goform.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import org.lanreren.pdfdroid.PdfViewerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the screens.
 */
public class Util {
	/** Seed of the hot search keywords: {"code":0,"data":["keyword",...]}. */
	private static final String SEARCH_KEYWORD_ASSET = "search_keyword.txt";

	/**
	 * Opens a table in the PDF viewer. type is 0 for the blank table, 1 for the sample and 2 for
	 * the user's filled copy.
	 */
	public static void openTablePdf(Activity activity, int id, int type) {
		Intent intent = new Intent(activity, PdfViewerActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * The seed keyword JSON shipped in the assets, or "" when it cannot be read.
	 */
	public static String getSearchKeywordInitFromAssets(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(SEARCH_KEYWORD_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The asset bytes are collected whole and decoded as UTF-8 only at the end, so a
			// multibyte character split across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean isEmail(String email) {
		// A null address gives false; otherwise the whole string must match the platform's email
		// pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
