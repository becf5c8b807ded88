/*
 * Fetches the current user's saved answers for a table. getRequestParams wraps tableid and owner
 * in an "answer" object under "data" in the base request JSON and sends it as reqdata.
 * parseResponse keeps the reply's "data" value as a raw string in GetFilledFormDataAPIResponse.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFilledFormDataAPI extends BaseServerAPI {

	private int mTableId;
	public GetFilledFormDataAPI(int tableId) {
		super("goform/answerdb/getAnswerById");
		mTableId = tableId;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		JSONObject data;
		try {
			data = getRequestJson();
			JSONObject table = new JSONObject();
			JSONObject answer = new JSONObject();
			// The owner is the current user, read from the application when parameters are built.
			String currentId = GoFormApplication.getInst().getCurrentId();
			table.put("tableid", mTableId);
			table.put("owner", currentId);
			// The payload shape is {…, data: {answer: {tableid, owner}}}.
			answer.put("answer", table);
			data.put("data", answer);
			// This put is last in the try block, so a failure before it returns the parameters
			// without reqdata.
			rp.put("reqdata", data.toString());
		} catch (JSONException e) {
			GoLog.e("Ming", "  create request params failed .. .");
			e.printStackTrace();
		}
		return rp;
	}

	public class GetFilledFormDataAPIResponse extends BasicResponse{
		public final String data;
		public GetFilledFormDataAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The answers stay as an unparsed string, which is empty when data is absent.
			data = json.optString("data", "");
		}
		
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetFilledFormDataAPIResponse response = null;
		try {
			// If the constructor throws JSONException, the trace is printed and null is returned.
			response = new GetFilledFormDataAPIResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
