/*
 * Fetches one page of derivation table records for a client version. getRequestParams sends
 * curver, pagenum and pagesize as GET string parameters; for example, pageNo 2 and pageSize 50
 * become "2" and "50". parseResponse builds SyncDerivationAPIResponse with the total page count
 * and the TableInfoBean list.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDerivationAPI extends BaseServerAPI {
	String currVer;
	int pageNo, pageSize;

	public SyncDerivationAPI(String currVer, int pageNo, int pageSize) {
		super("goform/derivation/syncDerivation");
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

	public class SyncDerivationAPIResponse extends BasicResponse {
		public final List<TableInfoBean> list;
		public final int totalPages;

		public SyncDerivationAPIResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			// With no "data" object in the reply, list is null and totalPages is 0. optInt also
			// gives 0 when totalPages is missing or not numeric.
			if (data != null) {
				totalPages = data.optInt("totalPages");
				// The list is parsed by DataParserUtil from the whole response json, not from the
				// data object read above.
				list = DataParserUtil.getTableInfoBean(json);
			} else {
				list = null;
				totalPages = 0;
			}
		}

	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		SyncDerivationAPIResponse response = null;
		try {
			response = new SyncDerivationAPIResponse(result);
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
