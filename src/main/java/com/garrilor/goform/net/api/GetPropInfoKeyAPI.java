/*
 * Reads one server property by its key. The key is appended to the path as the mkey query string,
 * so no request params are built. The response needs a data object with string mvalue and mkey
 * fields, and if either is missing parseResponse returns null.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据mkey获取属性值
 * 
 */
public class GetPropInfoKeyAPI extends BaseServerAPI {
	/**
	 * Property keys for use as the constructor's key argument.
	 */
	public static String PHONE_NUM = "com.garrilor.goform.contact.telephone";
	public static String NICK_PERMIT = "com.garrilor.goform.nickname.permit";

	public GetPropInfoKeyAPI(String key) {
		// The key is concatenated as is, without URL encoding, so it must already be valid inside
		// a query string.
		super("goform/propertiesinfo/getByMkey?mkey="+key
				);
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	protected RequestParams getRequestParams() {
		return null;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetPropInfoKeyAPIResponse resp = null;
		try {
			resp = new GetPropInfoKeyAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static class GetPropInfoKeyAPIResponse extends BasicResponse {
		public String mValue;
		public String mKey;

		public GetPropInfoKeyAPIResponse(JSONObject json) throws JSONException {
			super(json);

			JSONObject data = json.getJSONObject("data");
			mValue = data.getString("mvalue");
			mKey = data.getString("mkey");
		}
	}
}
