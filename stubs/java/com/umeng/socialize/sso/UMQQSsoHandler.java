/*
 * Stand-in for the Umeng social SDK's QQ sign-on handler (see UMSsoHandler). The app id,
 * key and target URL are taken and not used.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QQ, 0x7A02);
	}

	public void setTargetUrl(String url) {
	}
}
