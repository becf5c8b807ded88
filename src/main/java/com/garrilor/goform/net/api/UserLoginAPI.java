/*
 * Logs in with a user name and password. getRequestParams nests userName and passwd under
 * data.user in the base request JSON and sends it over GET as one "reqdata" parameter. passwd
 * holds Md5Utils.md5 of the password, not the typed text. parseResponse turns the reply's "data"
 * object into a UserBean.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;
import com.garrilor.sdk.utils.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginAPI extends BaseServerAPI {
	String name, password;

	public UserLoginAPI(String name, String password) {
		super("goform/publicuser/ajaxLogin");
		this.name = name;
		this.password = password;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		try {
			JSONObject json = getRequestJson();
			JSONObject user = new JSONObject();
			JSONObject data = new JSONObject();
			user.put("userName", name);
			user.put("passwd", Md5Utils.md5(password));
			data.put("user", user);
			json.put("data", data);
			params.put("reqdata", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public class LoginAPIResponse extends BasicResponse {
		public final UserBean user;

		public LoginAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// optJSONObject gives null when "data" is missing or not an object, and that null is
			// passed straight to UserBean.parseJSON.
			user = UserBean.parseJSON(json.optJSONObject("data"));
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
}
