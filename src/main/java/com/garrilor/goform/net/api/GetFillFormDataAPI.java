/*
 * Fetches the questions of a table. getRequestParams puts tableid under "data" in the base request
 * JSON and sends it as reqdata over GET. parseResponse keeps the reply's "data" value as a raw
 * string in GetFillFormDataAPIResponse.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFillFormDataAPI extends BaseServerAPI {

	private int tableId;
	public GetFillFormDataAPI(int tableId) {
		super("goform/table/getQuestion");
		this.tableId = tableId;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		JSONObject data;
		try {
			data = getRequestJson();
			JSONObject table = new JSONObject();
			// Only the table id is sent; unlike the filled-form request, no owner is included.
			table.put("tableid", tableId);
			data.put("data", table);
			rp.put("reqdata", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rp;
	}


	public class GetFillFormDataAPIResponse extends BasicResponse{
		public final String data;
		public GetFillFormDataAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The data value is kept unparsed as a string, and is empty when the key is absent.
			data = json.optString("data", "");
		}
		
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetFillFormDataAPIResponse response = null;
		try {
			// If the constructor throws JSONException, the trace is printed and null is returned.
			response = new GetFillFormDataAPIResponse(json);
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
