/*
 * Removes several favorites in one POST. getRequestParams builds one owner/type/dataid/name entry
 * per bean in the stored list and places them in a "favorites" array under "data" in the base
 * request JSON, then sends that JSON as reqdata. parseResponse wraps the reply in MyResponse,
 * which reads a file path through DataParserUtil.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteListAPI extends BaseServerAPI {

	String owner;
	String type;
	List<BaseInfoBean> dataList;
	public DeleteFavoriteListAPI(String owner, String type, List<BaseInfoBean> dataList) {
		super("goform/favorite/delList");
		this.owner = owner;
		this.type = type;
		this.dataList = dataList;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		try {
			JSONObject obj = getRequestJson();
			JSONArray jarray = new JSONArray();

			// Each entry repeats the shared owner and type and adds that bean's id and name. For
			// example, beans with ids 3 and 7 give favorites [{…dataid:3…},{…dataid:7…}], and an
			// empty list sends an empty array.
			for (BaseInfoBean baseInfoBean : dataList) {
				JSONObject data = new JSONObject();
				data.put("owner", owner);
				data.put("type", type);
				data.put("dataid", baseInfoBean.id);
				data.put("name", baseInfoBean.name);
				jarray.put(data);
			}
			
			// This second data object is the envelope that holds the array, not one of the
			// per-item entries built in the loop.
			JSONObject data = new JSONObject();
			data.put("favorites", jarray);
			obj.put("data", data);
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
		MyResponse response = null;
		try {
			// If MyResponse throws JSONException, the trace is printed and null is returned.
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
			// url is whatever DataParserUtil.getTableFilePath extracts from the full reply.
			url = DataParserUtil.getTableFilePath(json);
		}
		
		
		
		
	}
	
}
