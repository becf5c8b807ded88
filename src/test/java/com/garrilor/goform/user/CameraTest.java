/*
 * Tests the in-app camera. CameraActivity is started with a target file path in
 * PreviewActivity.EXTRA_FILE_PATH; its shutter starts PreviewActivity for result, and the button
 * tapped there decides between retaking (RESULT_CANCELED) and keeping (RESULT_OK). Robolectric
 * starts no activity by itself, so shoot launches the preview from the recorded intent and passes
 * its result back to the camera by hand. Keeping the shot finishes the camera with RESULT_OK and
 * the same path as extra.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.R;
import com.garrilor.goform.camera.CameraActivity;
import com.garrilor.goform.camera.PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The app's camera (CameraActivity, then PreviewActivity), as UserPictureActivity and CommentActivity start it. */
public class CameraTest extends AppTestBase {

	/** Takes a shot and answers the preview by tapping the given button; returns the preview's result. */
	private static int shoot(CameraActivity camera, int button) {
		// The shutter must start the preview for result, and the intent recorded here is the one
		// shoot launches.
		click(camera, R.id.mtakephone);
		ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		PreviewActivity shown = launch(PreviewActivity.class, preview.intent);
		// The preview shows the shot as its background bitmap, 640 pixels wide.
		assertEquals(640, ((BitmapDrawable) shown.findViewById(R.id.preview_iv).getBackground()).getBitmap().getWidth());
		click(shown, button);
		assertTrue(shown.isFinishing());
		// Results are not routed between activities here, so the preview's code is handed to the
		// camera without a data intent.
		shadowOf(camera).receiveResult(preview.intent, shadowOf(shown).getResultCode(), null);
		return shadowOf(shown).getResultCode();
	}

	@Test
	public void shotIsRetakenThenKeptAtTheGivenPath() throws Exception {
		File target = new File(app.getExternalCacheDir(), "uploaded/IMG_1.jpg");
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra(PreviewActivity.EXTRA_FILE_PATH, target.getPath())).setup();
		CameraActivity camera = controller.get();

		// pre_iv1 answers RESULT_CANCELED, yet the shot file already exists at the target and the
		// camera stays open for another shot.
		assertEquals(Activity.RESULT_CANCELED, shoot(camera, R.id.pre_iv1));
		assertTrue(target.exists());
		assertFalse(camera.isFinishing());
		// After a pause and resume, the shutter must be enabled again.
		controller.pause().resume();
		assertTrue(camera.findViewById(R.id.mtakephone).isEnabled());

		// pre_iv2 answers RESULT_OK, which finishes the camera with the target path returned.
		assertEquals(Activity.RESULT_OK, shoot(camera, R.id.pre_iv2));
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(target.getPath(), shadowOf(camera).getResultIntent().getStringExtra(PreviewActivity.EXTRA_FILE_PATH));
	}
}
