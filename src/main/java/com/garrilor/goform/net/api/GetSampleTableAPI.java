/*
 * Requests the sample for a table id. The id goes under data.tableid in the base request JSON and
 * is sent as reqdata over GET. Response parsing is inherited from BaseServerAPI.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据表格id获取样本
 * @hide
 */
public class GetSampleTableAPI extends BaseServerAPI {

    int id = 0;
	public GetSampleTableAPI(int id) {
		super("goform/sample/getSampleTable");
        this.id = id;
	}

    @Override
    protected RequestParams getRequestParams() {
        JSONObject mainObj = getRequestJson();
        JSONObject obj = new JSONObject();
        try {
            obj.put("tableid", id);
            mainObj.put("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // reqdata is set after the try, so it is sent even if a put failed.
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqdata", mainObj.toString());
        return requestParams;

    }

    @Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}
}
