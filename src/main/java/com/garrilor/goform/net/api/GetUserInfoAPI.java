/*
 * Fetches a user's full profile by username. The name is sent as data.username in the base request
 * JSON over GET, and the response's data object is turned into a UserBean. The response class is
 * inner and non-static, so it is created through an instance of this API.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户名获取用户完整信息
 * 
 */
public class GetUserInfoAPI extends BaseServerAPI {

    String name;
	public GetUserInfoAPI(String name) {
		super("goform/publicuser/getAllPropertyUser");
        this.name = name;
	}

	@Override
	protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        JSONObject mainObj = getRequestJson();
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", name);
            mainObj.put("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // reqdata is set after the try, so it is present even when a put failed.
        params.put("reqdata", mainObj.toString());
        return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetUserInfoAPIResponse resp = null;
		try {
			resp = new GetUserInfoAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the response constructor throws JSONException.
		return resp;
	}

	public class GetUserInfoAPIResponse extends BasicResponse {

		public final UserBean user;
		public GetUserInfoAPIResponse(JSONObject json) throws JSONException {
			super(json);
            // A missing or non-object data passes null to UserBean.parseJSON instead of throwing
            // here.
            JSONObject data = json.optJSONObject("data");
            user = UserBean.parseJSON(data);
		}

	}
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}
}
