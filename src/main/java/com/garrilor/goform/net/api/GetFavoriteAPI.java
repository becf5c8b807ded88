/*
 * Fetches the favorites a given owner has of a given type. getRequestParams places owner and type
 * under "data" in the base request JSON and sends it as reqdata over POST. parseResponse wraps the
 * reply in MyResponse, which reads a file path through DataParserUtil.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoriteAPI extends BaseServerAPI {

	String owner;
	String type;
	public GetFavoriteAPI(String owner, String type) {
		super("goform/favorite/getFavoriteInfoByOwnerAndType");
		this.owner = owner;
		this.type = type;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		try {
			JSONObject obj = getRequestJson();
			JSONObject data = new JSONObject();
			data.put("owner", owner);
			data.put("type", type);
			obj.put("data", data);
			// This put comes last in the try block, so a JSONException returns the parameters
			// without reqdata.
			rp.put("reqdata", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("RequestParams", rp.toString());
		return rp;
	}

	
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		MyResponse response = null;
		try {
			// If MyResponse throws JSONException, the trace is printed and null is returned.
			response = new MyResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public class MyResponse extends BasicResponse {

		public final String url;
		public MyResponse(JSONObject json) throws JSONException {
			super(json);
			// url is whatever DataParserUtil.getTableFilePath extracts from the reply.
			url = DataParserUtil.getTableFilePath(json);
		}
		
		
		
		
	}
}
