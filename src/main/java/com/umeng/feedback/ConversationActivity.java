package com.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.common.CommonDialog;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetPropInfoKeyAPI;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

/**
 * General feedback, opened from the side menu: lists the user's earlier replies of the default
 * conversation, sends new ones, opens the contact screen, and offers a call button for a number
 * fetched from the server. The sibling of TableConversationActivity, without the table options.
 */
public class ConversationActivity extends Activity implements View.OnClickListener {

	private Conversation defaultConversation;
	private EditText userReplyContentEdit;
	private ArrayAdapter<String> adapter;
	private View btn_phone;
	private CommonDialog dialog;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		defaultConversation = new FeedbackAgent(this).getDefaultConversation();

		findViewById(R.id.umeng_fb_back).setOnClickListener(this);
		findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(this);
		findViewById(R.id.umeng_fb_send).setOnClickListener(this);
		btn_phone = findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(this);
		userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);

		ListView replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
		replyList.addHeaderView(getLayoutInflater().inflate(R.layout.umeng_fb_list_header, replyList, false), null, false);
		adapter = new ArrayAdapter<String>(this, R.layout.umeng_fb_list_item, R.id.umeng_fb_reply_content);
		replyList.setAdapter(adapter);
		showReplies();

		// The call button is made visible only when a non-empty number arrives.
		BaseServerAPI api = new GetPropInfoKeyAPI(GetPropInfoKeyAPI.PHONE_NUM);
		new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse basicResponse, String s) {
				if (basicResponse != null) {
					phoneNum = ((GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse) basicResponse).mValue;
					if (phoneNum != null && !phoneNum.isEmpty()) {
						btn_phone.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		APIClient.execute(api);
	}

	private void showReplies() {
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
			if (str.isEmpty()) {
				break;
			}
			userReplyContentEdit.getEditableText().clear();
			defaultConversation.addUserReply(str);
			showReplies();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
			}
			break;
		}
		case R.id.btn_phone:
			if (dialog == null) {
				dialog = new CommonDialog(this);
				dialog.setDialogType(CommonDialog.TYPE_CALL_PHONE);
			}
			dialog.show();
			dialog.setContentTip(getString(R.string.call_num_tip, phoneNum));
			dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
				}
			});
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
}
