/*
 * Records a praise on a reply for the given uuid. Both values are sent as strings under "data" in
 * the base request JSON, and that JSON travels as the reqdata parameter of a GET request.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPraiseAPI extends BaseServerAPI {

	int replyId;
	String uuid;
	
	public AddPraiseAPI(int replyId, String uuid) {
		super("goformbbs/bbs/praise");
		this.replyId = replyId;
		this.uuid = uuid;
	}

	@Override
	protected RequestParams getRequestParams() {
		JSONObject json = getRequestJson();
		JSONObject data = new JSONObject();
		try {
			data.put("reply_id", String.valueOf(replyId));
			data.put("uuid", uuid);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams rp = new RequestParams();
		// reqdata is set even after a JSONException, carrying whichever fields were added before
		// the exception.
		rp.put("reqdata", json.toString());
		return rp;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

}
