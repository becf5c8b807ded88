/*
 * Base class for the app's Robolectric tests. Before each test, setUpApp points the app's
 * Constants at the shared server, grants permissions, registers the media provider and nulls the
 * static singletons. The helpers then drive the main looper by hand, because worker-thread replies
 * arrive only as posted messages: idle, idleFor, waitFor and settle run them, launch, next and
 * click act and then idle. call turns one API request into a blocking result, and login builds on
 * it to give each test a freshly registered, logged-in user.
 */
package com.garrilor.goform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetVerifyCodeAPI;
import com.garrilor.goform.net.api.UserLoginAPI;
import com.garrilor.goform.net.api.UserRegisterAPI;
import com.garrilor.goform.server.GoFormServer;

import device.MediaProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric against the server replacement (one per test JVM, on a free local
 * port), as an installer and a user would: the manifest's permissions granted, the app pointed at
 * the server through Constants.TEST/TEST_IP, singletons of an earlier test's app dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.PublicDirectoryAsOnDevice.class, AppTestBase.CameraTakingPictures.class})
public abstract class AppTestBase {

	/**
	 * Environment as a device has it: Robolectric's getExternalStoragePublicDirectory creates a
	 * folder for every path asked for, file names too, so a file not yet downloaded would "exist".
	 */
	@Implements(Environment.class)
	public static class PublicDirectoryAsOnDevice extends ShadowEnvironment {
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			// Builds the path under external storage without creating anything; a null type gives
			// the storage root itself.
			File root = Environment.getExternalStorageDirectory();
			return type == null ? root : new File(root, type);
		}
	}

	/** The device's camera: Robolectric's gives an empty picture; this one a 640 by 480 JPEG of one colour. */
	@Implements(Camera.class)
	public static class CameraTakingPictures extends ShadowCamera {
		/**
		 * The Camera object this shadow is attached to, passed to the callback as the platform
		 * passes the camera itself.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback is called, at once and on the calling thread; shutter and raw
			// are ignored, so jpeg must not be null.
			jpeg.onPictureTaken(jpegBytes(640, 480), camera);
		}
	}

	/** A JPEG of the given size and one colour, as a camera or crop screen makes it. */
	public static byte[] jpegBytes(int w, int h) {
		// Blue fill, then JPEG at quality 90; the picture is w by h, for example 640 by 480 for
		// the camera shadow.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected static GoFormServer server;

	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		// Started on the first test only; later tests in the same JVM reuse this instance.
		if (server == null) {
			server = GoFormServer.start(0);
		}
		// Set before any activity or API call of the test, so the app's requests go to this
		// server's base URL.
		Constants.TEST = true;
		Constants.TEST_IP = server.getBaseUrl();
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests, so the app's permission checks pass
		// without prompting.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// Registers the provider under the MediaStore authority, so the app's queries and inserts
		// on media URIs reach it.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		// Each test gets a new Application, and these singletons would otherwise keep the previous
		// test's objects. Class and field names are strings, so a rename fails here with
		// ClassNotFoundException or NoSuchFieldException.
		reset("com.garrilor.goform.db.GoformSQLiteOpenHelper", "helper");
		reset("com.garrilor.goform.db.ProcessInfoDB", "instance");
		reset("com.garrilor.goform.common.FileDownloadManager", "instance");
		reset("com.garrilor.goform.common.UserBasicDataUtils", "instance");
	}

	private static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// The receiver is null because the field is static; setAccessible above lets a private
		// field be written.
		f.set(null, null);
	}

	/** Runs what the main looper has due now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, running what falls due. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the main looper until the condition holds: server replies and downloads come from worker
	 * threads and are posted to it.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Thirty seconds of wall time. The condition is checked before the deadline, so one that
		// first holds in the last round still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// a frame's time too: a pending layout pass (sync barrier) otherwise holds the replies back
			idleFor(16);
			// An exception thrown by the condition passes straight out and ends the wait.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The real sleep lets worker threads make progress between looper rounds; the looper's
			// clock moves only through idleFor.
			Thread.sleep(20);
		}
	}

	/** Waits for the worker threads' replies for a while, running what they post. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Loops for the whole span even when nothing is pending; the final idle then runs what the
		// last sleep let the workers post.
		while (System.currentTimeMillis() < end) {
			idleFor(16);
			Thread.sleep(20);
		}
		idle();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create and resume and makes the window visible; idle then
		// runs what those callbacks posted, such as first requests or layout work.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller.get();
	}

	/** The intent of the activity started last by {@code from}, or null. */
	protected static Intent started(Activity from) {
		// Each call takes the intent off Robolectric's recorded list, so a second call sees an
		// earlier one or null. The application is checked too, for starts made through the app
		// context.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity that {@code from} started last, built from its intent and shown. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = started(from);
		if (intent == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// The click handler runs at once, and idle then runs what it posted; an id missing from
		// the layout throws here.
		v.performClick();
		idle();
	}

	/** Every text that a view tree shows, in order, one line each. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with all their children, so hidden parts
		// of the screen add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are TextViews too, so typed text and button labels appear; empty
		// texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children in index order, depth first: a parent's text comes before its children's.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The text that the TextView with this id shows. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String texts(Activity activity) {
		// Starts at the decor view, so the whole window counts, title or action bar included, not
		// just the content layout.
		return texts(activity.getWindow().getDecorView());
	}

	/** The shipped table database in the app's database folder, as the app's first start copies it. */
	protected void installDatabase() throws Exception {
		File db = app.getDatabasePath("table_file_db");
		// A fresh app has no database folder yet, so it is created before the copy; an existing
		// file is replaced.
		db.getParentFile().mkdirs();
		Files.copy(app.getAssets().open("table_file_db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs one of the app's API requests and returns its parsed reply (null on failure). */
	protected static BasicResponse call(BaseServerAPI api) throws Exception {
		// One-element arrays, because the anonymous callback cannot assign local variables. done
		// is kept apart from reply because a failed request gives a null reply.
		final BasicResponse[] reply = new BasicResponse[1];
		final boolean[] done = new boolean[1];
		new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse response, String message) {
				reply[0] = response;
				done[0] = true;
			}
		});
		APIClient.execute(api);
		// The callback is delivered on the main looper, so waiting means running that looper until
		// the callback has fired, for 30 seconds at most.
		waitFor(() -> done[0]);
		return reply[0];
	}

	/**
	 * Registers a new user (unique mobile) through the app's API classes, the verify code read from
	 * the server's reply, and logs them in as LoginActivity does. Returns {mobile, password}.
	 */
	protected static String[] login() throws Exception {
		// An 11-digit number taken from the clock. If nanoTime's masked bits are 23456789, adding
		// 100000000 gives 123456789, so the mobile is 13123456789; the password takes its last
		// four digits, giving pw6789.
		String mobile = "13" + (100000000 + (System.nanoTime() & 0x7ffffff) % 900000000L);
		String password = "pw" + mobile.substring(7);
		// The verify code is whatever digits remain after every non-digit is removed from the
		// server's message.
		String code = call(new GetVerifyCodeAPI(mobile)).message.replaceAll("\\D", "");
		call(new UserRegisterAPI(mobile, password, code));
		// Only the login reply's user is kept; phone and password are set on it before it becomes
		// the application's login user.
		UserBean user = ((UserLoginAPI.LoginAPIResponse) call(new UserLoginAPI(mobile, password))).user;
		user.setPhone(mobile);
		user.setPassword(password);
		GoFormApplication.getInst().setLoginUser(user);
		return new String[] { mobile, password };
	}
}
