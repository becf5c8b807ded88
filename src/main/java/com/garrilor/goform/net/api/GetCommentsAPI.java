/*
 * Fetches one page of replies for a topic. getRequestParams sends topic_id, type, start, pageSize
 * and the current user's uuid, all as strings under "data", as the reqdata of a GET. parseResponse
 * builds a CommentBean for each entry in the reply's data array and also keeps the overall count.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.CommentBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsAPI extends BaseServerAPI {

	int objectId;
	String type;
	/**
	 * start and pageSize choose the page; for example, start 20 and pageSize 10 are sent as "20"
	 * and "10".
	 */
	int start;
	int pageSize;

	public GetCommentsAPI(int objectId, String type, int start, int pageSize) {
		super("goformbbs/bbs/getAllReply");
		this.objectId = objectId;
		this.type = type;
		this.start = start;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParams getRequestParams() {
		JSONObject json = getRequestJson();
		JSONObject data = new JSONObject();
		try {
			data.put("topic_id", String.valueOf(objectId));
			data.put("type", type);
			data.put("start", String.valueOf(start));
			data.put("pageSize", String.valueOf(pageSize));
			// The uuid is read from the application when parameters are built, not when the object
			// is constructed.
			data.put("uuid", GoFormApplication.getInst().getCurrentId());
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

	public static final class GetCommentsAPIResponse extends BasicResponse {

		public List<CommentBean> list = new ArrayList<CommentBean>();
		public int totalCount;

		public GetCommentsAPIResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray array = json.optJSONArray("data");
			// totalCount comes from the top-level count, separate from how many entries this
			// page's data array holds, and is 0 when absent.
			totalCount = json.optInt("count");
			// A missing or empty data array leaves list empty rather than null.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					list.add(new CommentBean(obj));
				}
			}
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetCommentsAPIResponse response = null;
		try {
			response = new GetCommentsAPIResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
