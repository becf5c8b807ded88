/*
 * Loads the home page's hot tables for a city. Unlike the process variant, the fields go as plain
 * POST params instead of a reqdata JSON string. The response class is non-static so its
 * constructor can call the enclosing getTableInfoBean, which parses data into TableInfoBean
 * objects with fastjson.
 */
package com.garrilor.goform.net.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHotTablesAPI extends BaseServerAPI {

    String city;

    public GetHotTablesAPI(String city) {
        super("goform/derivation/getHomepage");
        this.city = city;
        // select_all is replaced by a fixed city, as in GetHotProcessAPI, and a null city does not
        // throw here.
        String all = GoFormApplication.getInst().getString(R.string.select_all);
        if(all.equals(city)) {
            this.city = "北京";
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("appname", "goform");
        requestParams.put("type", "2");
        requestParams.put("area", city);
        return requestParams;
    }

    /**
     * Returns null, not an empty list, when data is missing, empty or fails to parse. Every
     * exception is caught here, so none reaches the response constructor.
     */
    private List<TableInfoBean> getTableInfoBean(JSONObject json) {
        try {
            String data = json.getString("data");
            if (!TextUtils.isEmpty(data)) {
                return JSON.parseArray(data, TableInfoBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetHotTablesAPIResponse resp = null;
		try {
			resp = new GetHotTablesAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public class GetHotTablesAPIResponse extends BasicResponse {

		public final List<TableInfoBean> list;

		public GetHotTablesAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// A null json leaves list null instead of calling getTableInfoBean.
			if (json != null) {
				list = getTableInfoBean(json);
			} else {
				list = null;
			}

		}
	}
}
