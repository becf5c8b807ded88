/*
 * Subclasses android-async-http's persistent cookie store and passes the context unchanged to the
 * parent constructor.
 */
package com.garrilor.sdk.net.http;

import android.content.Context;

/**
 * Cookies kept in SharedPreferences across starts (android-async-http's store).
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

	public PersistentCookieStore(Context context) {
		super(context);
	}
}
