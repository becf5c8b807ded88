/*
 * Logs in with a third-party token, openid and type. All three are appended to the path as query
 * parameters, so getRequestParams returns null and the GET sends nothing else. The type is also
 * kept on the instance, and the inner LoginAPIResponse reaches it through ThirdpartLoginAPI.this
 * to stamp it onto the parsed UserBean.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdpartLoginAPI extends BaseServerAPI {
	String type = "";

	public ThirdpartLoginAPI(String token, String openid, String type) {
		super("goform/thirdpart/login?token=" + token + "&openid=" + openid
				+ "&type=" + type);
		this.type = type;
	}

	public class LoginAPIResponse extends BasicResponse {
		public final UserBean user;

		public LoginAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The user is parsed from the "data" object and then tagged with the type given to
			// this API's constructor.
			user = UserBean.parseJSON(json.optJSONObject("data"));
			user.setUserType(ThirdpartLoginAPI.this.type);
		}
	}

	public class GetFillFormDataAPIResponse extends BasicResponse {
		public final String data;

		public GetFillFormDataAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The data text defaults to "" when the field is absent.
			data = json.optString("data", "");
		}

	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		LoginAPIResponse response = null;
		try {
			response = new LoginAPIResponse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	protected RequestParams getRequestParams() {
		return null;
	}
}
