/*
 * Fetches one page of process records for a client version. getRequestParams sends curver, pagenum
 * and pagesize as GET string parameters. parseResponse builds SyncProcessAPIResponse, which reads
 * the paging numbers and decodes the records into ProcessInfoBean objects with fastjson.
 */
package com.garrilor.goform.net.api;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncProcessAPI extends BaseServerAPI {
	String currVer;
	int pageNo, pageSize;

	public SyncProcessAPI(String currVer, int pageNo, int pageSize) {
		super("goform/processinfo/syncProcessInfo");
		this.currVer = currVer;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("curver", currVer);
		params.put("pagenum", String.valueOf(pageNo));
		params.put("pagesize", String.valueOf(pageSize));
		return params;
	}

	public class SyncProcessAPIResponse extends BasicResponse {
		public final List<ProcessInfoBean> list;
		public final int totalPages;
		public final int pageNum;
		public final int pageSize;

		public SyncProcessAPIResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			// The paging fields use optInt, so each one missing from data reads as 0.
			if (data != null) {
				totalPages = data.optInt("totalPages");
				pageNum = data.optInt("pageNum");
				pageSize = data.optInt("pageSize");
				// The records sit in a second "data" field nested inside the outer data object,
				// read as text; optString yields "" when that inner field is absent.
				String dataStr = data.optString("data");

				list = JSON.parseArray(dataStr,
						ProcessInfoBean.class);
			} else {
				// Without an outer data object, every field takes its empty value: the list is
				// null and all counts are 0.
				list = null;
				totalPages = 0;
				pageNum = 0;
				pageSize = 0;
			}
		}

	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		SyncProcessAPIResponse response = null;
		try {
			response = new SyncProcessAPIResponse(result);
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
