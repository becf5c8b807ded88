/*
 * Tests the favourites screen against the server. Three favourites are added through
 * AddFavoriteAPI for the logged-in user. MyCollectionActivity loads them: tapping a row opens
 * PdfViewerActivity with that table's id, and edit mode lets selected rows be deleted after a
 * confirmation dialog, which GetFavoriteAPI then confirms on the server. An account with no
 * favourites shows the empty text. The static row and tapRow helpers are also used by HistoryTest.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.net.api.AddFavoriteAPI;
import com.garrilor.goform.net.api.GetFavoriteAPI;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collection (MyCollectionActivity): the favourite tables from the server. */
public class CollectionTest extends AppTestBase {

	/** The row's view, the list laid out as on a phone screen. */
	public static View row(AbsListView list, int position) {
		// The list is measured and laid out at 480 by 1600 pixels so it creates its child views;
		// without layout getChildAt returns null. Only rows that fit in that height can be
		// reached.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible row, so the position is made relative to it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tapRow(AbsListView list, int position) {
		// The laid-out child is passed, so the click sees the row view the list really holds.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	@Test
	public void favouritesListedOpenedAndSeveralDeleted() throws Exception {
		installDatabase();
		login();
		String uid = GoFormApplication.getInst().getLoginUser().getUid();
		// Three favourite tables, 101, 105 and 108, named "t101" and so on.
		for (int id : new int[] { 101, 105, 108 }) {
			call(new AddFavoriteAPI(uid, "table", id, "t" + id));
		}
		MyCollectionActivity page = launch(MyCollectionActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		// The list fills from the server asynchronously, so the test polls for three rows.
		waitFor(() -> list.getCount() == 3);
		assertTrue(texts(page).contains("办理进京证录入信息登记表"));

		// Whatever item the server puts first, its id must match the id extra of the opened PDF.
		BaseInfoBean first = (BaseInfoBean) list.getAdapter().getItem(0);
		tapRow(list, 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first.id, open.getIntExtra("id", 0));

		// The right button enters edit mode, which shows the delete button.
		click(page, R.id.right_btn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete).getVisibility());
		// Rows 0 and 2 are selected; each row() call lays the list out again before reading the
		// child.
		row(list, 0).findViewById(R.id.selector).performClick();
		row(list, 2).findViewById(R.id.selector).performClick();
		click(page, R.id.delete);
		// The confirmation dialog's OK runs the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Two of the three are removed, leaving one row. A toast confirms it, edit mode ends with
		// the delete button hidden, and the server agrees.
		waitFor(() -> list.getCount() == 1);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.delete).getVisibility());
		assertEquals(1, call(new GetFavoriteAPI(uid, "table")).json.getJSONArray("data").length());
	}

	@Test
	public void noFavouritesShowsTheEmptyText() throws Exception {
		installDatabase();
		login();
		MyCollectionActivity page = launch(MyCollectionActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		// The empty view is set only once the load completes, so the test polls for it.
		waitFor(() -> list.getEmptyView() == page.findViewById(R.id.empty_title));
		assertEquals("还没有收藏的表格", text(page, R.id.empty_title));
	}
}
