/*
 * Stand-in for the WeChat SDK's sign-in request and its answer (a one-time code to exchange for a
 * token).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	/**
	 * Has no scope or state fields, unlike the WeChat SDK's sign-in request.
	 */
	public static class Req extends BaseReq {
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
