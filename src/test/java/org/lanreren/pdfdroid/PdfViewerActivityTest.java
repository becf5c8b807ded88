/*
 * Exercises PdfViewerActivity against the test server from download to sharing. open() starts the
 * viewer through Util.openTablePdf from a plain host activity and waits until it shows a
 * DocumentView, shows its error layout or finishes. local() finds where the viewer keeps a table's
 * blank, sample or filled PDF, and served() reads the bytes the server hands out, so tests can
 * seed stale or broken files and compare downloads byte for byte. Favourites, mail and filled
 * forms depend on the logged-in user, and their effects are read back from the server's favourite
 * list, outbox and export directory. drag and pinch build raw MotionEvents to check panning and
 * zoom.
 */
package org.lanreren.pdfdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaren.document.DocumentView;
import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.Constants;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.DataParserUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.net.api.AddCommentAPI;
import com.garrilor.goform.net.api.ExportPdfAPI;
import com.garrilor.goform.net.api.GetFavoriteAPI;
import com.garrilor.goform.net.api.SaveFormAnswerAPI;
import com.garrilor.goform.process.ProcessDetailActivity;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.goform.user.LoginActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Viewing a table: downloads, table info, sample, pages, errors. */
public class PdfViewerActivityTest extends AppTestBase {

	/** Opens the table as the lists do (Util.openTablePdf) and waits until it shows or closes. */
	protected PdfViewerActivity open(int id, int type) throws Exception {
		// The table rows must exist before Util.openTablePdf looks the table up; tests that call
		// local() first install the database themselves because local() reads TableInfoDB too.
		installDatabase();
		// openTablePdf needs an Activity to start from; next(host) then yields the viewer that it
		// started.
		Activity host = launch(Activity.class);
		Util.openTablePdf(host, id, type);
		final PdfViewerActivity viewer = (PdfViewerActivity) next(host);
		// Waiting for any one of the three outcomes lets a failing load end the wait as soon as it
		// happens; callers check afterwards which outcome they got.
		waitFor(() -> viewer.isFinishing() || document(viewer) != null || shown(viewer, R.id.err_layout));
		return viewer;
	}

	/**
	 * The viewer places its DocumentView as the first child of linearLayout; this gives null while
	 * nothing is loaded or when that child is some other view.
	 */
	protected static DocumentView document(Activity viewer) {
		ViewGroup layout = (ViewGroup) viewer.findViewById(R.id.linearLayout);
		View v = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
		return v instanceof DocumentView ? (DocumentView) v : null;
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The local file of a table: blank/sample (fill false) or filled (fill true). */
	protected File local(int id, boolean sample, boolean fill) {
		// Reading the bean from TableInfoDB needs the database installed; an unknown id gives a
		// bean this method cannot use.
		TableInfoDB db = new TableInfoDB(app);
		TableInfoBean bean = db.getTableInfo(id);
		// Filled forms live under the fill-form path and blanks and samples under the table path,
		// both keyed by the same bean, so a filled file and a blank one can share fileName without
		// clashing.
		String dir = fill ? DataParserUtil.buildTableInfoBeanFillFormPath(db, bean) : DataParserUtil.buildTableInfoBeanPath(db, bean);
		// The directory and file name are joined into one relative name under the public external
		// storage root.
		return Environment.getExternalStoragePublicDirectory(dir + "/" + (sample ? bean.sampleName : bean.fileName));
	}

	protected static byte[] served(String name) throws Exception {
		// The relative path resolves against the working directory, so the tests must run from the
		// project root to find the served files.
		return Files.readAllBytes(new File("stubs/data/files/" + name).toPath());
	}

	@Test
	public void downloadsBlankAndSampleThenShowsSamplePages() throws Exception {
		installDatabase();
		// Seeding the sample with another table's bytes gives the viewer a local copy that does
		// not match the server's, so it has to download the sample again.
		File sample = local(104, true, false);
		sample.getParentFile().mkdirs();
		Files.write(sample.toPath(), served("101_s.pdf")); // an old sample: md5 differs
		PdfViewerActivity viewer = open(104, 0);
		DocumentView doc = document(viewer);
		assertNotNull(doc);
		assertArrayEquals(served("104.pdf"), Files.readAllBytes(local(104, false, false).toPath()));
		assertArrayEquals(served("104_s.pdf"), Files.readAllBytes(sample.toPath()));
		// The progress bar and tip still show the last download, the sample, after the blank, at
		// full progress.
		assertEquals(100, ((ProgressBar) viewer.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(viewer.getString(R.string.loading_download_sample_table), text(viewer, R.id.loading_process_tip));
		assertFalse(shown(viewer, R.id.loading_layout));
		assertEquals(viewer.getString(R.string.sample_table_str), text(viewer, R.id.text_title));
		// The latest toast shows the current page over the page count.
		assertEquals("1/1", ShadowToast.getTextOfLatestToast());
		// plain table (no form, no process): print in the middle, the favourite button on the right
		assertEquals(viewer.getString(R.string.pop_menu_print), text(viewer, R.id.bottom_middle_btn));
		assertTrue(shown(viewer, R.id.bottom_right_btn_out_favourite));
		assertFalse(shown(viewer, R.id.bottom_right_btn));

		// a sideways drag moves nothing at fit width; after a pinch out it pans
		drag(doc, 200, 0);
		// At fit width the content is no wider than the view, so a 200 px drag leaves the
		// horizontal scroll at 0.
		assertEquals(0, doc.getScrollX());
		pinch(doc);
		drag(doc, 200, 0);
		assertTrue(doc.getScrollX() > 0);
	}

	@Test
	public void offlineWithCachedBlankShowsBlankAndErrorRetries() throws Exception {
		installDatabase();
		File blank = local(103, false, false);
		blank.getParentFile().mkdirs();
		Files.write(blank.toPath(), served("103.pdf"));
		String base = Constants.TEST_IP;
		// Nothing listens on port 1 of localhost, so every request fails fast; the old address is
		// put back in finally so later tests reach the server.
		Constants.TEST_IP = "http://127.0.0.1:1/";
		try {
			PdfViewerActivity viewer = open(103, 0);
			// With the network gone, the cached blank of 103 is still shown, under the empty-table
			// title.
			assertNotNull(document(viewer));
			assertEquals(viewer.getString(R.string.empty_table_str), text(viewer, R.id.text_title));

			blank.delete();
			// This test never wrote 104 to disk, so with no server the viewer can only show its
			// error layout and a load error toast.
			viewer = open(104, 0);
			assertTrue(shown(viewer, R.id.err_layout));
			assertEquals(viewer.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
			// The server address is restored before the refresh, so the retry can download and
			// replace the error layout with the document.
			Constants.TEST_IP = base;
			click(viewer, R.id.icon_refresh);
			// viewer is reassigned above, so the lambda needs an effectively final copy.
			final PdfViewerActivity v = viewer;
			waitFor(() -> document(v) != null);
			assertFalse(shown(viewer, R.id.err_layout));
		} finally {
			Constants.TEST_IP = base;
		}
	}

	@Test
	public void fileThatIsNotPdfIsDeletedWithToast() throws Exception {
		installDatabase();
		File filled = local(105, false, true);
		filled.getParentFile().mkdirs();
		// An HTML page saved under the filled PDF's name stands for a broken download; the viewer
		// must delete it, toast and finish rather than show it.
		Files.write(filled.toPath(), "<html>not found</html>".getBytes());
		PdfViewerActivity viewer = open(105, 2);
		assertTrue(viewer.isFinishing());
		assertFalse(filled.exists());
		assertEquals(viewer.getString(R.string.pdf_open_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The menu that bottom_right_btn opens is the application's latest popup window; items are
	 * looked up in its content view, so a fresh click is needed before each read to see the
	 * current state.
	 */
	private static View menuItem(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void tap(Dialog d, int id) {
		// Running the looper after the click lets any work the click posted finish before the
		// caller checks the result.
		d.findViewById(id).performClick();
		idle();
	}

	/**
	 * Asks the server for the logged-in user's "table" favourites and returns their dataid values
	 * in the server's order, for example [104, 101] after favouriting 104 and then 101; with
	 * nobody logged in getUid throws a NullPointerException.
	 */
	private static List<Integer> favourites() throws Exception {
		String uid = GoFormApplication.getInst().getLoginUser().getUid();
		JSONArray a = call(new GetFavoriteAPI(uid, "table")).json.getJSONArray("data");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getInt("dataid"));
		}
		return ids;
	}

	@Test
	public void favouritesThroughBottomButtonAndMenuAfterLogin() throws Exception {
		final PdfViewerActivity plain = open(104, 0);
		// Without a login the favourite button only sends the user to LoginActivity.
		click(plain, R.id.bottom_right_btn_out_favourite);
		assertEquals(LoginActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
		login();
		// After login() the same button adds the favourite and swaps to the in-favourite button
		// once the server answers.
		click(plain, R.id.bottom_right_btn_out_favourite);
		waitFor(() -> shown(plain, R.id.bottom_right_btn_in_favourite));
		assertEquals(Arrays.asList(104), favourites());

		// Table 101 shows the menu button on the right instead of the favourite button, so its
		// favourite goes through the popup menu.
		PdfViewerActivity form = open(101, 0);
		click(form, R.id.bottom_right_btn);
		// Clearing toasts first means the wait can only match the toast from this click, not an
		// identical earlier one.
		ShadowToast.reset();
		menuItem(R.id.menu_favourite).performClick();
		waitFor(() -> form.getString(R.string.add_favourite_sucess).equals(ShadowToast.getTextOfLatestToast()));
		// Reopening the menu rebuilds it, so its favourite text now reflects the added state.
		click(form, R.id.bottom_right_btn);
		assertEquals(form.getString(R.string.pop_menu_in_favourite), ((TextView) menuItem(R.id.menu_favourite_text)).getText().toString());
		assertEquals(Arrays.asList(104, 101), favourites());
		ShadowToast.reset();
		// A second click on the same item removes the favourite, leaving only 104 on the server.
		menuItem(R.id.menu_favourite).performClick();
		waitFor(() -> form.getString(R.string.cancel_favourite).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(104), favourites());
	}

	@Test
	public void sharesToWeixinLocalAppAndSina() throws Exception {
		final PdfViewerActivity viewer = open(104, 0);
		// The count before sharing gives the index of the request this share adds to the shared
		// IWXAPI list.
		final int sent = IWXAPI.requests().size();
		click(viewer, R.id.bottom_left_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.share_weixin);
		waitFor(() -> IWXAPI.requests().size() > sent);
		WXMediaMessage msg = ((SendMessageToWX.Req) IWXAPI.requests().get(sent)).message;
		// The WeChat title carries the share link made from the server's base URL and the table
		// id, and the file object points at the downloaded blank.
		assertTrue(msg.title, msg.title.contains(server.getBaseUrl() + "goform/derivation/shareFile?id=104"));
		assertArrayEquals(served("104.pdf"), Files.readAllBytes(new File(((WXFileObject) msg.mediaObject).filePath).toPath()));

		click(viewer, R.id.bottom_left_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.share_local_app);
		// A one-element array lets the lambda store the started intent, since a captured local has
		// to be effectively final.
		final Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		// The chooser wraps the real send intent under EXTRA_INTENT, and that intent carries the
		// file's URI under EXTRA_STREAM.
		Uri file = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is named after the table's title with a .pdf suffix and holds the
		// blank's bytes.
		assertEquals("领取独生子女父母光荣证申请书.pdf", new File(file.getPath()).getName());
		assertArrayEquals(served("104.pdf"), Files.readAllBytes(new File(file.getPath()).toPath()));

		click(viewer, R.id.bottom_left_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.share_sina_weibo);
		idle();
		// UMSocialService.posts() collects every post; the last one must be the Sina post, with
		// its platform prefix, the table title and the share link.
		String post = UMSocialService.posts().get(UMSocialService.posts().size() - 1);
		assertTrue(post, post.startsWith("SINA: ") && post.contains("领取独生子女父母光荣证申请书") && post.contains("shareFile?id=104"));
		assertEquals(viewer.getString(R.string.share_succes), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAFilledFormThatTheServerLacksClosesTheProgress() throws Exception {
		installDatabase();
		File filled = local(105, false, true);
		filled.getParentFile().mkdirs();
		Files.write(filled.toPath(), served("105.pdf"));
		// no one logged in: the server has no filled form of this device to share
		PdfViewerActivity viewer = open(105, 2);
		click(viewer, R.id.bottom_left_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.share_local_app);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressiveDialog);
		// The progress dialog must close on failure and no share intent may follow.
		waitFor(() -> !progress.isShowing());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	/** The newest mail in the server's outbox. */
	private static JSONObject lastMail() throws Exception {
		// Outbox files are compared by the number in their names rather than as strings, so a name
		// holding 12 beats one holding 9. At least one mail must exist: an empty outbox leaves
		// last null, and a missing one makes listFiles return null.
		File last = null;
		for (File f : new File(server.getDataDir(), "outbox").listFiles()) {
			if (last == null || number(f) > number(last)) {
				last = f;
			}
		}
		return new JSONObject(new String(Files.readAllBytes(last.toPath()), "UTF-8"));
	}

	private static int number(File mail) {
		// Every non-digit is dropped before parsing, so a name without digits, or with more digits
		// than an int holds, throws NumberFormatException.
		return Integer.parseInt(mail.getName().replaceAll("\\D", ""));
	}

	/**
	 * Runs the mail share end to end: opens the share dialog, picks service mail, fills in the
	 * address and the subject, then sends.
	 */
	private static void mail(PdfViewerActivity viewer, String address) throws Exception {
		click(viewer, R.id.bottom_left_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.share_service_mail);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_mail)).setText(address);
		((EditText) d.findViewById(R.id.edit_theme)).setText("表格");
		// The toast is reset before sending and any new toast ends the wait, so callers read
		// either the error or the success text.
		ShadowToast.reset();
		tap(d, R.id.btn_send);
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void mailsBlankTable() throws Exception {
		PdfViewerActivity viewer = open(104, 0);
		// A malformed address is turned down with an error toast.
		mail(viewer, "not-an-address");
		assertEquals(viewer.getString(R.string.mail_contant_err), ShadowToast.getTextOfLatestToast());
		mail(viewer, "a@b.cn");
		assertEquals(viewer.getString(R.string.mail_send_ok), ShadowToast.getTextOfLatestToast());
		JSONObject m = lastMail();
		assertEquals("a@b.cn", m.getString("to"));
		// A blank table is mailed with type 2 and its table id; a filled form below uses type 3
		// and the owner's uid.
		assertEquals(2, m.getInt("type"));
		assertEquals(104, m.getInt("tableid"));
		assertEquals("表格", m.getString("content"));
	}

	@Test
	public void showsAndMailsFilledFormAsHistoryOpensIt() throws Exception {
		// The filled form is built as the app would: save an answer on the server, export the PDF,
		// then download it to the local filled path.
		installDatabase();
		login();
		Map<String, FillFormAnswer> answers = new HashMap<String, FillFormAnswer>();
		FillFormAnswer a = new FillFormAnswer();
		a.setForm_index("105_1");
		a.setForm_value("张三");
		a.setLocal_type(1000);
		answers.put("105_1", a);
		assertTrue(call(new SaveFormAnswerAPI(105, "申请结婚登记声明书", answers)).isResultOk());
		final String url = ((ExportPdfAPI.ExportPdfAPIResponse) call(new ExportPdfAPI(105))).pdfUrl;
		final int[] result = { -1 };
		// The download callback reports 0 on success; starting at -1 keeps the wait going until
		// that report arrives.
		FileDownloadManager.getInstance().startDownloadFillTable(105, url, (u, r, f) -> result[0] = r, null);
		waitFor(() -> result[0] == 0);

		PdfViewerActivity viewer = open(105, 2);
		assertNotNull(document(viewer));
		assertEquals("申请结婚登记声明书", text(viewer, R.id.text_title));
		// The export's file path on the server is the URL minus the base URL, so base + "x/y.pdf"
		// maps to "x/y.pdf" under the data directory.
		File exported = new File(server.getDataDir(), url.substring(server.getBaseUrl().length()));
		assertArrayEquals(Files.readAllBytes(exported.toPath()), Files.readAllBytes(local(105, false, true).toPath()));
		mail(viewer, "c@d.cn");
		JSONObject m = lastMail();
		assertEquals(3, m.getInt("type"));
		assertEquals(GoFormApplication.getInst().getLoginUser().getUid(), m.getString("owner"));
	}

	@Test
	public void menuGoesToProcessPrintsAndOpensComments() throws Exception {
		installDatabase();
		// Adding a comment before opening makes the comment badge show a count of 1.
		call(new AddCommentAPI(101, "0", 0, "好用", null));
		PdfViewerActivity viewer = open(101, 0);
		waitFor(() -> shown(viewer, R.id.right_count));
		assertEquals("1", text(viewer, R.id.right_count));

		click(viewer, R.id.bottom_right_btn);
		// The go-to item is visible because table 101 belongs to a process; 201 is that process's
		// id in the installed data.
		assertEquals(View.VISIBLE, menuItem(R.id.menu_goto).getVisibility());
		menuItem(R.id.menu_goto).performClick();
		Intent process = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ProcessDetailActivity.class.getName(), process.getComponent().getClassName());
		assertEquals(201, process.getIntExtra("pid", 0));

		click(viewer, R.id.bottom_right_btn);
		menuItem(R.id.menu_print).performClick();
		idle();
		// With no print app installed the print item only shows an alert saying so.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("没有安装打印"));

		click(viewer, R.id.common_help);
		Intent comments = shadowOf(viewer).getNextStartedActivity();
		// The help button opens the comments for this table by id and hides the count badge.
		assertEquals(101, comments.getIntExtra("com.garrilor.goform.extra.ID", 0));
		assertFalse(shown(viewer, R.id.right_count));
	}

	/**
	 * Presses at (300, 300) and moves the finger against the drag in five 20 ms steps, then lifts
	 * it at 120 ms. With dx 200 the finger goes to x 260, 220, 180, 140 and 100, which scrolls the
	 * content right.
	 */
	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 300, y = 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - dx * i / 5, y - dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
		idle();
	}

	/**
	 * Spreads two fingers along the diagonal: pointer 0 from (280, 280) and pointer 1 from (320,
	 * 320), each moving 15 px per step for ten steps, to (130, 130) and (470, 470). Their gap
	 * grows about eightfold, which zooms in. Pointer 1 is lifted before pointer 0, as a real pinch
	 * ends.
	 */
	private static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(280, 300), 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer index sits in the action's upper bits, so shifting 1 by
		// ACTION_POINTER_INDEX_SHIFT marks the second pointer as the one going down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(280, 320), 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, props, coords(280 - 15 * i, 320 + 15 * i), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(130, 470), 0, 0, 1, 1, 0, 0, 0, 0));
		// With a count of 1 only the first entry of props and coords is read, so pointer 0 ends at
		// (130, 130).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 1, props, coords(130, 470), 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	/**
	 * Puts pointer 0 at (a, a) and pointer 1 at (b, b), so both fingers move along the diagonal.
	 */
	private static MotionEvent.PointerCoords[] coords(float a, float b) {
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = a;
		c[0].y = a;
		c[1].x = b;
		c[1].y = b;
		return c;
	}
}
