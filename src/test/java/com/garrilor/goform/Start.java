package com.garrilor.goform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrilor.goform.activity.GuideActivity;
import com.garrilor.goform.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the server replacement on a free local port, the app pointed at it, the launcher
 * activity built, the splash delay run, then each activity that the app starts followed in turn.
 * Prints what each screen shows and saves it as a PNG under target/screens/.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start extends AppTestBase {

	private int shots = 0;

	@Test
	public void run() throws Exception {
		Activity current = launch(SplashActivity.class);
		show(current);
		idleFor(3500);
		while (true) {
			if (current instanceof GuideActivity) {
				// As a new user: swipe to the last page and tap its start button.
				((ViewPager) current.findViewById(R.id.viewpager)).setCurrentItem(2);
				idleFor(1000);
				show(current);
				click(current, R.id.iv_start);
			}
			Intent intent = shadowOf(current).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (intent == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			current = launch(cls, intent);
			settle(3000);
			show(current);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
		System.out.println("== " + name + " ==");
		System.out.print(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
