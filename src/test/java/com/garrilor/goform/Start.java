/*
 * A walkthrough rather than a check: it builds the splash screen, runs its delay, then follows
 * each started activity. It acts as a new user on the guide and the city screen and records every
 * screen. A stack of controllers mirrors the back stack: a started screen is pushed, a finished
 * one is popped and the one below is restarted. The loop ends when a screen neither starts
 * anything nor leaves a screen below it to return to.
 */
package com.garrilor.goform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.garrilor.goform.activity.GuideActivity;
import com.garrilor.goform.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app: the server replacement on a free local port, the app pointed at it, the launcher
 * activity built, the splash delay run, then each activity that the app starts followed in turn.
 * Prints what each screen shows and saves it as a PNG under target/screens/.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start extends AppTestBase {

	/**
	 * Prefix counter, so the PNG files sort in the order the screens were visited.
	 */
	private int shots = 0;

	@Test
	public void run() throws Exception {
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
		screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
		Activity current = screens.peek().get();
		show(current);
		// 3500 ms runs past the splash delay, so the next screen is already started.
		idleFor(3500);
		while (true) {
			if (current instanceof GuideActivity) {
				// As a new user: swipe to the last page and tap its start button.
				((ViewPager) current.findViewById(R.id.viewpager)).setCurrentItem(2);
				idleFor(1000);
				show(current);
				click(current, R.id.iv_start);
			}
			if (current instanceof CitySelectActivity) {
				// No location fix here: the user picks 北京 from the list.
				ListView list = (ListView) current.findViewById(R.id.listview);
				for (int i = 0; i < list.getCount(); i++) {
					// Rows are compared as strings, so only the 北京 row is clicked.
					if ("北京".equals(list.getItemAtPosition(i))) {
						list.performItemClick(list.getChildAt(i), i, i);
					}
				}
				idle();
			}
			Intent intent = started(current);
			// 31 s covers the city screen's 30-second location wait; settle lets the start it
			// leads to happen.
			if (intent == null && !current.isFinishing()) {
				// Nothing started: let the screen's own timers run (the city screen's location wait).
				idleFor(31000);
				settle(1000);
				intent = started(current);
			}
			if (intent != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// A screen that started another and stays open is only stopped. One that finished
				// is also destroyed and dropped from the stack.
				if (!current.isFinishing()) {
					screens.peek().pause().stop();
				} else {
					screens.pop().pause().stop().destroy();
				}
				// Built from the started intent itself, so its extras reach the new screen.
				screens.push(Robolectric.buildActivity(cls, intent).setup());
			} else if (current.isFinishing() && screens.size() > 1) {
				// The screen closed itself: the user is back on the one below it.
				screens.pop().pause().stop().destroy();
				// restart().resume() replays returning to the screen below.
				screens.peek().restart().resume();
			} else {
				break;
			}
			current = screens.peek().get();
			// Lets the new screen's loading finish before it is printed and drawn.
			settle(3000);
			show(current);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
		System.out.println("== " + name + " ==");
		System.out.print(texts(root));
		// The root needs a laid-out, non-zero size, which setup() and settle give it; createBitmap
		// rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
