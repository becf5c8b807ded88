/*
 * Asks whether a table has been filled in. getRequestParams wraps tableid in a "question" object
 * under "data" and sends the base request JSON as reqdata over POST. parseResponse turns the
 * reply's data field into FillFormStatusAPIResponse.isFillForm.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFillFormStatusAPI extends BaseServerAPI {

	private int tableId;
	
	public GetFillFormStatusAPI(int tableId) {
		super("goform/questiondb/getCountByID");
		this.tableId = tableId;
		
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		JSONObject data;
		try {
			data = getRequestJson();
			JSONObject table = new JSONObject();
			JSONObject question = new JSONObject();
			table.put("tableid", tableId);
			// tableid sits two levels deep, so reqdata has the shape {…, data: {question:
			// {tableid}}}.
			question.put("question", table);
			data.put("data", question);
			rp.put("reqdata", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rp;
	}

	
	public class FillFormStatusAPIResponse extends BasicResponse{
		public boolean isFillForm = false;
		public FillFormStatusAPIResponse(JSONObject json) throws JSONException {
			super(json);
			Log.d("wanglu", "json : "+json.toString());
			isFillForm = json.optInt("code") == 0? true: false;
			// isFillForm ends up equal to the reply's data field read as a boolean, which is false
			// when that field is absent or cannot be converted.
			isFillForm = json.optBoolean("data");
			
		}
		
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		FillFormStatusAPIResponse response = null;
		try {
			// If the constructor throws JSONException, the trace is printed and null is returned.
			response = new FillFormStatusAPIResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}
}
