/*
 * Lists the forms the current user has filled in. getRequestParams puts the current user id as
 * owner under "data" in the base request JSON and sends it as reqdata over GET. parseResponse
 * turns each element of the reply's data array into a HistoryBean through HistoryBean.parseJSON
 * and collects the results in GetFilledFormsAPIResponse.historyList.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.HistoryBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFilledFormsAPI extends BaseServerAPI {

	public GetFilledFormsAPI() {
		super("goform/table/getFilledForms");
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		JSONObject obj = getRequestJson();
		JSONObject data = new JSONObject();
		try {
			// The owner is read from the application each time parameters are built.
			data.put("owner", GoFormApplication.getInst().getCurrentId());
			obj.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// reqdata is set outside the try block, so it is sent even after a JSONException, possibly
		// without the owner.
		rp.put("reqdata", obj.toString());
		return rp;
	}

	public class GetFilledFormsAPIResponse extends BasicResponse{
		public final List<HistoryBean> historyList;
		
		public GetFilledFormsAPIResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray array = json.optJSONArray("data");
			// historyList is created before the array check, so it is empty rather than null when
			// data is missing or empty.
			historyList = new ArrayList<HistoryBean>();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					HistoryBean bean = HistoryBean.parseJSON(array.optJSONObject(i));
					// Entries for which HistoryBean.parseJSON returns null are dropped, so
					// historyList can be shorter than the data array.
					if (bean != null) {
						historyList.add(bean);
					}
				}
			}
		}
		
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetFilledFormsAPIResponse response = null;
		try {
			response = new GetFilledFormsAPIResponse(json);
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
