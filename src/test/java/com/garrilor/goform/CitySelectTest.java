/*
 * Checks the city picker against the local server and the app's stored state. It covers the rows
 * the picker builds, the copy of the list kept in shared preferences, and the database fallback
 * when offline. It also covers choosing a city by location, the 30-second fallback when no fix
 * comes, and a tap that stores the city and reloads home. Rows arrive asynchronously, so each test
 * waits on the list adapter before asserting.
 */
package com.garrilor.goform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.sdk.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Picking the city: the list, its cache, the location and a tap. */
public class CitySelectTest extends HomeTestBase {

	/**
	 * Expected adapter rows, one name per line as names() joins them, with "全部" leading. Every row
	 * ends in a newline, so the string compares directly with names().
	 */
	private static final String ROWS = "全部\n北京\n广州\n上海\n深圳\n天津\n";

	/**
	 * Waits for more than one row, so the assertions run after the cities are in place and not
	 * while a single row is shown.
	 */
	private static ListView rowsOf(Activity city) throws Exception {
		ListView list = (ListView) city.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	@Test
	public void listFromServerSortedAllFirstOnceAndCached() throws Exception {
		GoFormApplication.setCity("北京");
		ListView list = rowsOf(launch(CitySelectActivity.class));
		assertEquals(ROWS, names(list.getAdapter()));
		// Position 1 is 北京 in ROWS, the city stored before launch; position 0 would be "全部".
		assertEquals(1, list.getCheckedItemPosition());
		// The stored list has the five cities but not "全部", so the leading row is added when the
		// list is shown rather than kept in the cache.
		assertEquals(Arrays.asList("北京", "广州", "上海", "深圳", "天津"),
				PreferenceUtils.getObject(GoFormApplication.getSp(), CitySelectActivity.KEY_CITY_LIST, null));

		// opened again: the cached list at once, then the server's, "全部" once in both
		list = (ListView) launch(CitySelectActivity.class).findViewById(R.id.listview);
		// No wait here: the six rows must already be there from the cache, before any server
		// reply.
		assertEquals(ROWS, names(list.getAdapter()));
		// After the server reply lands, the count stays at six, so the reply replaces the cached
		// rows instead of being appended to them.
		settle(1000);
		assertEquals(ROWS, names(list.getAdapter()));
	}

	@Test
	public void offlineListFromTheDatabase() throws Exception {
		installDatabase();
		GoFormApplication.setCity("北京");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the rows must come from the
		// database installed above.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(ROWS, names(rowsOf(launch(CitySelectActivity.class)).getAdapter()));
	}

	@Test
	public void firstHomeVisitLocatesTheCity() throws Exception {
		// A stubbed location, which the app resolves to 上海 as asserted below.
		System.setProperty("goform.stub.location", "31.23,121.47");
		try {
			// With null no city is stored, so home opens the city picker first, and next() picks
			// that screen up.
			HomepageActivity home = home(null);
			Activity city = next(home);
			rowsOf(city);
			// 1500 ms lets the fix arrive and the picker choose a city and finish.
			idleFor(1500);
			assertEquals("上海", GoFormApplication.getCity());
			assertTrue(city.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		} finally {
			// Cleared in finally, so later tests in the same JVM get no fix.
			System.clearProperty("goform.stub.location");
		}
	}

	@Test
	public void noFixWithin30sChoosesAll() throws Exception {
		Activity city = launch(CitySelectActivity.class);
		ListView list = rowsOf(city);
		// Runs the clock past the 30-second wait without a fix, after which row 0, "全部", is chosen
		// and checked.
		idleFor(30000);
		assertEquals("全部", GoFormApplication.getCity());
		assertEquals(0, list.getCheckedItemPosition());
	}

	@Test
	public void cachedListThenServerListLocateOnce() throws Exception {
		// A one-city cache gives two rows at first ("全部" and 北京). Waiting for more than two rows
		// means the server list has replaced it.
		PreferenceUtils.putObject(GoFormApplication.getSp(), CitySelectActivity.KEY_CITY_LIST, Arrays.asList("北京"));
		ListView list = (ListView) launch(CitySelectActivity.class).findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 2);
		idleFor(30000);
		assertEquals("全部", GoFormApplication.getCity());
		// One toast across both the cached and the server list: the fallback fires once, not once
		// per list.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tapStoresTheCityAndHomeReloads() throws Exception {
		HomepageActivity home = home("北京");
		click(home, R.id.main_city_btn);
		Activity city = next(home);
		tap(rowsOf(city), "上海");
		assertEquals("上海", GoFormApplication.getCity());
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());

		backHome();
		// The resume in backHome is where home shows the new city on its button.
		assertEquals("上海", ((TextView) home.findViewById(R.id.main_city_btn)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.hot_process_grid);
		// The hot process grid reloads for 上海, so the grid's first item is that city's own
		// process.
		waitFor(() -> names(grid.getAdapter()).startsWith("上海市居住证办理\n"));
	}
}
