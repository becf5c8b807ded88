/*
 * Fetches the details of one process, including its address group, by process id. The id is sent
 * as data.process.pid in the base request JSON over GET. Parsing the response also writes the
 * parsed bean to ProcessInfoDB, so each response that is built updates the local store.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取办事流程详情
 * 
 */
public class GetProcessInfoDetailAPI extends BaseServerAPI {

	int processId = 0;
	public GetProcessInfoDetailAPI(int processId) {
		super("goform/processinfo/getProcessInfoDetailAddAddressGroup");
		this.processId = processId;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	protected RequestParams getRequestParams() {
		JSONObject mainObj = getRequestJson();
        JSONObject obj = new JSONObject();
        JSONObject process = new JSONObject();
        try {
            process.put("pid", processId);
            obj.put("process", process);
            mainObj.put("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // reqdata is set after the try, so it is present even when a put failed.
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqdata", mainObj.toString());
		return requestParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetProcessInfoDetailAPIResponse resp = null;
		try {
			resp = new GetProcessInfoDetailAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static final class GetProcessInfoDetailAPIResponse extends BasicResponse {
		public ProcessInfoBean bean;
		public GetProcessInfoDetailAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// optJSONObject returns null when data is missing or not an object, and that null goes
			// to ProcessInfoBean.parseJSON.
			JSONObject data = json.optJSONObject("data");
            bean = ProcessInfoBean.parseJSON(data);
            // Runs inside the constructor, so the store is written on the thread that parses the
            // response, before the caller receives it.
            ProcessInfoDB.getInst().insertOrUpdateProcessDetail(bean);
		}
	}
}
