/*
 * Tests the history of filled forms. SaveFormAnswerAPI stores an empty answer for three tables.
 * MyHistoryActivity lists them sorted by the pinyin of their names, whatever order the server
 * gives, keeps the same three in its cache, and opens a tapped row as a PdfViewerActivity with id
 * and type extras. With nothing filled, the no_history text is shown.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.bean.HistoryBean;
import com.garrilor.goform.net.api.SaveFormAnswerAPI;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;

import java.util.HashMap;

/** My history (MyHistoryActivity): the forms filled on the server, and the filled PDF. */
public class HistoryTest extends AppTestBase {

	@Test
	public void filledFormsSortedByPinyinAndTapOpensTheFilledPdf() throws Exception {
		installDatabase();
		login();
		// saved newest last, so the server lists them 105, 101, 108
		for (int id : new int[] { 108, 101, 105 }) {
			// The answer is empty, with no attachment and no fields, and it must still be enough
			// for the table to be listed.
			call(new SaveFormAnswerAPI(id, null, new HashMap<String, FillFormAnswer>()));
		}
		MyHistoryActivity page = launch(MyHistoryActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 3);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			order.append(((HistoryBean) list.getAdapter().getItem(i)).getTableId()).append(' ');
		}
		// The server's order (105, 101, 108) is re-sorted on screen into 101, 105, 108.
		assertEquals("101 105 108 ", order.toString());
		assertEquals(3, MyHistoryActivity.getCacheHistoryBean(page).size());

		// CollectionTest's tapRow is used because the click needs a laid-out child row.
		CollectionTest.tapRow(list, 1);
		// The PDF starts only after asynchronous work; peek waits without consuming the intent
		// read next.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(105, open.getIntExtra("id", 0));
		assertEquals(2, open.getIntExtra("type", 0));
	}

	@Test
	public void nothingFilledShowsTheEmptyText() throws Exception {
		installDatabase();
		login();
		MyHistoryActivity page = launch(MyHistoryActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		// Any empty view counts as the load having ended.
		waitFor(() -> list.getEmptyView() != null);
		assertTrue(texts(page).contains(page.getString(R.string.no_history)));
	}
}
