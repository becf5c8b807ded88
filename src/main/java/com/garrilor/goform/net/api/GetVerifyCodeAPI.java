/*
 * Requests a verification code for a phone number, which is sent as data.mobile in the base
 * request JSON over GET. Response parsing is inherited from BaseServerAPI.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeAPI extends BaseServerAPI {

    String phone;
    public GetVerifyCodeAPI(String phone) {
        super("goform/publicuser/getValidateNo");
        this.phone = phone;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        try {
            JSONObject obj = getRequestJson();
            JSONObject data = new JSONObject();
            data.put("mobile", phone);
            obj.put("data", data);
            // reqdata is put inside the try, so a JSON failure leaves the params without it.
            requestParams.put("reqdata", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
}
