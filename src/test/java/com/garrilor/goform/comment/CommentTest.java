/*
 * Tests the comment screens against the local server. It covers the hot and newest sections,
 * paging on scroll with a footer, and pull-to-refresh, including a refresh that races a page load.
 * It also covers replies, single praise, a picture comment through the camera and the send screen,
 * and the full-screen gallery. Data is set up through the app's API classes via call(), under a
 * fresh topic per test, so comments from other tests don't mix in. The tests show a first page of
 * 10 newest comments below up to two hot ones, and later pages appended at a scroll stop.
 */
package com.garrilor.goform.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.camera.CameraActivity;
import com.garrilor.goform.camera.PreviewActivity;
import com.garrilor.goform.net.api.AddCommentAPI;
import com.garrilor.goform.net.api.AddPraiseAPI;
import com.garrilor.goform.user.CollectionTest;
import com.garrilor.goform.user.ProfileTest;
import com.garrilor.goform.widget.gallery.GalleryAdapter;
import com.garrilor.goform.widget.gallery.MGalleryView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Comments of a table or a process (CommentActivity, CommentSendActivity, CommentImageActivity). */
public class CommentTest extends AppTestBase {

	private static int topic() {
		// Taken from the clock, so each test writes under its own topic id.
		return 1000 + (int) (System.nanoTime() % 1000000);
	}

	/** A comment by the logged-in user, through the app's API; its id. */
	private static int post(int topic, String text) throws Exception {
		// Posts a table comment under the given topic and returns the new comment's id from the
		// reply's "data" field.
		return call(new AddCommentAPI(topic, CommentActivity.COMMENT_TYPE_TABLE, 0, text, null)).json.getInt("data");
	}

	/** As PdfViewerActivity opens the comments of a table. */
	private CommentActivity open(int topic) {
		return launch(CommentActivity.class, new Intent(app, CommentActivity.class).setAction(CommentActivity.ACTION_TABLE_COMMENT)
				.putExtra(CommentActivity.EXTRA_ID, topic).putExtra(CommentActivity.EXTRA_NAME, "办理进京证录入信息登记表"));
	}

	/** Row {@code i} as the list shows it. */
	private static View row(CommentActivity page, int i) {
		// Builds the row view straight from the adapter, so rows that are off screen can be read
		// too.
		return page.mAdapter.getView(i, null, page.mListView.getRefreshableView());
	}

	private static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// null when the view is hidden, so assertNull means "not shown".
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * All events share one time and move from y=10 to y=1000 in 30-pixel steps, so the list sees a
	 * long downward drag, then a release.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 1000; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		idle();
	}

	@Test
	public void hotThenNewestPagedAtTheBottomAndPulledToRefresh() throws Exception {
		int topic = topic();
		login();
		// 12 comments: 2 hot rows plus a first page of 10 newest gives 12 rows; the remaining 2
		// come as the next page.
		int[] ids = new int[12];
		for (int i = 0; i < 12; i++) {
			ids[i] = post(topic, "第" + i + "条");
		}
		// Comment 3 gets two praises and comment 7 one, making them the hot rows, 3 first.
		call(new AddPraiseAPI(ids[3], "u1"));
		call(new AddPraiseAPI(ids[3], "u2"));
		call(new AddPraiseAPI(ids[7], "u1"));
		login();

		CommentActivity page = open(topic);
		assertEquals("表格：办理进京证录入信息登记表", text(page, R.id.left_btn));
		waitFor(() -> page.mAdapter.getCount() == 12);
		// The section title shows only on the first row of each section, so row 1 has none.
		assertEquals("热门评论", text(row(page, 0), R.id.comment_title));
		assertEquals("第3条", text(row(page, 0), R.id.comment_content));
		assertEquals("2 赞", text(row(page, 0), R.id.comment_praise_btn));
		assertEquals("第7条", text(row(page, 1), R.id.comment_content));
		assertNull(text(row(page, 1), R.id.comment_title));
		assertEquals("最新评论", text(row(page, 2), R.id.comment_title));
		// The newest section starts with comment 11, the last one posted.
		assertEquals("第11条", text(row(page, 2), R.id.comment_content));
		ListView list = page.mListView.getRefreshableView();
		// The footer shows while more pages remain.
		assertEquals(1, list.getFooterViewsCount());

		// scrolled to the bottom: the next page, the last
		CollectionTest.row(list, list.getCount() - 1);
		list.setSelection(list.getCount() - 1);
		CollectionTest.row(list, list.getCount() - 1);
		// stopped there twice before the page came: it is asked for and added once
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> page.mAdapter.getCount() == 14);
		settle(500);
		// Still 14 after waiting more: 12 plus comments 1 and 0, added once.
		assertEquals(14, page.mAdapter.getCount());
		assertEquals("第0条", text(row(page, 13), R.id.comment_content));
		// After the last page the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		// A 13th comment the page hasn't loaded; the refresh must show it at the head of the
		// newest section, row 2.
		post(topic, "新的一条");
		list.setSelection(0);
		CollectionTest.row(list, 0);
		pullDown(page.mListView);
		// The refresh goes back to 12 rows, replacing the list with page 1 and dropping page 2.
		waitFor(() -> page.mAdapter.getCount() == 12);
		assertEquals("新的一条", text(row(page, 2), R.id.comment_content));
		// The user's own comments are named "我".
		assertEquals("我", text(row(page, 2), R.id.comment_name));

		// refreshed while the next page was on its way: the first page shows, and the next stop asks for page 2
		list.setSelection(list.getCount() - 1);
		CollectionTest.row(list, list.getCount() - 1);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A real-time sleep, so the page request is in flight when the refresh starts.
		Thread.sleep(300);
		page.onPullDownToRefresh(page.mListView);
		settle(500);
		// Still 12: the late page reply is not appended after the refresh.
		assertEquals(12, page.mAdapter.getCount());
		list.setSelection(list.getCount() - 1);
		CollectionTest.row(list, list.getCount() - 1);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 15 = 12 rows plus comments 2, 1 and 0, the rest of the 13, so page 2 was asked for
		// again.
		waitFor(() -> page.mAdapter.getCount() == 15);
	}

	@Test
	public void replyToACommentAndPraiseItOnce() throws Exception {
		int topic = topic();
		String author = login()[0];
		int first = post(topic, "原评论");
		call(new AddPraiseAPI(first, "u1"));
		login();
		CommentActivity page = open(topic);
		waitFor(() -> page.mAdapter.getCount() == 2);
		// Other users show as "*" followed by the last four characters of their name.
		String name = "*" + author.substring(author.length() - 4);
		// Row 1 is the comment's copy in the newest section; row 0 is its hot copy.
		assertEquals(name, text(row(page, 1), R.id.comment_name));

		// praise: counted once, on both copies (hot and newest)
		row(page, 0).findViewById(R.id.comment_praise_btn).performClick();
		waitFor(() -> "2 赞".equals(text(row(page, 1), R.id.comment_praise_btn)));
		assertFalse(row(page, 0).findViewById(R.id.comment_praise_btn).isEnabled());
		assertFalse(row(page, 1).findViewById(R.id.comment_praise_btn).isEnabled());
		// A second praise from the same user through the API gives a null result.
		assertNull(call(new AddPraiseAPI(first, GoFormApplication.getInst().getCurrentId())));

		// reply
		ListView list = page.mListView.getRefreshableView();
		// Item positions count header views, so adapter row 1 is shifted by them.
		int position = 1 + list.getHeaderViewsCount();
		list.performItemClick(CollectionTest.row(list, position), position, position);
		EditText input = page.mEditText;
		// Picking a comment turns the input into a reply, with the author in the hint.
		assertEquals("回复" + name + "：", input.getHint().toString());
		input.setText("回复内容");
		click(page, R.id.send_btn);
		waitFor(() -> page.mAdapter.getCount() == 3);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("回复内容", text(row(page, 1), R.id.comment_content));
		// The reply quotes the original, prefixed with its author's masked name.
		assertEquals(name + "：原评论", text(row(page, 1), R.id.comment_reply_content));
		// The input is cleared after a successful send.
		assertEquals("", input.getText().toString());
		// praised before: still disabled after the reload
		assertFalse(row(page, 2).findViewById(R.id.comment_praise_btn).isEnabled());
	}

	@Test
	public void pictureFromTheCameraSentThroughTheSendScreenAndShownFullScreen() throws Exception {
		int topic = topic();
		login();
		CommentActivity page = launch(CommentActivity.class, new Intent(app, CommentActivity.class)
				.setAction(CommentActivity.ACTION_PROCESS_COMMENT).putExtra(CommentActivity.EXTRA_ID, topic)
				.putExtra(CommentActivity.EXTRA_NAME, "办理进京证"));
		assertEquals("办事指南：办理进京证", text(page, R.id.left_btn));
		// The empty view is set once the first, empty load ends.
		waitFor(() -> page.mListView.getRefreshableView().getEmptyView() != null);
		assertTrue(texts(page).contains("还没有评论，快来抢沙发吧"));
		click(page, R.id.send_btn);
		// Empty text is refused with a toast, and nothing is sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		page.mEditText.setText("带图的评论");
		click(page, R.id.camera_btn);
		// Choosing the first option of the picture chooser leads to the camera, as the assertion
		// below shows.
		ProfileTest.pick(0);
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The camera intent carries the file to write; the test writes a 1600x1200 JPEG there
		// itself.
		File photo = new File(camera.intent.getStringExtra(PreviewActivity.EXTRA_FILE_PATH));
		ProfileTest.writeJpeg(photo, 1600, 1200);
		// RESULT_OK from the camera makes the page start the send screen for a result.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult send = shadowOf(page).getNextStartedActivityForResult();
		CommentSendActivity sendPage = launch(CommentSendActivity.class, send.intent);
		assertEquals("带图的评论", text(sendPage, R.id.comment_content));
		assertNotNull(((ImageView) sendPage.findViewById(R.id.comment_image)).getDrawable());
		click(sendPage, R.id.right_btn);
		// Sending uploads the comment and finishes with RESULT_OK, which is then handed back to
		// the page by hand.
		waitFor(sendPage::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sendPage).getResultCode());
		shadowOf(page).receiveResult(send.intent, Activity.RESULT_OK, null);
		// The photo file is deleted once the comment is sent.
		assertFalse(photo.exists());
		waitFor(() -> page.mAdapter.getCount() == 1);
		View row = row(page, 0);
		assertEquals("带图的评论", text(row, R.id.comment_content));

		row.findViewById(R.id.comment_image).performClick();
		Intent full = shadowOf(page).getNextStartedActivity();
		assertEquals(CommentImageActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen screen receives the posted picture's URL.
		assertTrue(full.getStringExtra("imageUrl").endsWith(".jpg"));
		assertFalse(launch(CommentImageActivity.class, full).isFinishing());
	}

	@Test
	public void galleryWithNeighboursShowsTheSelectedPicture() {
		CommentImageActivity page = launch(CommentImageActivity.class, new Intent(app, CommentImageActivity.class));
		MGalleryView gallery = page.mMoveViewGroup;
		// One neighbour kept on each side, so selecting the middle of three items lays out all
		// three.
		gallery.setLeftRightCache(1);
		// Three entries; only the layout is checked, not the pictures.
		gallery.setAdapter(new GalleryAdapter(page, Arrays.asList("", "", "")));
		gallery.setSelection(1);
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 800);
		assertEquals(3, gallery.getChildCount());
		// The scroll offset equals the middle child's left edge, so the selected picture fills the
		// view.
		assertEquals(gallery.getChildAt(1).getLeft(), gallery.getScrollX());
	}
}
