/*
 * Drives the form-filling screen end to end. fill logs in when needed, opens a table in the PDF
 * viewer, taps its middle bottom button and returns the FillFormActivity once its pager has an
 * adapter. row, input and choose then find and operate question rows on the pager's shown page
 * only. Answers are read back from the server with GetFilledFormDataAPI and keyed by form_index,
 * such as 101_1. A ListView only has child views for rows that fit on screen, so the tall screen
 * qualifier keeps laid out the rows these tests index into.
 */
package com.garrilor.goform.fillform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.Constants;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.fillform.view.FillFormCheckBoxView;
import com.garrilor.goform.fillform.view.FillFormDateView;
import com.garrilor.goform.fillform.view.FillFormInputEditorView;
import com.garrilor.goform.fillform.view.FillFormOptionView;
import com.garrilor.goform.fillform.view.FillFormSexView;
import com.garrilor.goform.fillform.view.FillFormSingleCheckBoxView;
import com.garrilor.goform.net.api.GetFilledFormDataAPI;
import com.garrilor.goform.user.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Filling a form: from the viewer's fill button to the saved answers and the filled PDF. */
@Config(qualifiers = "w360dp-h2400dp")
public class FillFormActivityTest extends AppTestBase {

	/**
	 * Opens table id from a bare host activity and returns the started viewer once its
	 * linearLayout has children, so its bottom buttons can be clicked.
	 */
	private PdfViewerActivity viewer(int id) throws Exception {
		Activity host = launch(Activity.class);
		Util.openTablePdf(host, id, 0);
		final PdfViewerActivity viewer = (PdfViewerActivity) next(host);
		waitFor(() -> ((ViewGroup) viewer.findViewById(R.id.linearLayout)).getChildCount() > 0);
		return viewer;
	}

	/** Logs in, opens the table and taps its fill button; waits for the questions. */
	private FillFormActivity fill(int id) throws Exception {
		installDatabase();
		// A second fill in the same test, as the back test makes, finds the user still logged in
		// and skips login.
		if (!com.garrilor.goform.GoFormApplication.getInst().isLoginIn()) {
			login();
		}
		PdfViewerActivity viewer = viewer(id);
		click(viewer, R.id.bottom_middle_btn);
		return loaded((FillFormActivity) next(viewer));
	}

	private static FillFormActivity loaded(final FillFormActivity form) throws Exception {
		// A non-null pager adapter is taken as the sign that the questions arrived; the extra 500
		// ms idle lets the pages lay out before rows are searched.
		waitFor(() -> ((FillFormViewPager) form.findViewById(R.id.pager)).getAdapter() != null);
		idleFor(500);
		return form;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> all(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		// The walk is pre-order and in child order. isShown is false under a hidden ancestor, so
		// collapsed sub-questions never shift the indexes callers use.
		if (cls.isInstance(root) && root.isShown()) {
			out.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return out;
	}

	/** Row i of a kind on the page shown (the pager keeps its neighbours too). */
	private static <T extends View> T row(Activity a, Class<T> cls, int i) {
		View root = a.getWindow().getDecorView();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		for (int c = 0; pager != null && c < pager.getChildCount(); c++) {
			// The pager keeps neighbour pages as children too. The shown one is the child whose
			// left edge equals currentItem times the pager width, so item 2 at width 1080 is the
			// child at left 2160. With no pager the whole window is searched.
			if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				root = pager.getChildAt(c);
			}
		}
		// Throws IndexOutOfBoundsException when fewer than i+1 such rows are shown.
		return all(root, cls).get(i);
	}

	private static EditText input(Activity a, int i) {
		// Counts only input rows, so input(a, 1) is the second text field on the page, whatever
		// other rows lie between.
		return (EditText) row(a, FillFormInputEditorView.class, i).findViewById(R.id.form_item_edittext);
	}

	/** Taps a dialog row and picks item {@code item} of the dialog's list. */
	private static void choose(View row, int item) {
		row.findViewById(R.id.check_box_bg).performClick();
		idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Item indexes are positions in the dialog's list: item 1 on the sex row is saved as "1"
		// in savesEveryAnswerKind.
		shadowOf(list).performItemClick(item);
		idleFor(100);
	}

	private static Map<String, String> saved(int id) throws Exception {
		// The response's data field is a JSON array of objects with form_index and form_value; a
		// repeated form_index keeps the last value.
		JSONArray a = new JSONArray(((GetFilledFormDataAPI.GetFilledFormDataAPIResponse) call(new GetFilledFormDataAPI(id))).data);
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < a.length(); i++) {
			m.put(a.getJSONObject(i).getString("form_index"), a.getJSONObject(i).getString("form_value"));
		}
		return m;
	}

	@Test
	public void fillButtonOpensFormAfterLogin() throws Exception {
		installDatabase();
		PdfViewerActivity viewer = viewer(101);
		assertEquals(viewer.getString(R.string.pop_menu_fix), ((TextView) viewer.findViewById(R.id.bottom_middle_btn)).getText().toString());
		click(viewer, R.id.bottom_middle_btn);
		// With no user logged in, the tap starts LoginActivity for a result rather than the form.
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		String[] user = login();
		// Handing RESULT_OK back, as the login screen would, makes the viewer go on to start the
		// form.
		shadowOf(viewer).receiveResult(intent, Activity.RESULT_OK, null);
		FillFormActivity form = loaded((FillFormActivity) next(viewer));
		assertEquals("车主信息", ((TextView) form.findViewById(R.id.common_title)).getText().toString());
		String shown = texts(form);
		assertTrue(shown, shown.contains("车辆信息") && shown.contains("车主姓名") && shown.contains(form.getString(R.string.common_next)));
		assertNotNull(user);
	}

	@Test
	public void savesEveryAnswerKindExportsAndShowsFilledPdf() throws Exception {
		FillFormActivity form = fill(101);
		// Page one holds name, sex, ID number and phone inputs plus a date row; input indexes skip
		// the rows that aren't inputs.
		input(form, 0).setText("张三");
		choose(row(form, FillFormSexView.class, 0), 1);
		input(form, 1).setText("11010519491231002X");
		input(form, 2).setText("13800000000");
		// Confirming the date dialog unchanged stores a number at 101_5, which is checked only to
		// be positive.
		row(form, FillFormDateView.class, 0).findViewById(R.id.check_box_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		click(form, R.id.nextBtn);
		idleFor(500);
		assertEquals("车辆信息", ((TextView) form.findViewById(R.id.common_title)).getText().toString());
		input(form, 0).setText("京A12345");
		// Item 1 of this option list is saved as its text, 中型客车, at 101_7, unlike the sex row's
		// index.
		choose(row(form, FillFormOptionView.class, 0), 1);
		choose(row(form, FillFormSingleCheckBoxView.class, 0), 1);
		ListView list = (ListView) row(form, FillFormSingleCheckBoxView.class, 0).getParent();
		// The single-checkbox row's parent list is scanned for the child whose text is exactly 否
		// followed by a newline.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals("否\n")) {
				list.performItemClick(list.getChildAt(i), i, 0); // the chosen option opens its questions
			}
		}
		idleFor(100);
		String shown = texts(form);
		assertTrue(shown, shown.contains("上次通行证编号"));
		// The revealed sub-question is now input 1, which pushes the email input to index 2.
		input(form, 1).setText("TX-9");
		input(form, 2).setText("a@b.cn");
		click(form, R.id.nextBtn);
		waitFor(form::isFinishing);

		Map<String, String> s = saved(101);
		// Keys are the table id, an underscore and the question index; a sub-question extends its
		// parent's key, as 101_8b2 does under 101_8b.
		assertEquals("张三", s.get("101_1"));
		assertEquals("1", s.get("101_2"));
		assertEquals("11010519491231002X", s.get("101_3"));
		assertTrue(Long.parseLong(s.get("101_5")) > 0);
		assertEquals("中型客车", s.get("101_7"));
		assertEquals("0", s.get("101_8b"));
		assertEquals("TX-9", s.get("101_8b2"));
		assertEquals("a@b.cn", s.get("101_9"));
		// After closing, the form starts the viewer again for the filled PDF, with type 2.
		Intent pdf = shadowOf(form).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(2, pdf.getIntExtra("type", 0));
	}

	@Test
	public void multipleChoiceWithSubQuestionsThroughItsScreen() throws Exception {
		FillFormActivity form = fill(105);
		((FillFormViewPager) form.findViewById(R.id.pager)).setCurrentItem(2);
		idleFor(500);
		FillFormCheckBoxView box = row(form, FillFormCheckBoxView.class, 0);
		ViewGroup items = (ViewGroup) box.findViewById(R.id.chexbox_layout);
		items.getChildAt(0).performClick();
		items.getChildAt(2).performClick();
		idle();
		// The sub-answer lands at 105_11c1, so the screen started by these ticks holds the
		// questions of option 2.
		MutilpleChoiceActivity sub = (MutilpleChoiceActivity) next(form);
		input(sub, 0).setText("2");
		click(sub, R.id.common_confirm);
		// Robolectric doesn't route a finished activity's result back by itself, so the request
		// intent, result code and data are handed to the form.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		click(form, R.id.common_confirm);
		waitFor(form::isFinishing);
		Map<String, String> s = saved(105);
		assertEquals("0", s.get("105_11a"));
		assertEquals("0", s.get("105_11c"));
		assertEquals("2", s.get("105_11c1"));
	}

	@Test
	public void backQueuesAnswersAndReopeningRestoresThem() throws Exception {
		FillFormActivity form = fill(108);
		input(form, 0).setText("李四");
		choose(row(form, FillFormSexView.class, 0), 0);
		// Back closes the form at once and queues the answers, so the server is polled for the
		// name instead of checked once.
		click(form, R.id.common_back);
		assertTrue(form.isFinishing());
		waitFor(() -> "李四".equals(saved(108).get("108_1")));
		assertEquals("0", saved(108).get("108_3"));

		form = fill(108);
		assertEquals("李四", input(form, 0).getText().toString());
		assertEquals("男", ((TextView) row(form, FillFormSexView.class, 0).findViewById(R.id.checkbox_title)).getText().toString());
	}

	@Test
	public void emptyFormOnlyToastsAndFailedSaveDismissesDialog() throws Exception {
		FillFormActivity form = fill(105);
		click(form, R.id.common_confirm);
		assertEquals(form.getString(R.string.fill_form_data_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		input(form, 0).setText("王五");
		// TEST_IP is static and later tests read it, so the finally block always restores it.
		String base = Constants.TEST_IP;
		// an address where the server has no such API: the upload fails at once
		Constants.TEST_IP = base + "offline/";
		try {
			click(form, R.id.common_confirm);
			waitFor(() -> form.getString(R.string.save_form_answer_data_fail).equals(ShadowToast.getTextOfLatestToast()));
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress dialog shown during the save is either gone or dismissed once the
			// failure toast appears.
			assertTrue(progress == null || !progress.isShowing());
		} finally {
			Constants.TEST_IP = base;
		}
	}

	@Test
	public void uploadQueueKeepsFailedTaskUntilNextUpload() throws Exception {
		installDatabase();
		login();
		Map<String, FillFormAnswer> answers = new HashMap<String, FillFormAnswer>();
		FillFormAnswer a = new FillFormAnswer();
		a.setForm_index("101_1");
		a.setForm_value("赵六");
		answers.put("101_1", a);
		String base = Constants.TEST_IP;
		// an address where the server has no such API: the upload fails at once
		Constants.TEST_IP = base + "offline/";
		FilledFormUploadCache cache = FilledFormUploadCache.getInstance();
		try {
			cache.addTask(101, "办理进京证录入信息登记表", answers);
			// settle lets the failing upload finish before the address is restored, so it can't
			// reach the working server.
			settle(3000);
		} finally {
			Constants.TEST_IP = base;
		}
		assertEquals("赵六", cache.getFormUploadCacheData(101).get("101_1"));
		// Any new task, even one with no answers, also sends the kept 101 task; its cache entry is
		// removed once that upload succeeds.
		cache.addTask(102, "行政许可申请表", new HashMap<String, FillFormAnswer>());
		waitFor(() -> cache.getFormUploadCacheData(101) == null);
		assertEquals("赵六", saved(101).get("101_1"));

		// two tasks queued before the first reply: each is sent once
		a.setForm_value("孙七");
		FillFormAnswer b = new FillFormAnswer();
		b.setForm_index("108_1");
		b.setForm_value("周八");
		Map<String, FillFormAnswer> other = new HashMap<String, FillFormAnswer>();
		other.put("108_1", b);
		cache.addTask(101, "办理进京证录入信息登记表", answers);
		cache.addTask(108, "中国公民出入境证件申请表", other);
		waitFor(() -> cache.getFormUploadCacheData(108) == null);
		settle(500);
		assertEquals("孙七", saved(101).get("101_1"));
		assertEquals("周八", saved(108).get("108_1"));
	}

	/**
	 * Sends one key press at the end of the text through key events, as a keyboard would, so
	 * per-key rules such as the ID row's letter check apply.
	 */
	private static void type(EditText e, int key) {
		e.requestFocus();
		e.setSelection(e.getText().length());
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void inputRowsTakeTheirKindsOfText() throws Exception {
		FillFormActivity form = fill(101);
		EditText name = input(form, 0), id = input(form, 1), phone = input(form, 2);
		assertEquals(InputType.TYPE_CLASS_NUMBER, phone.getInputType());
		id.setText("1234567890123456");
		type(id, KeyEvent.KEYCODE_X);
		assertEquals("1234567890123456", id.getText().toString()); // a letter only as the 18th character
		type(id, KeyEvent.KEYCODE_7);
		type(id, KeyEvent.KEYCODE_X);
		// Compared in lower case, so either case of the typed X passes.
		assertEquals("12345678901234567x", id.getText().toString().toLowerCase());
		name.setText("一二三四五六七八九十一二三四五六七八九十多");
		assertEquals(20, name.getText().length()); // max_length 20
		ListView rows = (ListView) row(form, FillFormInputEditorView.class, 0).getParent();
		int last = rows.getChildCount() - 1;
		rows.performItemClick(rows.getChildAt(last), rows.getFirstVisiblePosition() + last, 0); // the footer row beside its button
		idle();
		// Tapping the footer row itself leaves the pager on page 0.
		assertEquals(0, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());
		click(form, R.id.nextBtn);
		idleFor(500);
		EditText plate = input(form, 0);
		// The mask isolates the class, since the capital-letters flag shares the same int.
		assertEquals(InputType.TYPE_CLASS_TEXT, plate.getInputType() & InputType.TYPE_MASK_CLASS);
		assertTrue((plate.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0);
	}
}
