/*
 * Base for the home screen tests. It opens HomepageActivity through a Robolectric controller and
 * waits until both the table and the process version reach "3". It also offers helpers that read
 * adapters as lines of names and tap rows by name. homeController keeps the last home opened, so
 * backHome can pause and resume it.
 */
package com.garrilor.goform;


import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Adapter;

import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.db.VersionDB;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen's jobs start here: the home screen opened for a city, its sync done. */
public abstract class HomeTestBase extends AppTestBase {

	/**
	 * Set by home(); backHome dereferences it, so home() must run first.
	 */
	protected ActivityController<HomepageActivity> homeController;

	/** Opens the home screen with the city stored (null: none), waits for the data sync to end. */
	protected HomepageActivity home(String city) throws Exception {
		if (city != null) {
			GoFormApplication.setCity(city);
		}
		homeController = Robolectric.buildActivity(HomepageActivity.class).setup();
		// The sync counts as done when both derivation versions are "3"; settle(300) lets UI
		// updates posted after it land.
		waitFor(() -> synced());
		settle(300);
		return homeController.get();
	}

	private static boolean synced() {
		return "3".equals(VersionDB.getTableVersion().derivationVer) && "3".equals(VersionDB.getProcessVersion().derivationVer);
	}

	/** The user comes back to the home screen from another one. */
	protected void backHome() {
		// Pause then resume replays a return from another screen, where home reloads its city and
		// history.
		homeController.pause().resume();
		idle();
	}

	protected static MainFragment main(HomepageActivity home) {
		return (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	protected static String startedClass(Activity from) {
		Intent intent = started(from);
		// null when nothing was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The names of the beans an adapter lists, one line each. */
	protected static String names(Adapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Hot list items wrap a bean and are unwrapped, so the bean's name is used. Other
			// items, such as city strings, go through String.valueOf.
			if (item instanceof MainHotProcessFragment.HotProcessItem) {
				item = ((MainHotProcessFragment.HotProcessItem) item).bean;
			} else if (item instanceof MainHotTableFragment.HotTableItem) {
				item = ((MainHotTableFragment.HotTableItem) item).bean;
			}
			sb.append(item instanceof BaseInfoBean ? ((BaseInfoBean) item).name : String.valueOf(item)).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row of an adapter view that lists the bean of this name. */
	protected static void tap(AdapterView<?> list, String name) {
		// The first row whose name matches exactly is clicked, with its position also used as the
		// id.
		String[] rows = names(list.getAdapter()).split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].equals(name)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// Lists the rows that were there, so a failed tap shows what was shown.
		throw new AssertionError(name + " not in " + String.join(",", rows));
	}
}
