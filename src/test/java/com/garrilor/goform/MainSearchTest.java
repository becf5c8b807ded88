/*
 * Checks the search screen reached from home. It covers hot keywords, the server reply and query
 * history kept in GoformDB, and results grouped by city under pinned headers. It also covers
 * narrowing by city chip and the empty state. The second test calls the local search methods of
 * TableInfoDB and ProcessInfoDB directly on the installed database.
 */
package com.garrilor.goform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.db.GoformDB;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.widget.PinnedHeaderListView;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;

import java.util.List;
import java.util.stream.Collectors;

/** Search: hot keywords, the last queries, the city chips, results by area, and the local query. */
public class MainSearchTest extends HomeTestBase {

	/** Each row of the results, headers and items alike. */
	private static String rows(PinnedHeaderListView list) {
		// Renders every adapter position, headers included, and joins their texts.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	private static String ids(List<? extends BaseInfoBean> list) {
		// Ids printed as a list, e.g. "[103]" or "[]" when nothing matched.
		return list.stream().map(b -> b.id).collect(Collectors.toList()).toString();
	}

	@Test
	public void keywordsResultsByAreaChipsAndTapStoresQuery() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.main_table_radiobtn);
		click(home, R.id.search_layout);
		Activity search = next(home);
		assertEquals("护照\n", texts(search.findViewById(R.id.keyword_t1)));
		assertEquals("居住证\n", texts(search.findViewById(R.id.keyword_t6)));
		GoformDB db = new GoformDB(search);
		// search_keyword keeps the server's JSON reply, recognised here by the word "message" in
		// it.
		waitFor(() -> db.getValue("search_keyword").contains("message")); // the server's reply kept

		EditText edit = (EditText) search.findViewById(R.id.main_search_edit);
		PinnedHeaderListView list = (PinnedHeaderListView) search.findViewById(R.id.table_list);
		edit.setText("登记");
		// Results grouped under city headers 上海, 北京 and 深圳, each header followed by that city's
		// tables.
		assertEquals("上海\n上海市社会保险登记表\n北京\n办理进京证录入信息登记表\n申请结婚登记声明书\n"
				+ "税务登记表适用单位纳税人\n深圳\n深圳市居住登记表\n", rows(list));
		// Position 3 is after the 上海 header, its one table and the 北京 header, so it is
		// 办理进京证录入信息登记表, id 101.
		list.performItemClick(null, 3, 0);
		Intent intent = started(search);
		assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("id", 0));
		// The query is stored as a JSON array once a result is tapped.
		assertEquals("[\"登记\"]", db.getValue("history_keyword"));

		click(search, R.id.city_1);
		// The city_1 chip narrows the results to 北京 and its three tables.
		assertEquals("北京\n办理进京证录入信息登记表\n申请结婚登记声明书\n税务登记表适用单位纳税人\n", rows(list));
		edit.setText("没有这个");
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_search_result).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		search = launch(MainSearchActivity.class);
		assertEquals("登记\n", names(((ListView) search.findViewById(R.id.history_list)).getAdapter()));
	}

	@Test
	public void localQueryTakesWholeKeysLeavesAndTheCity() throws Exception {
		installDatabase();
		TableInfoDB tables = new TableInfoDB(app);
		// Keys match whole: "考试" finds 103 but "考" finds nothing. An empty city searches every
		// city.
		assertEquals("[103]", ids(tables.searchTableInfo("北京", "考试", true)));
		assertEquals("[]", ids(tables.searchTableInfo("北京", "考", true)));
		assertEquals("[108]", ids(tables.searchTableInfo("", "出入境", true)));
		assertEquals("[110]", ids(tables.searchTableInfo("上海", "登记", true)));
		TableInfoBean form = tables.getTableInfo(103);
		form.id = 190;
		form.name = "机动车驾驶证申请表_2015版";
		// Inserted under id 190 with a new name, so the query below can find only this copy.
		tables.insertTableInfo(form);
		assertEquals("[190]", ids(tables.searchTableInfo("北京", "表_2015", true)));
		// Process search is bound to the city: 203 for 北京, nothing for 上海.
		assertEquals("[203]", ids(ProcessInfoDB.getInst().searchProcessInfo("北京", "护照")));
		assertEquals("[]", ids(ProcessInfoDB.getInst().searchProcessInfo("上海", "护照")));
	}
}
