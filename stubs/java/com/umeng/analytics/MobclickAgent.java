/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent). Nothing is sent anywhere: each call is kept
 * in memory, in order, as one line ("resume Activity", "pause Activity", "event id" or
 * "event id label"), readable with events(). No settings.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> EVENTS = new ArrayList<String>();

	public static synchronized List<String> events() {
		return new ArrayList<String>(EVENTS);
	}

	private static synchronized void keep(String line) {
		EVENTS.add(line);
	}

	public static void onResume(Context context) {
		keep("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		keep("pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		keep("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		keep("event " + eventId + " " + label);
	}
}
