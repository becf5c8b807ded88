/*
 * Helpers for the process-screen tests. open installs the database, starts ProcessDetailActivity
 * from a bare host activity and returns it; openLoaded then waits until the detail screen's step
 * list has rows; timeline taps one of those rows and returns the ProcessTimeAxirActivity it
 * starts. The static helpers find the first ListView in a view tree, turn every adapter row into
 * text, and reach a timeline page through the tag FragmentPagerAdapter gives its fragments. Every
 * open starts from a fresh database install, so each test sees the same data.
 */
package com.garrilor.goform.process;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.R;

import java.util.ArrayList;
import java.util.List;

/** Opens processes as the app does and reads the lists its screens show. */
abstract class ProcessTestBase extends AppTestBase {

	/** A process opened as a hot process, category leaf or search result opens it. */
	ProcessDetailActivity open(int pid, String name) throws Exception {
		// The database goes in first, before anything is launched.
		installDatabase();
		Activity host = launch(Activity.class);
		ProcessDetailActivity.start(host, pid, name);
		// next(host) must yield the detail screen, or the cast throws.
		return (ProcessDetailActivity) next(host);
	}

	/** The detail screen with its steps shown. */
	ProcessDetailActivity openLoaded(int pid, String name) throws Exception {
		final ProcessDetailActivity detail = open(pid, name);
		// The ListView is looked up again on every poll, because the container may have none until
		// the steps arrive; the null check keeps getCount from throwing meanwhile.
		waitFor(() -> list(detail.findViewById(R.id.process_container)) != null
				&& list(detail.findViewById(R.id.process_container)).getCount() > 0);
		return detail;
	}

	/** The timeline opened by tapping the step row at position. */
	ProcessTimeAxirActivity timeline(int pid, String name, int position) throws Exception {
		ProcessDetailActivity detail = openLoaded(pid, name);
		clickRow(list(detail.findViewById(R.id.process_container)), position);
		ProcessTimeAxirActivity timeline = (ProcessTimeAxirActivity) next(detail);
		// A second of idle time passes before the caller reads the timeline's pages.
		idleFor(1000);
		return timeline;
	}

	/** The view of the timeline's page at position. */
	static View page(ProcessTimeAxirActivity timeline, int position) {
		Fragment pager = timeline.getSupportFragmentManager().findFragmentById(R.id.process_container);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// returns null and throws for a page the pager has not created yet.
		return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The first list view in a view tree. */
	static ListView list(View view) {
		// The search is depth-first and pre-order: the view itself wins, then each child subtree
		// in order, and null means no ListView anywhere below.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What each row of a list shows, one string a row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Every row is built fresh from the adapter with no recycled view, so rows off screen
		// count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		// The position doubles as the item id, and the view passed is a freshly built row, not one
		// attached to the list.
		list.performItemClick(row(list, position), position, position);
		idle();
	}
}
