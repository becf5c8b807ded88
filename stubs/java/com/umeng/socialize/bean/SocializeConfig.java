/*
 * Stand-in for the Umeng social SDK's configuration, one shared by every service: the sign-on
 * handler of each platform.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig DEFAULT = new SocializeConfig();

	private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();

	public static SocializeConfig getDefault() {
		return DEFAULT;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getPlatform(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		return handlers.get(platform);
	}

	/** The handler whose request code this is, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : handlers.values()) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	/** Every platform is offered: the list changes nothing. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	/** The stand-in shows no toasts of its own. */
	public void closeToast() {
	}
}
