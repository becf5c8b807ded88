/*
 * Covers app start and what home's first open leaves in place. That includes the splash delay and
 * the one-time guide, and the shipped database plus a server sync up to version 3. It also covers
 * the one-time prompt overlay, resuming a sync from a recorded page, and logging a stored user in
 * again. Each test reads state through the database classes and shared preferences after
 * HomeTestBase.home has waited for the sync.
 */
package com.garrilor.goform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

import com.garrilor.goform.activity.GuideActivity;
import com.garrilor.goform.activity.SplashActivity;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.db.VersionDB;

import org.junit.Test;

/** Launch, the guide, and what home's first open puts in place. */
public class HomeStartTest extends HomeTestBase {

	@Test
	public void guideOnFirstRunOnlyThenHome() throws Exception {
		Activity splash = launch(SplashActivity.class);
		// The splash waits about three seconds: nothing is started at 2.9 s, and the guide is
		// started by 3.1 s.
		idleFor(2900);
		assertNull(started(splash));
		idleFor(200);
		Activity guide = next(splash);
		assertTrue(guide instanceof GuideActivity);
		assertTrue(splash.isFinishing());
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		idle();
		click(guide, R.id.iv_start);
		assertEquals(HomepageActivity.class.getName(), startedClass(guide));

		// The second launch skips the guide and goes straight home.
		splash = launch(SplashActivity.class);
		idleFor(3100);
		assertEquals(HomepageActivity.class.getName(), startedClass(splash));
	}

	@Test
	public void firstOpenImportsSyncsAndPromptsOnce() throws Exception {
		HomepageActivity home = home("北京");
		TableInfoDB tables = new TableInfoDB(home);
		ProcessInfoDB processes = ProcessInfoDB.getInst();
		// the shipped database, the built-in hot processes with their halls
		assertTrue(tables.hasTableInfo(101));
		assertTrue(processes.hasProcessDetail(201));
		assertFalse(processes.getProcessSiteGroup(303).isEmpty());
		// versions 2 and 3 synced: Add, Update, Delete in both trees
		assertTrue(tables.hasTableInfo(17));
		assertEquals("深圳市居住登记表", tables.getTableInfo(112).name);
		assertEquals("申请行政许可事项时填写（2版）", tables.getTableInfo(102).description);
		assertFalse(tables.hasTableInfo(111));
		assertEquals("机动车驾驶证申领", processes.getProcessInfo(205).name);
		assertEquals("内地居民在北京办理结婚登记（双方须同时到场）", processes.getProcessInfo(202).description);
		assertFalse(processes.hasProcessInfo(204));
		// Page number back to 0 once the sync is complete.
		assertEquals(0, VersionDB.getTableVersion().pageNo);

		View prompt = home.findViewById(R.id.prompt_layout);
		// The prompt appears after a short delay.
		idleFor(300);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		idleFor(500);
		// One tap hides it, and the second open below never shows it again.
		assertNotEquals(View.VISIBLE, prompt.getVisibility());

		home = home("北京");
		idleFor(500);
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.prompt_layout).getVisibility());
	}

	@Test
	public void syncGoesOnAfterTheRecordedPage() throws Exception {
		installDatabase();
		// Table version "1" recorded with page 1 taken, so the sync goes on from the next page.
		// The table changes checked below don't appear, while the process sync still applies 205.
		VersionDB.updataOrInsertTableVersion("1", 1);
		home("北京");
		TableInfoDB tables = new TableInfoDB(app);
		assertFalse(tables.hasTableInfo(112));
		assertTrue(tables.hasTableInfo(111));
		assertTrue(ProcessInfoDB.getInst().hasProcessInfo(205));
	}

	@Test
	public void storedUserIsLoggedInAgain() throws Exception {
		String[] account = login();
		UserBean user = GoFormApplication.getInst().getLoginUser();
		String uid = user.getUid();
		// A stale uid; logging in again on home open must restore the server's uid.
		user.setUid("stale");
		GoFormApplication.getInst().setLoginUser(user);
		SharedPreferences sp = app.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
		// The password is stored Base64 with NO_WRAP under key_PASSWORD, beside the user name, for
		// home to log in again.
		sp.edit().putString("key_username", account[0])
				.putString("key_PASSWORD", Base64.encodeToString(account[1].getBytes(), Base64.NO_WRAP)).commit();
		home("北京");
		waitFor(() -> uid.equals(GoFormApplication.getInst().getLoginUser().getUid()));
	}
}
