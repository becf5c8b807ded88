/*
 * Stand-in for the Baidu map SDK's start-up call. The stand-ins need no key and no native
 * library, so there is nothing to start. No settings.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
