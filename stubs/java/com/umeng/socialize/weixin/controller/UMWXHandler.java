/*
 * Stand-in for the Umeng social SDK's WeChat handler: once added, a WeChat sign-in goes through the
 * WeChat stand-in (com.tencent.mm.sdk.openapi.IWXAPI) under this app id.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private final String appId;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN, 0x7A03);
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
