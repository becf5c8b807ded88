/*
 * Sends a mail notification request about a table. The constructor stores the address, type, table
 * id, owner and content. getRequestParams nests these under "data" inside the base request JSON
 * and posts the result as one "reqdata" field. parseResponse wraps the reply in
 * GetPathAPIResponse, which takes a file path from it through DataParserUtil.getTableFilePath.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailAPI extends BaseServerAPI {
	String destAddress;
	int type, tableid;
	String content;
	String owner;

	public SendEmailAPI(String destAddress, int type, int tableid,
			String owner, String content) {
		super("goform/table/mailNotifyV2");
		this.destAddress = destAddress;
		this.content = content;
		this.tableid = tableid;
		this.owner = owner;
		this.type = type;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// If any put throws JSONException, the trace is printed and params are returned as filled
		// so far, possibly with no reqdata at all.
		try {
			JSONObject json = getRequestJson();
			JSONObject data = new JSONObject();
			data.put("type", type);
			data.put("tableid", tableid);
			data.put("content", content);
			data.put("owner", owner);
			data.put("destAddress", destAddress);
			json.put("data", data);
			params.put("reqdata", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("RequestParams", params.toString());
		return params;
	}

	/**
	 * Holds the path that DataParserUtil.getTableFilePath extracts from the reply, alongside
	 * whatever BasicResponse reads from the same json.
	 */
	public class GetPathAPIResponse extends BasicResponse {
		public final String url;

		public GetPathAPIResponse(JSONObject json) throws JSONException {
			super(json);
			url = DataParserUtil.getTableFilePath(json);
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		GetPathAPIResponse response = null;
		try {
			response = new GetPathAPIResponse(result);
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
