/*
 * Exchanges an OAuth2 authorization code for an access token. The code goes into an absolute URL
 * with grant_type=authorization_code, so getRequestParams returns null. The response reads
 * access_token and openid, the same two values ThirdpartLoginAPI takes.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinTokenAPI extends BaseServerAPI {
	public WeixinTokenAPI(String code) {
		super(
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
						+ code + "&grant_type=authorization_code");
	}

	@Override
	protected RequestParams getRequestParams() {
		return null;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		GetTokenAPIResponse response = null;
		try {
			response = new GetTokenAPIResponse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public class GetTokenAPIResponse extends BasicResponse {
		public final String access_token, openid;

		public GetTokenAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The flag is set only after BasicResponse's constructor has already run on json.
			useThridJson = true;
			// Both values default to "" when their fields are absent.
			access_token = json.optString("access_token", "");
			openid = json.optString("openid", "");
		}

	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}
}
