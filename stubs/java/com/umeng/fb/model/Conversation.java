/*
 * Stand-in for the Umeng feedback SDK's conversation. The user's replies are kept on the device,
 * in the app's SharedPreferences file "umeng_fb_stub" (one JSON array of texts a conversation), so
 * they are still there when a feedback screen is opened again. Nothing is sent. No settings.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final SharedPreferences prefs;
	private final String id;

	public Conversation(Context context, String id) {
		this.prefs = context.getSharedPreferences("umeng_fb_stub", Context.MODE_PRIVATE);
		this.id = id;
	}

	public synchronized void addUserReply(String content) {
		JSONArray replies = read();
		replies.put(content);
		prefs.edit().putString(id, replies.toString()).commit();
	}

	/** The user's replies, oldest first. */
	public synchronized List<String> getReplyList() {
		JSONArray replies = read();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < replies.length(); i++) {
			list.add(replies.optString(i));
		}
		return list;
	}

	private JSONArray read() {
		try {
			return new JSONArray(prefs.getString(id, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
