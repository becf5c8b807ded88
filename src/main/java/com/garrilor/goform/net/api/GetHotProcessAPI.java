/*
 * Loads the home page's hot process list for a city. The constructor maps the select_all choice to
 * a fixed city before storing it. getRequestParams sends type 2 and that area under
 * data.homepageprocess inside the base request JSON over GET. The response maps the data field to
 * ProcessInfoBean objects with fastjson.
 */
package com.garrilor.goform.net.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页热门办事流程
 * @hide
 */
public class GetHotProcessAPI extends BaseServerAPI {

    private String city;
    public GetHotProcessAPI(String city) {
        super("goform/homepageprocessinfo/getHomepageProcessInfo");
        this.city = city;
        // A city equal to the select_all resource string is replaced by a fixed city, so that
        // choice is never sent as the area. Calling equals on the resource string means a null
        // city does not throw here.
        String all = GoFormApplication.getInst().getString(R.string.select_all);
        if(all.equals(city)) {
            this.city = "北京";
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        JSONObject mainObj = getRequestJson();
        try {
            JSONObject obj = new JSONObject();
            JSONObject homepageProcess = new JSONObject();
            // The type value is fixed for this call; GetHotTablesAPI sends the same value.
            homepageProcess.put("type", 2);
            homepageProcess.put("area", city);
            obj.put("homepageprocess", homepageProcess);
            mainObj.put("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.put("reqdata", mainObj.toString());
        return requestParams;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject object) {
        GetHotProcessAPIResponse resp = null;
        try {
            resp = new GetHotProcessAPIResponse(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    public static class GetHotProcessAPIResponse extends BasicResponse {
        public final List<ProcessInfoBean> list;

        public GetHotProcessAPIResponse(JSONObject json) throws JSONException {
            super(json);
            // optString gives an empty string when data is absent, which leaves list null, so
            // callers must handle null as well as an empty list.
            String data = json.optString("data");
            if (!TextUtils.isEmpty(data)) {
                list = JSON.parseArray(data, ProcessInfoBean.class);
            } else {
                list = null;
            }
        }
    }
}
