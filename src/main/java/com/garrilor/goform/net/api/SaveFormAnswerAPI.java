/*
 * Submits a user's answers for one table by POST. The constructor keeps the caller's answer map.
 * getRequestParams later writes the table id, table name and current user id into the reqdata
 * string, adds a table_answer array with one object per map value when any answers exist, and logs
 * the params.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器提交表格答案
 */
public class SaveFormAnswerAPI extends BaseServerAPI {

    /**
     * Only the values are sent and the keys never reach the request. Entries are read when the
     * params are built, so changes to this map after construction are included.
     */
    private Map<String, FillFormAnswer> answerMap;
    private int tableId;
    private String tableName;

    public SaveFormAnswerAPI(int tableId, String tableName, Map<String, FillFormAnswer> answerMap) {
        super("goform/table/saveAnswer");
        this.answerMap = answerMap;
        this.tableId = tableId;
        this.tableName = tableName;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        try {
            String owner = GoFormApplication.getInst().getCurrentId();
            JSONObject mainObj = getRequestJson();
            JSONObject answerObj = new JSONObject();
            answerObj.put("tableid", tableId);
            answerObj.put("table_name", tableName);
            answerObj.put("owner", owner);
            JSONArray array = new JSONArray();
            // With a null or empty map, the table_answer key is left out rather than sent as an
            // empty array.
            if (answerMap != null && answerMap.size() > 0) {
                // Array order follows the map's iteration order, so a HashMap gives no fixed
                // order.
                for (Map.Entry<String, FillFormAnswer> entry : answerMap.entrySet()) {
                    FillFormAnswer answer = entry.getValue();
                    JSONObject fillData = new JSONObject();
                    fillData.put("form_index", answer.getForm_index());
                    fillData.put("form_value", answer.getForm_value());
                    fillData.put("local_type", answer.getLocal_type());
                    array.put(fillData);
                }
                answerObj.put("table_answer", array);
            }
            mainObj.put("data", answerObj);
            requestParams.put("reqdata", mainObj.toString());
            // Logs the full request, answers included, at debug level.
            GoLog.d("SaveFormAnswerAPI", requestParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    /**
     * Returns the map reference given to the constructor, not a copy.
     */
    public Map<String, FillFormAnswer> getAnswerMap() {
        return answerMap;
    }
}
