/*
 * Registers an account from a name, password and verification code. getRequestParams builds
 * data.user with mobile, userName and an Md5Utils.md5 passwd, places code beside user in data, and
 * sends it over GET as "reqdata". The reply carries only what BasicResponse parses.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;
import com.garrilor.sdk.utils.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterAPI extends BaseServerAPI {
	String name, password, verifyCode;

	public UserRegisterAPI(String name, String password, String verifyCode) {
		super("goform/publicuser/toAdd");
		this.name = name;
		this.password = password;
		this.verifyCode = verifyCode;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		try {
			JSONObject reqJson = getRequestJson();
			JSONObject user = new JSONObject();
			JSONObject data = new JSONObject();
			// The single name value fills both mobile and userName.
			user.put("mobile", name);
			user.put("passwd", Md5Utils.md5(password));
			user.put("userName", name);
			data.put("user", user);
			// The code sits in data next to user, not inside the user object.
			data.put("code", verifyCode);
			reqJson.put("data", data);
			params.put("reqdata", reqJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public class UserRegisterAPIResponse extends BasicResponse {

		public UserRegisterAPIResponse(JSONObject json) throws JSONException {
			super(json);
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		UserRegisterAPIResponse response = null;
		try {
			response = new UserRegisterAPIResponse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}
}
