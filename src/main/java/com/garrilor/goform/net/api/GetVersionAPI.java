/*
 * Fetches version information with a GET request that has no params. The response's data field is
 * read as a string and bound to a VersionBean with fastjson.
 */
package com.garrilor.goform.net.api;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.bean.VersionBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本信息
 * 
 */
public class GetVersionAPI extends BaseServerAPI {

	public GetVersionAPI() {
		super("goform/derivation/version");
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
		GetVersionAPIResponse resp = null;
		try {
			resp = new GetVersionAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the response constructor throws JSONException.
		return resp;
	}

	public class GetVersionAPIResponse extends BasicResponse {

		public final VersionBean verBean;

		public GetVersionAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// getString throws JSONException when data is missing, and parseResponse then returns
			// null.
			String data = json.getString("data");
			verBean = JSON.parseObject(data, VersionBean.class);
		}

	}
}
