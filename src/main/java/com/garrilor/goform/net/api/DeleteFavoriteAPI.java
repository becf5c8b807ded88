/*
 * Removes one item from a user's favorites. It sends the same payload shape as the add request,
 * with owner, type, dataid and name under "data", as the reqdata field of a POST to the delete
 * path. parseResponse wraps the reply in MyResponse, which reads a file path through
 * DataParserUtil.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteAPI extends BaseServerAPI {

	String owner;
	String type;
	int dataid;
	String name;
	public DeleteFavoriteAPI(String owner, String type, int tableid, String name) {
		super("goform/favorite/del");
		this.owner = owner;
		this.type = type;
		// The constructor's tableid argument is sent as the dataid field.
		this.dataid = tableid;
		this.name = name;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		try {
			JSONObject obj = getRequestJson();
			JSONObject data = new JSONObject();
			data.put("owner", owner);
			data.put("type", type);
			data.put("dataid", dataid);
			data.put("name", name);
			obj.put("data", data);
			// Because this put comes last in the try block, a JSONException leaves the returned
			// parameters empty.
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
			url = DataParserUtil.getTableFilePath(json);
		}
		
		
		
		
	}
}
