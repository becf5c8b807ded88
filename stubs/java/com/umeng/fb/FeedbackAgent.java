/*
 * Stand-in for the Umeng feedback SDK's agent. Nothing is sent to a feedback service: the default
 * conversation keeps the user's replies on the device (see Conversation). No settings.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context, "default");
	}
}
