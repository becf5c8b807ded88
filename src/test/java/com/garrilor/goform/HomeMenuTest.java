/*
 * Drives home's sliding menu and what its entries open: the collection behind login, the update
 * check, feedback, about, and app sharing through WeChat, Weibo, the system chooser and mail. It
 * also walks the back-key sequence. Outgoing shares are checked through the static request and
 * post lists of IWXAPI and UMSocialService, read as counts taken before each step. Mail delivery
 * is checked through files the local server leaves in its outbox directory. share() reaches the
 * share window from the home banner, so each entry after the first gets a fresh window.
 */
package com.garrilor.goform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garrilor.goform.activity.AboutActivity;
import com.garrilor.goform.activity.PrivacyPolicyActivity;
import com.garrilor.goform.user.LoginActivity;
import com.garrilor.goform.user.MyCollectionActivity;
import com.garrilor.goform.widget.SendMailDialog;
import com.garrilor.goform.widget.ShareWindow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.feedback.ConversationActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The side menu and what it opens: share, about, feedback; and the back key. */
public class HomeMenuTest extends HomeTestBase {

	/**
	 * Newest element; throws on an empty list.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** Taps the promo banner, then this entry of the share window. */
	private static Dialog share(HomepageActivity home, int entry) {
		// The banner must open a showing ShareWindow before the entry is clicked. idle then lets
		// the click's work run before the caller asserts.
		click(home, R.id.main_alert);
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window instanceof ShareWindow && window.isShowing());
		window.findViewById(entry).performClick();
		idle();
		return window;
	}

	@Test
	public void menuShowsUserAndNeedsLoginFirst() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.left_btn);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals(home.getString(R.string.click_login), text(home, R.id.user_name));
		click(home, R.id.user_collection);
		// With no user logged in, the collection entry starts login for a result instead of the
		// collection.
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Returning RESULT_OK from login makes home go on to the collection screen that was asked
		// for.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(MyCollectionActivity.class.getName(), startedClass(home));

		// After a real login the menu header shows account[0], the user name.
		String[] account = login();
		assertEquals(account[0], text(home, R.id.user_name));
	}

	@Test
	public void menuUpdateFeedbackAbout() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.user_update);
		assertEquals(home.getString(R.string.no_need_update), ShadowToast.getTextOfLatestToast());
		click(home, R.id.user_fb);
		assertEquals(ConversationActivity.class.getName(), startedClass(home));
		click(home, R.id.user_about);
		assertEquals(AboutActivity.class.getName(), startedClass(home));
	}

	@Test
	public void shareToWeixinMomentsSinaLocalAppAndMail() throws Exception {
		HomepageActivity home = home("北京");
		String msg = home.getString(R.string.app_share_content);
		// Counts taken first, so the asserts hold whatever earlier tests sent.
		int requests = IWXAPI.requests().size(), posts = UMSocialService.posts().size();
		click(home, R.id.user_share_app);
		// Runs the clock so the dialog from the menu entry is showing before it is searched.
		idleFor(400);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
		assertEquals(requests + 1, IWXAPI.requests().size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) last(IWXAPI.requests());
		// The plain WeChat entry sends to a chat (WXSceneSession); the Moments entry below uses
		// WXSceneTimeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(msg, ((WXTextObject) req.message.mediaObject).text);
		share(home, R.id.share_weixin_pyq);
		assertEquals(requests + 2, IWXAPI.requests().size());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) last(IWXAPI.requests())).scene);

		share(home, R.id.share_sina_weibo);
		assertEquals(posts + 1, UMSocialService.posts().size());
		// Posts are recorded as "<platform>: <text>", so Sina gets the shared message under
		// "SINA".
		assertEquals("SINA: " + msg, last(UMSocialService.posts()));
		assertEquals(home.getString(R.string.share_succes), ShadowToast.getTextOfLatestToast());

		share(home, R.id.share_local_app);
		// Sharing to a local app wraps the send intent in a chooser; the text sits in the inner
		// intent's EXTRA_TEXT.
		Intent chooser = started(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(msg, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		share(home, R.id.share_service_mail);
		Dialog mail = ShadowDialog.getLatestDialog();
		assertTrue(mail instanceof SendMailDialog);
		mail.findViewById(R.id.choosse_contact).performClick();
		assertEquals(Intent.ACTION_PICK, started(home).getAction());
		((EditText) mail.findViewById(R.id.edit_mail)).setText("friend@goform.example");
		((EditText) mail.findViewById(R.id.edit_theme)).setText("推荐");
		// the server can't be reached: the failure is told, the dialog stays with its entries for a resend
		Constants.TEST_IP = "http://127.0.0.1:1/";
		mail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> home.getString(R.string.mail_send_err).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mail.isShowing());
		assertEquals("friend@goform.example", ((EditText) mail.findViewById(R.id.edit_mail)).getText().toString());
		// Back to the local server for the resend from the same dialog.
		Constants.TEST_IP = server.getBaseUrl();
		mail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> home.getString(R.string.mail_send_ok).equals(ShadowToast.getTextOfLatestToast()));
		boolean mailed = false;
		// The server writes outgoing mail as files; any file holding the address counts as
		// delivered.
		for (File f : new File(server.getDataDir(), "outbox").listFiles()) {
			mailed |= new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").contains("friend@goform.example");
		}
		assertTrue(mailed);
	}

	@Test
	public void aboutVersionPhoneWebCallPrivacy() throws Exception {
		// A stored number that the server's reply must overwrite.
		GoFormApplication.getSp().edit().putString("key_server_phone", "010-0000000").commit();
		HomepageActivity home = home("北京");
		click(home, R.id.user_about);
		Activity about = next(home);
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(about, R.id.app_version));
		// About fetches the number, shows it and writes it back to the same preference, replacing
		// the value set above.
		waitFor(() -> "400-000-0000".equals(text(about, R.id.service_phone_text)));
		assertEquals("400-000-0000", GoFormApplication.getSp().getString("key_server_phone", null));
		click(about, R.id.web_url_layout);
		Intent web = started(about);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://" + about.getString(R.string.web_url), web.getDataString());
		click(about, R.id.service_phone_layout);
		assertEquals("tel:400-000-0000", started(about).getDataString());
		click(about, R.id.privacy_policy_layout);
		Activity policy = next(about);
		assertTrue(policy instanceof PrivacyPolicyActivity);
		assertEquals(about.getString(R.string.privacy_policy), text(policy, R.id.privacy_policy_text));
	}

	@Test
	public void feedbackMessageShowsInConversation() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.user_fb);
		Activity feedback = next(home);
		((EditText) feedback.findViewById(R.id.umeng_fb_reply_content)).setText("表格打不开");
		click(feedback, R.id.umeng_fb_send);
		// Item 1: the sent message follows the first entry of the conversation list.
		assertEquals("表格打不开", ((ListView) feedback.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getItem(1));
		feedback = launch(ConversationActivity.class);
		// Opened again, the conversation still lists the message.
		assertEquals("表格打不开", ((ListView) feedback.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getItem(1));
	}

	@Test
	public void backClosesMenuLeavesListAndTableTabThenTwiceToLeave() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.left_btn);
		// Back first closes the open menu, without leaving the screen.
		home.onBackPressed();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		click(home, R.id.right_btn);
		// From the category tree, back returns to the hot processes.
		home.onBackPressed();
		idle();
		assertTrue(main(home).mCurrentFrag instanceof MainHotProcessFragment);
		click(home, R.id.main_table_radiobtn);
		// On the table tab, back switches to the process tab.
		home.onBackPressed();
		idle();
		assertEquals(R.id.main_process_radiobtn, ((RadioGroup) home.findViewById(R.id.main_radio_group)).getCheckedRadioButtonId());
		assertTrue(main(home).mCurrentFrag instanceof MainHotProcessFragment);
		// In that base state the first back only shows a toast; the second one finishes home.
		home.onBackPressed();
		assertEquals(home.getString(R.string.quit_press_second), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
