/*
 * Stand-in for the WeChat SDK's handle on the WeChat app (a device app, not rebuilt). The app
 * counts as installed and supporting the API. sendReq keeps each request, readable with
 * requests(), and returns true. A sign-in request (SendAuth.Req) is answered as WeChat
 * would, by starting the app's "wxapi.WXEntryActivity" on the main looper; handleIntent
 * there hands a SendAuth.Resp to the activity.
 * Setting: system property "goform.stub.account", the WeChat account that signs in; its value is
 * also the code of the answer. Unset or empty: the answer is ERR_USER_CANCEL.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * A class here, where the WeChat SDK declares IWXAPI as an interface.
 */
public class IWXAPI {
	public static final String ACCOUNT_PROPERTY = "goform.stub.account";
	private static final String EXTRA_ERR_CODE = "goform.stub.wx.errCode";
	private static final String EXTRA_CODE = "goform.stub.wx.code";
	private static final List<BaseReq> REQUESTS = new ArrayList<BaseReq>();

	private final Context context;

	/**
	 * The app id is dropped, unlike the WeChat SDK, whose handle is bound to it.
	 */
	IWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext();
	}

	/** Every request sent so far, oldest first. */
	public static synchronized List<BaseReq> requests() {
		return new ArrayList<BaseReq>(REQUESTS);
	}

	/**
	 * Registers nothing and ignores the app id, unlike the WeChat SDK.
	 */
	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean isWXAppSupportAPI() {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		synchronized (IWXAPI.class) {
			REQUESTS.add(req);
		}
		// A share request opens nothing and gets no answer, unlike WeChat, which answers a
		// SendMessageToWX request back to the app.
		if (req instanceof SendAuth.Req) {
			String account = System.getProperty(ACCOUNT_PROPERTY);
			final Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (TextUtils.isEmpty(account)) {
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			} else {
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_CODE, account);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(answer);
				}
			});
		}
		return true;
	}

	/** Hands a WeChat answer carried by the intent to the handler; false if it carries none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Never calls onReq and only builds a SendAuth.Resp, while the WeChat SDK hands on
		// requests and every kind of response.
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		resp.code = intent.getStringExtra(EXTRA_CODE);
		handler.onResp(resp);
		return true;
	}
}
