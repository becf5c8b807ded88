/*
 * Checks ProcessDetailActivity's step and table tabs, its handling of a detail that arrives late,
 * its comment badge and its share menu, using the ProcessTestBase helpers and server.
 * ShadowPausedAsyncTask.overrideExecutor(held::add) parks every AsyncTask the screen starts, its
 * database read among them. A test can then tap tabs or stop the screen first and release the work
 * with runHeld. Every test that overrides the executor relies on runHeld to reset it.
 */
package com.garrilor.goform.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.comment.CommentActivity;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.test.Test;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.controller.UMSocialService;

import org.lanreren.pdfdroid.PdfViewerActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessDetailTest extends ProcessTestBase {

	/** Holds the screen's database read until run() so the user can tap before the detail arrives. */
	private final List<Runnable> held = new ArrayList<Runnable>();

	/**
	 * Resets the executor first, so tasks started by the held ones run normally instead of being
	 * parked. It then runs the held tasks in queue order over a copy of the list and idles for
	 * their results.
	 */
	private void runHeld() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : new ArrayList<Runnable>(held)) {
			r.run();
		}
		idle();
	}

	@org.junit.Test
	public void detailFromServerIsListedAndStored() throws Exception {
		ProcessDetailActivity detail = openLoaded(203, "申领普通护照");
		ListView steps = list(detail.findViewById(R.id.process_container));
		// Rows read as the step number, a newline and the title; the same four steps end up stored
		// in the database.
		assertEquals("1\n申请条件", rows(steps).get(0));
		assertEquals(4, rows(steps).size());
		assertEquals(4, ProcessInfoDB.getInst().getProcessInfoDetail(203).getStepList().size());
	}

	@org.junit.Test
	public void storedDetailShownInTheTabTappedBeforeIt() throws Exception {
		ProcessInfoBean stored = Test.getProcessStemp(201);
		// Dropping the fourth step leaves three, the count the steps tab must show at the end,
		// which proves the stored copy was used.
		stored.getStepList().remove(3);
		installDatabase();
		ProcessInfoDB.getInst().insertOrUpdateProcessDetail(stored);
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ProcessDetailActivity detail = open(201, "办理进京证");
		// The table tab is tapped while the read is still parked; the table list must still appear
		// once the read runs.
		click(detail, R.id.process_table_radiobtn);
		runHeld();
		ListView tables = list(detail.findViewById(R.id.process_container));
		assertEquals(Arrays.asList("办理进京证录入信息登记表"), rows(tables));
		// The empty title stays hidden because a table was found.
		assertTrue(!detail.findViewById(R.id.empty_title).isShown());
		clickRow(tables, 0);
		Intent pdf = shadowOf(detail).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(101, pdf.getIntExtra("id", 0));
		click(detail, R.id.process_stemp_radiobtn);
		assertEquals(3, list(detail.findViewById(R.id.process_container)).getCount());
	}

	@org.junit.Test
	public void stepsTappedBeforeServerReplyOpenTimelineAndNoTablesShowEmpty() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final ProcessDetailActivity detail = open(206, "上海市居住证办理");
		click(detail, R.id.process_table_radiobtn);
		click(detail, R.id.process_stemp_radiobtn);
		runHeld();
		// The two-step list is waited for rather than checked at once, as it follows the held
		// read.
		waitFor(() -> list(detail.findViewById(R.id.process_container)).getCount() == 2);
		clickRow(list(detail.findViewById(R.id.process_container)), 1);
		Intent timeline = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProcessTimeAxirActivity.class.getName(), timeline.getComponent().getClassName());
		// Row 1 opens the timeline at that row's position.
		assertEquals(1, timeline.getIntExtra(ProcessTimeAxirActivity.EXTRA_POSITION, -1));
		click(detail, R.id.process_table_radiobtn);
		View empty = detail.findViewById(R.id.empty_title);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(detail.getString(R.string.no_table), texts(empty).trim());
	}

	@org.junit.Test
	public void detailArrivingWhileInBackgroundShowsOnReturn() throws Exception {
		installDatabase();
		ProcessInfoDB.getInst().insertOrUpdateProcessDetail(Test.getProcessStemp(201));
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity host = launch(Activity.class);
		ProcessDetailActivity.start(host, 201, "办理进京证");
		ActivityController<ProcessDetailActivity> screen = Robolectric.buildActivity(ProcessDetailActivity.class, started(host)).setup();
		screen.pause().saveInstanceState(new Bundle()).stop();
		// The held read is released while the screen is stopped with saved state; the list must
		// appear after start and resume.
		runHeld();
		final ProcessDetailActivity detail = screen.start().resume().get();
		waitFor(() -> list(detail.findViewById(R.id.process_container)) != null
				&& list(detail.findViewById(R.id.process_container)).getCount() > 0);
	}

	@org.junit.Test
	public void commentBadgeShows99PlusUntilCommentsOpened() throws Exception {
		// A hundred replies posted straight to the server's reply endpoint for topic 202 put the
		// count above 99, which the badge shows as 99+.
		for (int i = 0; i < 100; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "goformbbs/bbs/reply").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("topic_id=202&type=1&reply_content=c" + i).getBytes("UTF-8"));
			}
			assertEquals(200, c.getResponseCode());
		}
		final ProcessDetailActivity detail = open(202, "结婚登记");
		final View badge = detail.findViewById(R.id.right_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("99+", texts(badge).trim());
		// Opening the comments hides the badge and passes the process id as the extra ID.
		click(detail, R.id.right_btn);
		assertEquals(View.GONE, badge.getVisibility());
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(202, comments.getIntExtra("com.garrilor.goform.extra.ID", 0));
	}

	@org.junit.Test
	public void shareSendsLinkToWeChatAndTextToWeibo() throws Exception {
		ProcessDetailActivity detail = openLoaded(201, "办理进京证");
		String link = server.getBaseUrl() + "goform/phoneWordGuide.jsp?pid=201";
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		int[] buttons = { R.id.share_weixin, R.id.share_weixin_pyq };
		for (int i = 0; i < 2; i++) {
			// IWXAPI.requests() keeps every request sent, so the size read before the tap is the
			// index of the new one.
			final int sent = IWXAPI.requests().size();
			click(detail, R.id.right_btn_share);
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			waitFor(() -> IWXAPI.requests().size() > sent);
			SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.requests().get(sent);
			assertEquals(scenes[i], req.scene);
			assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
		}
		String text = detail.getString(R.string.share_content_process, "办理进京证") + link;
		String[] platforms = { "SINA", "TENCENT" };
		buttons = new int[] { R.id.share_sina_weibo, R.id.share_tencent_weibo };
		for (int i = 0; i < 2; i++) {
			// Resetting toasts makes the next toast the share result. Each post is recorded as the
			// platform name, a colon, a space and the shared text with the link appended.
			ShadowToast.reset();
			final int posted = UMSocialService.posts().size();
			click(detail, R.id.right_btn_share);
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(platforms[i] + ": " + text, UMSocialService.posts().get(posted));
			assertEquals(detail.getString(R.string.share_succes), ShadowToast.getTextOfLatestToast());
		}
	}
}
