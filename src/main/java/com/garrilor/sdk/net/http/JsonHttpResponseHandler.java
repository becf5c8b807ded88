/*
 * Keeps each handler strongly reachable from its start message until its finish message has been
 * handled. It does this by adding the handler to a static set and removing it afterwards.
 */
package com.garrilor.sdk.net.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Parses the response body as JSON and calls onSuccess(int, JSONObject), or
 * onFailure(Throwable, JSONObject) / onFailure(Throwable, String) (android-async-http's handler).
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	/**
	 * Handlers whose messages are on their way to their looper. The library's looper handler
	 * reaches a handler through a weak reference only, so one that nothing else holds could be
	 * collected with its reply still queued, and the reply would be lost.
	 */
	private static final Set<JsonHttpResponseHandler> IN_FLIGHT = Collections.synchronizedSet(new HashSet<JsonHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		if (msg.what == START_MESSAGE) {
			// Added before the message is sent, so the handler is already held before its looper
			// can run anything.
			IN_FLIGHT.add(this);
		}
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Removed only after the parent has handled the finish, so the handler stays held through
		// its last callback. A handler that never receives a finish message stays in the set.
		if (msg.what == FINISH_MESSAGE) {
			IN_FLIGHT.remove(this);
		}
	}
}
