/*
 * Lists the addresses of one address group. The group id goes out over GET as a plain
 * address_group_id param. Each element of the response's data array becomes a ProcessAddress in
 * list, in array order.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.bean.ProcessAddress;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据地址组id获取地址列表
 */
public class GetProcessAddressAPI extends BaseServerAPI {
    /**
     * The default 0 is always overwritten by the constructor.
     */
    int groupId = 0;
	public GetProcessAddressAPI(int groupId) {
		super("goform/addressinfo/getAddressByGroupIDInfo");
        this.groupId = groupId;
	}

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("address_group_id",String.valueOf(groupId));
        return requestParams;
    }

    @Override
	protected BasicResponse parseResponse(JSONObject object) {
		GetProcessAddressAPIResponse resp = null;
		try {
			resp = new GetProcessAddressAPIResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static final class GetProcessAddressAPIResponse extends BasicResponse {
        /**
         * Starts empty and stays empty when data is absent or an empty array, so callers can
         * iterate without a null check.
         */
        public List<ProcessAddress> list = new ArrayList<ProcessAddress>();
		public GetProcessAddressAPIResponse(JSONObject json) throws JSONException {
			super(json);
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for a non-object element, and that null is handed
                    // to ProcessAddress as is.
                    ProcessAddress address = new ProcessAddress(array.optJSONObject(i));
                    list.add(address);
                }
            }
		}
	}
}
