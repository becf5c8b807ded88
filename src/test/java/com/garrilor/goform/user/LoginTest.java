/*
 * Tests login, registration and logout against the server. open stores a name and a Base64
 * password in LoginActivity's preferences before launch, so the form starts pre-filled. shaken
 * reports whether a button press animated a field, which is how empty or malformed input is
 * refused without a request. Registration gets a verify code, reads it from the toast, submits it,
 * and then hands its result to LoginActivity, which finishes with RESULT_OK and opens
 * UserInfoActivity. login() supplies a registered account as name and password.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, log out (LoginActivity, RegisterActivity, UserInfoActivity). */
public class LoginTest extends AppTestBase {

	private LoginActivity open(String name, String password) {
		// The password is stored Base64 with NO_WRAP, and commit writes it synchronously before
		// the launch.
		app.getSharedPreferences(LoginActivity.SP_LOGIN, 0).edit().putString(LoginActivity.SP_KEY_USERNAME, name)
				.putString(LoginActivity.SP_KEY_PASSWORD, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP)).commit();
		return launch(LoginActivity.class);
	}

	/** Taps the button; true if that shook the field. */
	static boolean shaken(Activity a, int button, int field) {
		a.findViewById(button).performClick();
		// Any animation on the field counts as a shake.
		return a.findViewById(field).getAnimation() != null;
	}

	@Test
	public void savedAccountLogsInFetchesProfileAndReturnsOk() throws Exception {
		String[] account = login();
		// The logged-in user is cleared, so only the screen's own login can set it again.
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = open(account[0], account[1]);
		// Both fields come from the stored preferences.
		assertEquals(account[0], text(login, R.id.login_name));
		assertEquals(account[1], text(login, R.id.login_password));

		click(login, R.id.submit_btn);
		// The login runs asynchronously; the screen finishes with RESULT_OK when it succeeds.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserBean user = GoFormApplication.getInst().getLoginUser();
		assertEquals(account[0], user.getPhone());
		// the stored user is the fetched profile (the server's hashed password, not the typed one)
		assertFalse(account[1].equals(user.getPassword()));
	}

	@Test
	public void emptyFieldIsShakenAndWrongPasswordAnsweredByServer() throws Exception {
		String[] account = login();
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = open("", "");
		// An empty name shakes the name field first; once a name is entered, the empty password
		// shakes the password field.
		assertTrue(shaken(login, R.id.submit_btn, R.id.login_name));
		((EditText) login.findViewById(R.id.login_name)).setText(account[0]);
		assertTrue(shaken(login, R.id.submit_btn, R.id.login_password));

		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		click(login, R.id.submit_btn);
		// The server answers a wrong password with this toast; the screen stays open and no user
		// is set.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(GoFormApplication.getInst().getLoginUser());
	}

	@Test
	public void registerWithVerifyCodeThenLoggedInOnProfile() throws Exception {
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = open("", "");
		click(login, R.id.right_btn);
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = launch(RegisterActivity.class, intent);
		// The remainder makes each run's phone number new: with a remainder of 23456789, 100000000
		// + 23456789 = 123456789, which gives "15123456789".
		String mobile = "15" + (100000000 + System.nanoTime() % 800000000L);

		((EditText) register.findViewById(R.id.register_phone)).setText("1500");
		// "1500" is too short, so the phone field shakes and no code is requested.
		assertTrue(shaken(register, R.id.verifycode_btn, R.id.register_phone));

		((EditText) register.findViewById(R.id.register_phone)).setText(mobile);
		Button codeBtn = (Button) register.findViewById(R.id.verifycode_btn);
		click(register, R.id.verifycode_btn);
		// The code button is disabled at once, and a second later shows the countdown at 59.
		assertFalse(codeBtn.isEnabled());
		idleFor(1000);
		assertEquals(register.getString(R.string.verify_countdown, 59), codeBtn.getText().toString());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("验证码"));
		// The code is the digits of the toast that starts with "验证码".
		String code = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");

		((EditText) register.findViewById(R.id.register_password)).setText("secret1");
		// With the password filled but no code, submit shakes the code field.
		assertTrue(shaken(register, R.id.submit_btn, R.id.verify_code));
		((EditText) register.findViewById(R.id.verify_code)).setText(code);
		click(register, R.id.submit_btn);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// The register screen's result intent is handed back to the login screen, which then
		// finishes with RESULT_OK, starts UserInfoActivity, and leaves the new phone logged in.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(mobile, GoFormApplication.getInst().getLoginUser().getPhone());
	}

	@Test
	public void verifyCountdownEndsAndWrongCodeAnsweredByServer() throws Exception {
		RegisterActivity register = launch(RegisterActivity.class);
		((EditText) register.findViewById(R.id.register_phone)).setText("15" + (100000000 + System.nanoTime() % 800000000L));
		click(register, R.id.verifycode_btn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Button codeBtn = (Button) register.findViewById(R.id.verifycode_btn);
		// The countdown showed 59 one second in, so 61 seconds of idle time is past its end: the
		// button is enabled again and shows its first label.
		idleFor(61000);
		assertTrue(codeBtn.isEnabled());
		assertEquals(register.getString(R.string.get_verify_code), codeBtn.getText().toString());

		((EditText) register.findViewById(R.id.register_password)).setText("secret1");
		((EditText) register.findViewById(R.id.verify_code)).setText("000000x");
		click(register, R.id.submit_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void logoutFromProfile() throws Exception {
		login();
		UserInfoActivity profile = launch(UserInfoActivity.class);
		// the profile's own fetch from the server comes back first
		settle(1000);
		// Logout finishes the profile at once, with no server wait, and leaves no one logged in.
		click(profile, R.id.logout_btn);
		assertTrue(profile.isFinishing());
		assertFalse(GoFormApplication.getInst().isLoginIn());
	}
}
