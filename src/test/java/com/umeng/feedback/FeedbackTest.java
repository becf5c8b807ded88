/*
 * Checks the feedback screens that TableConversationActivity and ContactActivity provide, with the
 * conversation opened for a table named in the "base" extra. A submission is stored in
 * FeedbackAgent's default conversation as a reply built from the base name, a fixed feedback
 * label, the chosen option's text, a newline and the typed content. The second test follows the
 * service phone dialog through to an ACTION_CALL intent, then saves a contact and checks that a
 * new ContactActivity shows it again.
 */
package com.umeng.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Table feedback (TableConversationActivity, as the PDF viewer opens it) and ContactActivity. */
public class FeedbackTest extends AppTestBase {

	/**
	 * The table name goes in as the "base" extra; it becomes the prefix of every reply this screen
	 * sends.
	 */
	private TableConversationActivity open() {
		return launch(TableConversationActivity.class,
				new Intent(app, TableConversationActivity.class).putExtra("base", "办理进京证录入信息登记表"));
	}

	@Test
	public void optionAndTextAreSentIntoTheConversation() throws Exception {
		TableConversationActivity page = open();
		assertEquals("表格反馈", text(page, R.id.umeng_fb_title));
		// With no option chosen and no text, sending only shows a toast and keeps the screen open.
		click(page, R.id.btn_ok);
		assertEquals("请选择问题类型或填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		((RadioButton) page.findViewById(R.id.btn_1)).setChecked(true);
		((EditText) page.findViewById(R.id.umeng_fb_reply_content)).setText("办理地点已搬迁");
		click(page, R.id.btn_ok);
		assertTrue(page.isFinishing());
		// A new agent reads the same default conversation, so the last reply in its list is the
		// one just sent.
		List<String> replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
		assertEquals("办理进京证录入信息登记表表格反馈信息已过期\n办理地点已搬迁", replies.get(replies.size() - 1));
	}

	@Test
	public void servicePhoneIsCalledFromItsDialogAndContactIsKept() throws Exception {
		TableConversationActivity page = open();
		// The phone button only becomes visible after the screen has loaded, so clicking it
		// earlier would hit a hidden view.
		waitFor(() -> page.findViewById(R.id.btn_phone).getVisibility() == View.VISIBLE);
		click(page, R.id.btn_phone);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拨打客服电话 400-000-0000？"));
		// Confirming the dialog is what places the call; the intent is read only after this click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		// ACTION_CALL dials straight away, unlike ACTION_DIAL, which only fills in the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		click(page, R.id.umeng_fb_conversation_contact_entry);
		ContactActivity contact = (ContactActivity) next(page);
		((EditText) contact.findViewById(R.id.umeng_fb_contact_info)).setText("qq 12345");
		click(contact, R.id.umeng_fb_save);
		assertTrue(contact.isFinishing());
		// A fresh ContactActivity shows the saved contact and makes its update time visible, so
		// the contact outlives the screen that saved it.
		ContactActivity again = launch(ContactActivity.class);
		assertEquals("qq 12345", text(again, R.id.umeng_fb_contact_info));
		assertEquals(View.VISIBLE, again.findViewById(R.id.umeng_fb_contact_update_at).getVisibility());
	}
}
