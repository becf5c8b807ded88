/*
 * Stand-in for the WeChat SDK's factory of the handle on the WeChat app (see IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context, appId);
	}

	/**
	 * checkSignature is ignored, unlike the WeChat SDK, which uses it to check the app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context, appId);
	}
}
