/*
 * Tests UserInfoActivity and EditInfoActivity against the server. serverUser reads the stored user
 * through GetUserInfoAPI to prove that writes landed, and loginUser reads the app's cached user.
 * The tests cover fields shown from the server and a text edit, EditInfoActivity's input checks,
 * the sex and birthday dialogs including the birthday wheels' first state, and the avatar routes
 * through camera or gallery, crop and upload. writeJpeg and pick are shared with PictureTest.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.api.GetUserInfoAPI;
import com.garrilor.goform.net.api.UserUpdateAPI;
import com.garrilor.goform.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/** The profile (UserInfoActivity) and its field editor (EditInfoActivity). */
public class ProfileTest extends AppTestBase {

	public static UserBean serverUser(String mobile) throws Exception {
		return ((GetUserInfoAPI.GetUserInfoAPIResponse) call(new GetUserInfoAPI(mobile))).user;
	}

	static UserBean loginUser() {
		return GoFormApplication.getInst().getLoginUser();
	}

	/** A JPEG of the given size at the file, as a camera or crop screen writes it. */
	public static void writeJpeg(File file, int w, int h) throws Exception {
		// The parent directory is created first, since a camera or crop path may point into one
		// that does not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpegBytes(w, h));
	}

	/** Picks an item of the EditSelectDialog shown last. */
	public static void pick(int which) {
		// Dialog items are found by view id, so which is an id, not a list index.
		ShadowDialog.getLatestDialog().findViewById(which).performClick();
		idle();
	}

	@Test
	public void showsServerFieldsAndEditsATextField() throws Exception {
		String[] account = login();
		UserBean change = new UserBean(loginUser().getUid(), account[0]);
		change.setName("张三");
		change.setValue("occupation", "教师");
		// The change is stored on the server before launch, so the profile has to show it after
		// its own fetch.
		call(new UserUpdateAPI(change));

		UserInfoActivity profile = launch(UserInfoActivity.class);
		waitFor(() -> "张三".equals(text(profile, R.id.user_name_text)));
		assertEquals("教师", text(profile, R.id.user_occupation_text));
		assertEquals(account[0], text(profile, R.id.user_mobile_text));
		// An empty nickname is shown as content_empty.
		assertEquals(profile.getString(R.string.content_empty), text(profile, R.id.user_nick_text));

		click(profile, R.id.user_nick_layout);
		EditInfoActivity edit = (EditInfoActivity) next(profile);
		assertEquals("编辑昵称", text(edit, R.id.title));
		((EditText) edit.findViewById(R.id.edit_content)).setText("小明同学");
		click(edit, R.id.submit_btn);
		waitFor(edit::isFinishing);
		// Both the server and a freshly launched profile show the new nickname.
		assertEquals("小明同学", serverUser(account[0]).getNick());
		assertEquals("小明同学", text(launch(UserInfoActivity.class), R.id.user_nick_text));
	}

	private EditInfoActivity edit(String key, String content) {
		// The key doubles as the label extra.
		EditInfoActivity a = launch(EditInfoActivity.class, new Intent(app, EditInfoActivity.class)
				.putExtra(EditInfoActivity.EXTRA_USER_KEY, key).putExtra(EditInfoActivity.EXTRA_EDIT_LABEL, key));
		((EditText) a.findViewById(R.id.edit_content)).setText(content);
		return a;
	}

	private String submit(String key, String content) {
		EditInfoActivity a = edit(key, content);
		click(a, R.id.submit_btn);
		// Each refused submit leaves the screen open, with the reason as the latest toast.
		assertTrue(!a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void editChecksLengthIdCardEmailAndBlocklist() throws Exception {
		login();
		// The blocked words are given comma-separated; a nickname containing one or equal to one
		// is refused.
		GoFormApplication.setUserPermit("admin,管理员");
		// The limits checked are empty input, name at 4, nation at 2, and an ID number that must
		// have 18 characters (17 given).
		assertEquals("请输入内容", submit("name", ""));
		assertEquals("字数限制：4", submit("name", "abc"));
		assertEquals("字数限制：2", submit("nation", "a"));
		assertEquals("请输入18位身份证号", submit("idNo", "11010119900101123"));
		assertEquals("邮箱格式不正确", submit("email", "someone.example"));
		assertEquals("内容含有不允许的词语", submit("nickname", "我是管理员"));
		assertEquals("内容含有不允许的词语", submit("nickname", "管理员"));
		// input beyond the byte limit (30 for a nickname, 2 per Chinese character) is refused
		EditText field = (EditText) edit("nickname", "一二三四五六七八九十一二三四五六").findViewById(R.id.edit_content);
		// Sixteen Chinese characters count as 32 bytes, over the limit of 30, so the text is
		// refused, the field stays empty and the limit is toasted.
		assertEquals("", field.getText().toString());
		assertEquals("字数限制：30", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sexWithoutValueAndBirthdayAreChosenInDialogs() throws Exception {
		String[] account = login();
		UserInfoActivity profile = launch(UserInfoActivity.class);
		// the profile's own fetch from the server comes back first
		settle(1000);
		click(profile, R.id.user_sex_layout);
		// Item 1 shows "女", and the stored sex becomes "1".
		pick(1);
		assertEquals("女", text(profile, R.id.user_sex_text));
		waitFor(() -> "1".equals(loginUser().getSex()));

		click(profile, R.id.user_birthday_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle();
		// the wheels show their numbers (dark text; the units and the band's lines are blue)
		View wheels = dialog.findViewById(R.id.date_picker);
		Bitmap drawn = Bitmap.createBitmap(wheels.getWidth(), wheels.getHeight(), Bitmap.Config.ARGB_8888);
		wheels.draw(new Canvas(drawn));
		int[] px = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		// At least one mostly opaque pixel must have red and blue both under 0x60.
		assertTrue(Arrays.stream(px).anyMatch(p -> Color.alpha(p) > 0xC0 && Color.red(p) < 0x60 && Color.blue(p) < 0x60));
		// OK without turning a wheel keeps the dialog's starting date, which is today when no
		// birthday is stored.
		dialog.findViewById(R.id.btn_ok).performClick();
		Calendar c = Calendar.getInstance();
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日",
				text(profile, R.id.user_birthday_text));
		waitFor(() -> !TextUtils.isEmpty(loginUser().getValue("birth")));
		UserBean server = serverUser(account[0]);
		assertEquals("1", server.getSex());
		// The birthday the server holds equals the cached one.
		assertEquals(loginUser().getValue("birth"), server.getValue("birth"));
	}

	@Test
	public void birthdayDialogOpensOnTheStoredDateWithItsMonthsDays() throws Exception {
		String[] account = login();
		UserBean change = new UserBean(loginUser().getUid(), account[0]);
		Calendar birth = Calendar.getInstance();
		// February 2024 has 29 days.
		birth.set(2024, Calendar.FEBRUARY, 10);
		change.setValue("birth", String.valueOf(birth.getTimeInMillis()));
		call(new UserUpdateAPI(change));
		UserInfoActivity profile = launch(UserInfoActivity.class);
		// The birthday is stored as a millisecond string and shown as "2024年2月10日".
		waitFor(() -> "2024年2月10日".equals(text(profile, R.id.user_birthday_text)));

		click(profile, R.id.user_birthday_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle();
		// The third wheel holds the days: 29 items for February 2024, with day 10 at index 9.
		WheelView days = (WheelView) ((ViewGroup) dialog.findViewById(R.id.date_picker)).getChildAt(2);
		assertEquals(29, days.getViewAdapter().getItemsCount());
		assertEquals(9, days.getCurrentItem());
	}

	/** Whether the header shows a 320 by 320 avatar other than the one given. */
	private static boolean showsNew(ImageView header, Drawable old) {
		Drawable d = header.getDrawable();
		// The drawable must be a different object from the old one as well as a 320 pixel wide
		// bitmap.
		return d != old && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
	}

	@Test
	public void avatarFromCameraThenGalleryIsCroppedUploadedAndShown() throws Exception {
		String[] account = login();
		UserInfoActivity profile = launch(UserInfoActivity.class);
		// the profile's own fetch from the server comes back first
		settle(1000);
		click(profile, R.id.user_header_layout);
		pick(0);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes where the device's media provider points it, a second or more later
		Thread.sleep(1000);
		// The 640 by 480 shot is written to the EXTRA_OUTPUT URI through the content resolver.
		OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(app.getContentResolver().openFileDescriptor(
				(Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w"));
		out.write(jpegBytes(640, 480));
		out.close();
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's input is the camera's file, 640 pixels wide.
		assertEquals(640, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getWidth());
		// The crop output is written as a 320 by 320 JPEG at its EXTRA_OUTPUT path.
		writeJpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 320, 320);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

		ImageView header = (ImageView) profile.findViewById(R.id.user_header);
		waitFor(() -> showsNew(header, null));
		// The progress bar is hidden once the header shows the new avatar, and the server holds
		// its path under "upload/".
		assertEquals(View.GONE, profile.findViewById(R.id.user_header_progressbar).getVisibility());
		String first = serverUser(account[0]).getHeaderUrl();
		assertTrue(first.startsWith("upload/"));

		// the gallery's picker crops into the given file
		Drawable shown = header.getDrawable();
		click(profile, R.id.user_header_layout);
		pick(1);
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The gallery intent carries its own EXTRA_OUTPUT file, and its result comes back with no
		// data.
		writeJpeg(new File(((Uri) gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 320, 320);
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		waitFor(() -> showsNew(header, shown));
		// A second upload gives the server a different header URL.
		assertNotEquals(first, serverUser(account[0]).getHeaderUrl());
	}
}
