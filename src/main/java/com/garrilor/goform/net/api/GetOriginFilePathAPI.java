/*
 * Requests the original file location for an item id over GET, passing the id as a plain id param
 * rather than inside reqdata. The response takes its url from DataParserUtil.getTableFilePath, the
 * same extractor GetPathAPI uses with a different endpoint.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据唯一id获取原始文件地址
 * @hide
 */
public class GetOriginFilePathAPI extends BaseServerAPI {
    int id;
	public GetOriginFilePathAPI(int id) {
		super("goform/derivation/shareOriginFile");
        this.id = id;
	}

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The int is sent in string form, so 7 becomes "7".
        params.put("id", String.valueOf(id));
        return params;
    }

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetOriginPathAPIResponse resp = null;
		try {
			resp = new GetOriginPathAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the response constructor throws JSONException.
		return resp;
	}

	public class GetOriginPathAPIResponse extends BasicResponse {

		public final String url;
		public GetOriginPathAPIResponse(JSONObject json) throws JSONException {
			super(json);
            url = DataParserUtil.getTableFilePath(json);
		}
		
	}
}
