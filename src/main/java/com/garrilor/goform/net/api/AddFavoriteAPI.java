/*
 * Adds an item to a user's favorites. getRequestParams nests owner, type, dataid and name under a
 * "data" key of the base request JSON, then sends the whole object as the single reqdata form
 * field over POST. parseResponse wraps the reply in MyResponse, which reads a file path through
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

public class AddFavoriteAPI extends BaseServerAPI {

	String owner;
	String type;
	int dataid;
	String name;
	
	public AddFavoriteAPI(String owner, String type, int tableid, String name) {
		super("goform/favorite/toAdd");
		this.owner = owner;
		this.type = type;
		// The constructor's tableid argument is what goes out as the dataid field.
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
			// reqdata is the last field set in the try block, so a JSONException leaves rp with no
			// parameters at all.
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
		// Stays null, and is returned as null, if the MyResponse constructor throws JSONException.
		MyResponse response = null;
		try {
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
			// url is whatever DataParserUtil.getTableFilePath extracts from the full reply JSON.
			url = DataParserUtil.getTableFilePath(json);
		}
		
		
		
		
	}
	
}
