/*
 * Requests the total reply count for a topic. getRequestParams puts topic_id as a string and type
 * under "data" in the base request JSON and sends it as reqdata over GET. parseResponse reads the
 * count into GetCommentCountAPIResponse.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentCountAPI extends BaseServerAPI {

	int objectId;
	String type;
	
	public GetCommentCountAPI(int objectId, String type) {
		super("goformbbs/bbs/countAllReply");
		this.objectId = objectId;
		this.type = type;
	}

	@Override
	protected RequestParams getRequestParams() {
		JSONObject json = getRequestJson();
		JSONObject data = new JSONObject();
		try {
			// The int id is sent as a string, so 42 goes out as "42".
			data.put("topic_id", String.valueOf(objectId));
			data.put("type", type);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams rp = new RequestParams();
		rp.put("reqdata", json.toString());
		return rp;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	public static final class GetCommentCountAPIResponse extends BasicResponse {

		public int totalCount;

		public GetCommentCountAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// count is read from the top level of the reply, not from inside data, and becomes 0
			// when absent or not a number.
			totalCount = json.optInt("count");
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetCommentCountAPIResponse response = null;
		try {
			response = new GetCommentCountAPIResponse(json);
		} catch (JSONException e) {
			// If the constructor throws JSONException, the trace is printed and null is returned.
			e.printStackTrace();
		}
		return response;
	}

}
