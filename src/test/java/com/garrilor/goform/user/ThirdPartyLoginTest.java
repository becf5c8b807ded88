/*
 * Drives LoginActivity's QQ, Sina and WeChat buttons, taking the signed-in account from the system
 * property UMSocialService.ACCOUNT_PROPERTY, then checks which user GoFormApplication ends up
 * holding. Each test clears the logged-in user before launching, so the user read afterwards can
 * only come from that login. partnerLogin is the shared path for a finished QQ or Sina login: set
 * the account, launch, click, wait for RESULT_OK and the jump to UserInfoActivity. WeChat instead
 * goes through the IWXAPI request list and WXEntryActivity, and an unset property must leave the
 * screen open with nobody logged in.
 */
package com.garrilor.goform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;

import java.util.List;

/** QQ, Sina and WeChat login from LoginActivity through the sign-in stand-ins. */
public class ThirdPartyLoginTest extends AppTestBase {

	@After
	public void clearAccount() {
		// Removing the account after every test keeps one test's account from being picked up by
		// the next test's login.
		System.clearProperty(UMSocialService.ACCOUNT_PROPERTY);
	}

	/**
	 * Returns the application's login user once the screen has finished, so the caller sees the
	 * user this click produced; it throws an assertion error if the screen finishes without
	 * RESULT_OK or without starting UserInfoActivity.
	 */
	private UserBean partnerLogin(int button, String account) throws Exception {
		System.setProperty(UMSocialService.ACCOUNT_PROPERTY, account);
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = launch(LoginActivity.class);
		click(login, button);
		// The login completes asynchronously, so the result code can only be read once the
		// activity is finishing.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return GoFormApplication.getInst().getLoginUser();
	}

	@Test
	public void qqAndSinaBindTheSignedInAccount() throws Exception {
		// nanoTime gives a fresh account name on every run, so no earlier login with the same name
		// can match it.
		String account = "acc" + System.nanoTime();
		UserBean qq = partnerLogin(R.id.login_tencent, account);
		assertEquals("qq", qq.getUserType());
		// The signed-in account name comes back as the user's openid value.
		assertEquals(account, qq.getValue("openid"));
		UserBean sina = partnerLogin(R.id.login_sina, account);
		assertEquals("sina", sina.getUserType());
		// The same account through Sina still yields a different uid, so the user depends on the
		// platform as well as the account.
		assertFalse(qq.getUid().equals(sina.getUid()));
		// the same QQ account again is the same user
		assertEquals(qq.getUid(), partnerLogin(R.id.login_tencent, account).getUid());
	}

	@Test
	public void weixinAsksWechatAndEntryScreenTakesTheAnswer() throws Exception {
		System.setProperty(UMSocialService.ACCOUNT_PROPERTY, "wxcode1");
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = launch(LoginActivity.class);
		// requests() is a static list that may already hold requests from earlier tests; counting
		// first lets the test find the one this click adds at index before.
		int before = IWXAPI.requests().size();
		click(login, R.id.login_wx);
		List<BaseReq> requests = IWXAPI.requests();
		assertEquals(before + 1, requests.size());
		assertTrue(requests.get(before) instanceof SendAuth.Req);
		// The answer screen is started from the application rather than from the login screen, so
		// its intent is taken from the application's shadow.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// WeChat's token service isn't here: the entry screen passes the code on and closes
		Activity entry = launch(WXEntryActivity.class, answer);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void noAccountCancelsTheLogin() throws Exception {
		// With no account set, a QQ click has nothing to sign in with and must cancel.
		System.clearProperty(UMSocialService.ACCOUNT_PROPERTY);
		GoFormApplication.getInst().setLoginUser(null);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_tencent);
		// Waiting gives any asynchronous login a chance to run before the test checks that nothing
		// happened.
		settle(1000);
		assertFalse(login.isFinishing());
		assertNull(GoFormApplication.getInst().getLoginUser());
	}
}
