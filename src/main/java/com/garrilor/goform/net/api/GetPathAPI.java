/*
 * Requests the table file location for a table id over GET, sending the id as a plain string param
 * rather than inside reqdata. The url field comes from DataParserUtil.getTableFilePath applied to
 * the whole response JSON.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据id获取表格文件地址
 * @hide
 */
public class GetPathAPI extends BaseServerAPI {
    int id;
	public GetPathAPI(int id) {
		super("goform/derivation/path");
        this.id = id;
	}

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The int id is sent in string form, so 7 becomes "7".
        params.put("id", String.valueOf(id));
        return params;
    }

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetPathAPIResponse resp = null;
		try {
			resp = new GetPathAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the response constructor throws JSONException.
		return resp;
	}

	public class GetPathAPIResponse extends BasicResponse {

		public final String url;
		public GetPathAPIResponse(JSONObject json) throws JSONException {
			super(json);
			url = DataParserUtil.getTableFilePath(json);
		}
		
	}
}
