/*
 * Stand-in for the Umeng social SDK's platforms (sign-in and share targets).
 */
package com.umeng.socialize.bean;

/**
 * Only five platforms, far fewer than the Umeng social SDK lists.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, WEIXIN, WEIXIN_CIRCLE
}
