/*
 * Sends a UserBean's fields to the server and reads back the stored user. getRequestParams places
 * user.toJSON() under data in the base request JSON and sends it over GET as "reqdata".
 * parseResponse rebuilds a UserBean from the reply's "data" object.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateAPI extends BaseServerAPI {
	UserBean user;

	public UserUpdateAPI(UserBean user) {
		super("goform/publicuser/toUpdate1");
		this.user = user;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Only the two puts are inside the try. getRequestJson and the final reqdata put always
		// run.
		JSONObject json = getRequestJson();
		JSONObject data = new JSONObject();
		try {
			data.put("user", user.toJSON());
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// reqdata is put even after a JSONException, in which case json may lack the data field.
		params.put("reqdata", json.toString());
		return params;
	}

	public class UserUpdateAPIResponse extends BasicResponse {
		public final UserBean user;

		public UserUpdateAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The returned user comes from the reply, not from the instance that was sent.
			user = UserBean.parseJSON(json.optJSONObject("data"));
		}

	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		UserUpdateAPIResponse response = null;
		try {
			response = new UserUpdateAPIResponse(result);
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
