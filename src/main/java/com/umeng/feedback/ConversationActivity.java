/*
 * Shows the default conversation's replies in a list under a fixed header and lets the user add
 * one. Each send trims the input and ignores it if empty. Otherwise it hands the text to the
 * conversation, then rebuilds the whole list from the conversation's reply list through
 * showReplies. The adapter therefore mirrors the conversation instead of being appended to. The
 * contact entry opens ContactActivity; back finishes.
 */
package com.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

/**
 * General feedback, opened from the side menu: lists the user's earlier replies of the default
 * conversation, sends new ones and opens the contact screen. The sibling of
 * TableConversationActivity, without the table options.
 */
public class ConversationActivity extends Activity implements View.OnClickListener {

	private Conversation defaultConversation;
	private EditText userReplyContentEdit;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		// Keeps the keyboard closed when the screen opens, even if the reply field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The agent is used only to fetch the conversation; every later read and write goes
		// through this one object.
		defaultConversation = new FeedbackAgent(this).getDefaultConversation();

		findViewById(R.id.umeng_fb_back).setOnClickListener(this);
		findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(this);
		findViewById(R.id.umeng_fb_send).setOnClickListener(this);
		userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);

		ListView replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
		// The header is added before setAdapter, which older platform versions require, and with
		// isSelectable false, so tapping it does nothing.
		replyList.addHeaderView(getLayoutInflater().inflate(R.layout.umeng_fb_list_header, replyList, false), null, false);
		// Each reply string is put into the TextView with this id inside the item layout.
		adapter = new ArrayAdapter<String>(this, R.layout.umeng_fb_list_item, R.id.umeng_fb_reply_content);
		replyList.setAdapter(adapter);
		showReplies();
	}

	private void showReplies() {
		// Clearing and then adding all replaces the contents; each change notifies the list, so it
		// redraws without an explicit notifyDataSetChanged.
		adapter.clear();
		adapter.addAll(defaultConversation.getReplyList());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.umeng_fb_back:
			finish();
			break;
		case R.id.umeng_fb_conversation_contact_entry:
			startActivity(new Intent(this, ContactActivity.class));
			break;
		case R.id.umeng_fb_send: {
			String str = userReplyContentEdit.getEditableText().toString().trim();
			// Blank or whitespace-only input is dropped without touching the field or the
			// conversation.
			if (str.isEmpty()) {
				break;
			}
			// The field empties as soon as its text is taken, ready for the next reply.
			userReplyContentEdit.getEditableText().clear();
			defaultConversation.addUserReply(str);
			showReplies();
			// Closes the keyboard the user opened to type, using the field's window token.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
			}
			break;
		}
		default:
			break;
		}
	}
}
