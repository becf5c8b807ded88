/*
 * Exercises home's two tabs, hot processes in a grid and hot tables in a list, and the category
 * trees that the right button opens. Data comes from the sync that HomeTestBase.home waits for.
 * Tapping a leaf must start the detail or PDF screen with the item's id. It also puts the item at
 * the head of the city's history, which the lists show first, with a marker, once home resumes.
 * The tree tests go down through categories, then back up with the back key or by tapping a
 * breadcrumb.
 */
package com.garrilor.goform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.process.ProcessDetailActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;

import java.util.List;

/** The city's hot processes and hot tables, and the category trees behind "more". */
public class HomeListsTest extends HomeTestBase {

	/**
	 * Checks the last intent home started: its target class and the int extra under key. A missing
	 * extra reads as 0, so an expected id of 0 couldn't be told apart from no extra.
	 */
	private static void assertOpened(HomepageActivity home, Class<?> cls, String key, int id) {
		Intent intent = started(home);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra(key, 0));
	}

	/**
	 * Newest entry of MobclickAgent.events(); throws if nothing was recorded.
	 */
	private static String lastEvent() {
		List<String> events = MobclickAgent.events();
		return events.get(events.size() - 1);
	}

	@Test
	public void hotProcessesRecentFirstTapOpensDetail() throws Exception {
		HomepageActivity home = home("北京");
		GridView grid = (GridView) home.findViewById(R.id.hot_process_grid);
		// Four items once the sync is done; a smaller count means the grid hasn't loaded yet.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("办理进京证\n结婚登记\n申领普通护照\n机动车驾驶证申领\n", names(grid.getAdapter()));
		tap(grid, "申领普通护照");
		assertOpened(home, ProcessDetailActivity.class, "pid", 203);
		// Entry 0 of the history is the newest, so the tapped process is now at the head for 北京.
		assertEquals(203, GoFormApplication.getHistoryProcess("北京").get(0).id);

		backHome();
		// After returning, 申领普通护照 moves from third to first and the others keep their order.
		assertEquals("申领普通护照\n办理进京证\n结婚登记\n机动车驾驶证申领\n", names(grid.getAdapter()));
		// Only the history item shows the marker; the others are INVISIBLE, not GONE, so they keep
		// the marker's space.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.process_history).getVisibility());
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.process_history).getVisibility());
	}

	@Test
	public void hotTablesRecentFirstTapOpensPdf() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.main_table_radiobtn);
		ListView list = (ListView) home.findViewById(R.id.hot_table_list);
		waitFor(() -> list.getAdapter().getCount() == 9);
		tap(list, "申请结婚登记声明书");
		assertOpened(home, PdfViewerActivity.class, "id", 105);
		// This first tap came from the recommended list, so the event is labelled hot-recommend.
		assertEquals("event show_form_by_hot-recommend 申请结婚登记声明书", lastEvent());
		assertEquals(105, GoFormApplication.getHistoryTable("北京").get(0).id);

		backHome();
		// The reload is asynchronous, so wait for the tapped table to reach the top. The count
		// then stays at 9, so the table was moved rather than added twice.
		waitFor(() -> names(list.getAdapter()).startsWith("申请结婚登记声明书\n"));
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.table_history).getVisibility());
		tap(list, "申请结婚登记声明书");
		// The same table, now tapped from its history place, is logged as show_form_by_last.
		assertEquals("event show_form_by_last 申请结婚登记声明书", lastEvent());
	}

	@Test
	public void processTreeDownUpBackAndLeaf() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.right_btn);
		ListView list = (ListView) home.findViewById(R.id.listview);
		View crumbs = home.findViewById(R.id.index_layout);
		assertEquals("出入境证件\n婚姻登记\n交通出行\n", names(list.getAdapter()));
		// At the top level the breadcrumb row holds only the city.
		assertEquals("北京\n", texts(crumbs));
		tap(list, "交通出行");
		assertEquals("办理进京证\n机动车驾驶证申领\n", names(list.getAdapter()));
		// Going down one level adds a ">" separator and the category title.
		assertEquals("北京\n>\n交通出行\n", texts(crumbs));

		// The first back goes up one level; the second, at the top, leaves the tree for the hot
		// fragment.
		home.onBackPressed();
		assertEquals("出入境证件\n婚姻登记\n交通出行\n", names(list.getAdapter()));
		home.onBackPressed();
		// idle lets the fragment transaction finish before mCurrentFrag is read.
		idle();
		assertTrue(main(home).mCurrentFrag instanceof MainHotProcessFragment);

		click(home, R.id.right_btn);
		// Looked up again after the tree is reopened, rather than reusing the earlier reference.
		list = (ListView) home.findViewById(R.id.listview);
		tap(list, "交通出行");
		tap(list, "办理进京证");
		assertOpened(home, ProcessDetailActivity.class, "pid", 201);
	}

	@Test
	public void tableTreeCrumbTapAndLeaf() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.main_table_radiobtn);
		click(home, R.id.right_btn);
		ListView list = (ListView) home.findViewById(R.id.listview);
		tap(list, "交通出行");
		assertEquals("办理进京证录入信息登记表\n机动车驾驶证申请表\n", names(list.getAdapter()));
		ViewGroup crumbs = (ViewGroup) home.findViewById(R.id.index_layout);
		// Clicks the crumb titled with the city. Children without an R.id.title view give null and
		// are skipped.
		for (int i = 0; i < crumbs.getChildCount(); i++) {
			TextView crumb = (TextView) crumbs.getChildAt(i).findViewById(R.id.title);
			if (crumb != null && "北京".contentEquals(crumb.getText())) {
				crumb.performClick();
			}
		}
		// Clicking the city crumb returns the tree to its top level.
		assertEquals("北京\n", texts(crumbs));
		tap(list, "婚育收养");
		tap(list, "申请结婚登记声明书");
		assertOpened(home, PdfViewerActivity.class, "id", 105);
	}
}
