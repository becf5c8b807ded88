/*
 * Stand-in for the Umeng social SDK's sign-in and share service (not rebuilt). Every answer is
 * posted on the main looper.
 * - Sign-in (doOauthVerify) answers as the account that system property "goform.stub.account"
 *   names: onComplete with "uid" = that value and "access_token" = "token-" + it; unset or empty,
 *   onCancel. WeChat goes through the WeChat stand-in instead (a SendAuth request under the app id
 *   of the added UMWXHandler, answered to the app's wxapi.WXEntryActivity); with no UMWXHandler
 *   added, onError.
 * - getPlatformInfo answers 200 with "uid" and "access_token" of the platform's signed-in account,
 *   else NOT_SIGNED_IN with no data.
 * - postShare keeps "PLATFORM: content" (readable with posts()) and answers 200.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	public static final String ACCOUNT_PROPERTY = "goform.stub.account";
	public static final int OK = 200;
	public static final int NOT_SIGNED_IN = -1;

	private static final List<String> POSTS = new ArrayList<String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<SHARE_MEDIA, String> accounts = new HashMap<SHARE_MEDIA, String>();
	private String shareContent;

	UMSocialService() {
	}

	/** Every post so far, oldest first. */
	public static synchronized List<String> posts() {
		return new ArrayList<String>(POSTS);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getDefault();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/**
	 * No authorization page or platform app opens, unlike the Umeng social SDK's sign-in.
	 */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String account = System.getProperty(ACCOUNT_PROPERTY);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					UMSsoHandler handler = getConfig().getSsoHandler(SHARE_MEDIA.WEIXIN);
					if (!(handler instanceof UMWXHandler)) {
						listener.onError(new SocializeException("no WeChat handler added"), platform);
						return;
					}
					SendAuth.Req req = new SendAuth.Req();
					WXAPIFactory.createWXAPI(context, ((UMWXHandler) handler).getAppId()).sendReq(req);
				} else if (TextUtils.isEmpty(account)) {
					synchronized (accounts) {
						accounts.remove(platform);
					}
					listener.onCancel(platform);
				} else {
					synchronized (accounts) {
						accounts.put(platform, account);
					}
					Bundle value = new Bundle();
					value.putString("uid", account);
					value.putString("access_token", "token-" + account);
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				String account;
				synchronized (accounts) {
					account = accounts.get(platform);
				}
				if (account == null) {
					listener.onComplete(NOT_SIGNED_IN, null);
					return;
				}
				// Only uid and access_token are given, fewer keys than the Umeng social SDK's user
				// info carries.
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", account);
				info.put("access_token", "token-" + account);
				listener.onComplete(OK, info);
			}
		});
	}

	/**
	 * Nothing is published and no share screen opens, unlike the Umeng social SDK, which posts to
	 * the platform.
	 */
	public void postShare(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final String content = shareContent;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				synchronized (UMSocialService.class) {
					POSTS.add(platform + ": " + content);
				}
				listener.onComplete(platform, OK, new SocializeEntity());
			}
		});
	}
}
