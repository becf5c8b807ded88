/*
 * Fetches the hot replies for a topic, which is either a table or a process as chosen by the type
 * constants. The request puts topic id, type and current user id under data in the base request
 * JSON and sends it as reqdata over GET. The response turns each element of the data array into a
 * CommentBean and reads a total count.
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

/**
 * 获取热门评论 
 */
public class GetHotCommentsAPI extends BaseServerAPI {
	/**
	 * Values for the type argument, sent unchanged as the type field.
	 */
	public static final String TYPE_TABLE = "0";
	public static final String TYPE_PROCESS = "1";

    int objectId;
    String type;
	public GetHotCommentsAPI(int objectId, String type) {
		super("goformbbs/bbs/getHeatReply");
		this.objectId = objectId;
		this.type = type;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	protected RequestParams getRequestParams() {
		JSONObject mainObj = getRequestJson();
		JSONObject obj = new JSONObject();
		try {
			// The id goes out as a string, so 42 becomes "42".
			obj.put("topic_id", String.valueOf(objectId));
			obj.put("type", type);
			obj.put("uuid", GoFormApplication.getInst().getCurrentId());
			mainObj.put("data", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Params are built after the try, so reqdata is present even if a put above failed.
		RequestParams params = new RequestParams();
		params.put("reqdata", mainObj.toString());
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetHotCommentsAPIResponse resp = null;
		try {
			resp = new GetHotCommentsAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static final class GetHotCommentsAPIResponse extends BasicResponse {

		public List<CommentBean> list = new ArrayList<CommentBean>();
		public int totalCount;

		public GetHotCommentsAPIResponse(JSONObject json) throws JSONException {
			super(json);
            // A missing or empty data array leaves list empty rather than null, and totalCount
            // falls back to 0 when count is absent.
            JSONArray array = json.optJSONArray("data");
            totalCount = json.optInt("count");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null is passed straight to CommentBean.
                    JSONObject obj = array.optJSONObject(i);
                    list.add(new CommentBean(obj));
                }
            }
		}
	}
}
