/*
 * Asks the server whether the current user has answers stored for a given table. getRequestParams
 * puts the table id and the current user id under data.answer in the base request JSON and sends
 * it as one reqdata string. parseResponse builds a response whose hasFilledForm flag is the
 * negation of the server's boolean data field.
 */
package com.garrilor.goform.net.api;

import android.util.Log;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取表格是否填过答案
 */
public class GetFormIsFilledAPI extends BaseServerAPI {

    private int tableId = 0;

    public GetFormIsFilledAPI(int tableId) {
        super("goform/answerdb/getCountByID");
        this.tableId = tableId;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        try {
            JSONObject mainObj = getRequestJson();
            JSONObject tableObj = new JSONObject();
            JSONObject answer = new JSONObject();
            // The owner is read each time getRequestParams runs, not captured in the constructor.
            String owner = GoFormApplication.getInst().getCurrentId();
            tableObj.put("tableid", tableId);
            tableObj.put("owner", owner);
            answer.put("answer", tableObj);
            mainObj.put("data", answer);
            requestParams.put("reqdata", mainObj.toString());
        } catch (JSONException e) {
            Log.e("Mira", "  create request params failed .. .");
            e.printStackTrace();
        }
        return requestParams;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject object) {
        GetFormHasFilledAPIResponse resp = null;
        try {
            GoLog.e("Mira", " json : " + object);
            resp = new GetFormHasFilledAPIResponse(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the response JSON has no boolean data field or otherwise fails to parse.
        return resp;
    }

    public class GetFormHasFilledAPIResponse extends BasicResponse {

        public final boolean hasFilledForm;

        public GetFormHasFilledAPIResponse(JSONObject json) throws JSONException {
            super(json);
            // getBoolean throws when data is missing or not a boolean, and parseResponse turns
            // that into a null response. Example: data false gives hasFilledForm true.
            boolean data = json.getBoolean("data");
            hasFilledForm = !data;
        }
    }
}
