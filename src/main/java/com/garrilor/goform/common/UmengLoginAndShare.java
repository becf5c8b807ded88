/*
 * Wraps the Umeng social service for third-party login and sharing. login checks WeChat
 * availability when needed and runs OAuth through the static mController. On receiving a uid it
 * passes control to bindingUser, which fetches platform info, calls ThirdpartLoginAPI with the
 * access token and uid, and reports the result through a Handler. textAndPicShare posts a share
 * and signals success on its own Handler. The login retry flag, current platform and binding
 * handler are static, so overlapping calls overwrite each other's values.
 */
package com.garrilor.goform.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ShareInfo;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.ThirdpartLoginAPI;
import com.garrilor.sdk.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Map;

public final class UmengLoginAndShare {
	private static Handler handler;
	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

	public final static int RES_TYPE_SMS = 1001;
	public static final String share_type_sms = "sms";

	private static boolean retryLogin = true;
	private static SHARE_MEDIA shareMedia;

	public static void login(final SHARE_MEDIA sm, final Context context,
			final Handler h) {

		// WeChat login stops here with a toast if the app is missing or does not support the API;
		// other platforms go straight to OAuth.
		if (sm == SHARE_MEDIA.WEIXIN) {

			IWXAPI api = WXAPIFactory.createWXAPI(context,
					ShareToWeixinHelper.WEIXIN_APP_ID);
			api.registerApp(ShareToWeixinHelper.WEIXIN_APP_ID);

			if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
				ToastUtils.showShort(context, R.string.share_no_install_weixin);
				return;

			}
		}
		// Recording the platform and re-arming the flag allows exactly one retry per login call,
		// and only while no later login for another platform has replaced shareMedia.
		shareMedia = sm;
		retryLogin = true;
		mController.doOauthVerify(context, sm, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {

				e.printStackTrace();
				// retry the authorization once
				if (retryLogin && sm == shareMedia) {
					retryLogin = false;
					// The retry reuses this same listener, so a second error finds retryLogin
					// false and shows the failure toast.
					mController.doOauthVerify(context, sm, this);
				} else {
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				GoLog.d("value = " + value);
				// A missing bundle or empty uid counts as failure; the uid is what bindingUser
				// sends as the openid.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Toast.makeText(context, "授权成功. 开始绑定...", Toast.LENGTH_SHORT)
							.show();
					bindingUser(sm, context, h, value.getString("uid"));

				}

			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});

	}

	public static void textAndPicShare(final SHARE_MEDIA sm, final Activity context,
			final ShareInfo info, final Handler handler) {
		// These config calls run on every share and change the shared mController for all later
		// calls.
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().closeToast();

		if (sm != SHARE_MEDIA.WEIXIN && sm != SHARE_MEDIA.WEIXIN_CIRCLE) {

			mController.setShareContent(info.getMessage() + info.getWebUrl());
		}

		mController.postShare(context, sm,

		new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Success goes to the handler passed in here, not the static one used by
				// bindingUser; the toasts are only for the two WeChat platforms.
				if (eCode == 200) {
					handler.sendEmptyMessage(0);
					if (sm == SHARE_MEDIA.WEIXIN_CIRCLE || sm == SHARE_MEDIA.WEIXIN)
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					// An eCode of -2 from a WeChat platform produces no toast; any other non-200
					// code does.
					if ((sm == SHARE_MEDIA.WEIXIN_CIRCLE || sm == SHARE_MEDIA.WEIXIN)
							&& eCode != -2) {
						Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
	}

	private static void bindingUser(final SHARE_MEDIA sm, Context context,
			final Handler h, final String openid) {
		// Stored statically so the response callback below reads it; a later bindingUser call
		// replaces it for any request still in flight.
		UmengLoginAndShare.handler = h;
		mController.getPlatformInfo(context, sm, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					GoLog.d("TestData", "info：" + info);

					String token = (String) info.get("access_token");
					String loginType = "";
					// Platforms other than these three send an empty login type.
					if (sm == SHARE_MEDIA.QQ) {
						loginType = "qq";
					} else if (sm == SHARE_MEDIA.SINA) {
						loginType = "sina";
					} else if (sm == SHARE_MEDIA.WEIXIN) {
						loginType = "wechat";
					}
					ThirdpartLoginAPI api = new ThirdpartLoginAPI(token,
							openid, loginType);
					api.setCallback(new BasicResponse.APIFinishCallback() {
						@Override
						public void OnRemoteApiFinish(
								BasicResponse basicResponse,
								String strErrorMessage) {
							ThirdpartLoginAPI.LoginAPIResponse resp = (ThirdpartLoginAPI.LoginAPIResponse) basicResponse;
							// what is 0 with the user in obj when a response arrives, and -1 when
							// the response is null.
							Message msg = new Message();
							if (resp != null) {
								msg.what = 0;
								msg.obj = resp.user;
							} else {
								msg.what = -1;
							}

							if (handler != null) {
								// handleMessage is called directly, so it runs on the thread
								// delivering the API result instead of being queued on the
								// handler's looper; without a handler the user is stored in the
								// application.
								handler.handleMessage(msg);
							} else if (resp != null) {
								GoFormApplication.getInst().setLoginUser(
										resp.user);
							}
						}
					});
					APIClient.execute(api);
				} else {
					GoLog.d("TestData", "发生错误：" + status);
					if (handler != null) {
						handler.sendEmptyMessage(-1);
					}
				}
			}
		});
	}

}
