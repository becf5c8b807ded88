/*
 * Tests UserPictureActivity in photo and certificate modes. A tap on a grid cell opens a selection
 * dialog; ProfileTest.pick chooses first a kind and then a source. The camera route goes through
 * CameraActivity and a crop of the shot file, the gallery route through ACTION_PICK and a crop
 * that returns a bitmap, and each upload adds a grid cell and sets a field on the server user.
 * Edit mode deletes the selected photos after confirmation, which clears those fields. Also
 * covered: GoformAlertDialog staying closed once dismissed or once its activity ends, and the
 * camera result arriving at a recreated activity.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.camera.CameraActivity;
import com.garrilor.goform.camera.PreviewActivity;
import com.garrilor.sdk.widget.EditTextLimited;
import com.garrilor.sdk.widget.GoformAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Photos and certificates (UserPictureActivity, opened by its Intent). */
public class PictureTest extends AppTestBase {

	private static void tapItem(GridView grid, int position) {
		// The grid is laid out at 480 by 800 so its cells exist, and the child index is the
		// position only because every cell fits from position 0.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	@Test
	public void photosAddedByCameraAndGalleryThenSeveralDeleted() throws Exception {
		String[] account = login();
		UserPictureActivity page = launch(UserPictureActivity.class,
				new Intent(app, UserPictureActivity.class).putExtra(UserPictureActivity.EXTRA_MODE, UserPictureActivity.MODE_PICTURE));
		assertEquals("我的照片", text(page, R.id.title));
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// Before any photo the grid holds a single cell.
		assertEquals(1, grid.getCount());

		// camera: 一寸照片, shot at the given path, cropped in place, uploaded
		tapItem(grid, 0);
		// The first pick chooses the kind and the second the source, each by the item's view id.
		ProfileTest.pick(0);
		ProfileTest.pick(0);
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The camera is started with request code 2001 and a path extra where the shot must be
		// written.
		assertEquals(2001, camera.requestCode);
		File shot = new File(camera.intent.getStringExtra(PreviewActivity.EXTRA_FILE_PATH));
		// The test writes the shot itself, a 600 by 800 JPEG.
		ProfileTest.writeJpeg(shot, 600, 800);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		// The crop works on the shot file itself, and its result comes back with no data.
		assertEquals(Uri.fromFile(shot), crop.intent.getData());
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The grid grows once the upload finishes.
		waitFor(() -> grid.getCount() == 2);

		// gallery: 小二寸照片, picked, cropped, uploaded
		tapItem(grid, 1);
		// Item 2 is chosen in the kind dialog, then item 1 in the source dialog, which starts the
		// gallery.
		ProfileTest.pick(2);
		ProfileTest.pick(1);
		ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(app.getCacheDir(), "picked.jpg");
		ProfileTest.writeJpeg(picked, 390, 567);
		// The picked file's URI comes back as the result data.
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop = shadowOf(page).getNextStartedActivityForResult();
		// The crop's outputX equals the picked image's width, 390.
		assertEquals(390, crop.intent.getIntExtra("outputX", 0));
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(390, 567, Bitmap.Config.ARGB_8888)));
		waitFor(() -> grid.getCount() == 3);
		UserBean user = ProfileTest.serverUser(account[0]);
		// Both uploads stored server paths under "upload/".
		assertTrue(user.getValue("photo_1inch").startsWith("upload/"));
		assertTrue(user.getValue("photo_small2inch").startsWith("upload/"));

		// edit: nothing selected, then both selected and deleted
		click(page, R.id.right_btn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete_btn).getVisibility());
		click(page, R.id.delete_btn);
		// Delete with nothing selected only toasts select_delete_photo.
		assertEquals(page.getString(R.string.select_delete_photo), ShadowToast.getTextOfLatestToast());
		// a ticked row bound again to a recycled unticked cell, then unticked there: nothing is left to delete
		tapItem(grid, 0);
		BaseAdapter adapter = (BaseAdapter) grid.getAdapter();
		((CheckBox) adapter.getView(0, grid.getChildAt(1), grid).findViewById(R.id.check_box)).toggle();
		// The toast is reset, so the next assertion reads a new toast, not the earlier one.
		ShadowToast.reset();
		click(page, R.id.delete_btn);
		assertEquals(page.getString(R.string.select_delete_photo), ShadowToast.getTextOfLatestToast());
		// The cells are bound again before both are ticked by tapping.
		adapter.notifyDataSetChanged();
		tapItem(grid, 0);
		tapItem(grid, 1);
		click(page, R.id.delete_btn);
		// Half a second of idle time passes before the confirmation dialog is read.
		idleFor(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.langsi_alert_dialog_ok).performClick();
		waitFor(() -> grid.getCount() == 1);
		// After deletion, edit mode ends and the right button reads "edit" again.
		assertEquals(page.getString(R.string.edit), text(page, R.id.right_btn));
		user = ProfileTest.serverUser(account[0]);
		// The server no longer holds either photo field.
		assertTrue(TextUtils.isEmpty(user.getValue("photo_1inch")) && TextUtils.isEmpty(user.getValue("photo_small2inch")));
	}

	@Test
	public void alertDialogTakesStyledTextAndStaysClosedWhenDismissedOrItsScreenEndsBeforeItShows() throws Exception {
		login();
		UserPictureActivity page = launch(UserPictureActivity.class,
				new Intent(app, UserPictureActivity.class).putExtra(UserPictureActivity.EXTRA_MODE, UserPictureActivity.MODE_PICTURE));
		// A dialog with a spannable neutral label, once dismissed, stays closed after idle.
		GoformAlertDialog dismissed = new GoformAlertDialog.Builder(page).setMessage(R.string.delete_images)
				.setNeutralButton(new SpannableString("稍后"), null).setNegativeButton(R.string.cancel, null).show();
		dismissed.dismiss();
		idleFor(500);
		assertFalse(dismissed.isShowing());
		// A dialog whose activity finishes before idle time runs must not be showing afterwards.
		GoformAlertDialog pending = new GoformAlertDialog.Builder(page).setMessage(R.string.delete_images).show();
		page.finish();
		idleFor(500);
		assertFalse(pending.isShowing());
		assertNotNull(new EditTextLimited(page).getBackground());
	}

	@Test
	public void certificatesModeOffersCertificateKinds() throws Exception {
		login();
		ActivityController<UserPictureActivity> controller = Robolectric.buildActivity(UserPictureActivity.class,
				new Intent(app, UserPictureActivity.class).putExtra(UserPictureActivity.EXTRA_MODE, UserPictureActivity.MODE_CERTIFICATE)).setup();
		UserPictureActivity page = controller.get();
		assertEquals(page.getString(R.string.user_certificates_label), text(page, R.id.title));
		// The first cell in certificate mode offers certificate kinds such as "身份证正面"; item 4 and
		// then item 0 lead to a camera request with code 2105.
		tapItem((GridView) page.findViewById(R.id.gridview), 0);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("身份证正面"));
		ProfileTest.pick(4);
		ProfileTest.pick(0);
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(2105, camera.requestCode);

		// the system ends the screen while the camera is open, and brings it back for the shot
		page = controller.recreate().get();
		// The recreated activity must still know the shot path, since the crop it starts targets
		// the same path as the camera extra.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(camera.intent.getStringExtra(PreviewActivity.EXTRA_FILE_PATH),
				shadowOf(page).getNextStartedActivityForResult().intent.getData().getPath());
	}
}
