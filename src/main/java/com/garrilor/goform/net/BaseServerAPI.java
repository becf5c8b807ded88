/*
 * Base class for one server request. Subclasses supply request params and may override the verb,
 * cookie policy, reply parsing and failure text, which APIClient.execute and HttpResponseHandler
 * read through these methods. setCallback creates the HttpResponseHandler lazily. Its constructor
 * registers itself back here through setResponseHandler, so the API and its handler refer to each
 * other.
 */
package com.garrilor.goform.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.sdk.net.http.JsonHttpResponseHandler;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络api基类
 * 
 */
public abstract class BaseServerAPI {

	public static final int COOKIE_FORBIDDEN = 0;
	public static final int COOKIE_PREFERED = 1;

	public static final int COOKIE_REQUIRED = 2;

	public static final int HTTP_REQUEST_TYPE_GET = 1;
	public static final int HTTP_REQUEST_TYPE_POST = 2;
	public static final int HTTP_REQUEST_TYPE_PUT = 3;
	public static final int HTTP_REQUEST_TYPE_DELETE = 4;

	protected final String mRelativeURL;

	protected HttpResponseHandler mResponseHandler;

	public BaseServerAPI(String url) {
		mRelativeURL = url;

	}

	@Deprecated
	public void setResponseHandler(HttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
	}

	/*
	 * 设置请求完成回调，首次调用时创建关联的HttpResponseHandler
	 */
	public void setCallback(BasicResponse.APIFinishCallback callback) {
		// Later calls only swap the callback and keep the same handler along with its flags.
		if (null == mResponseHandler)
			mResponseHandler = new HttpResponseHandler(this, callback);
		else
			mResponseHandler.setCallback(callback);
	}

	public String getUrl() {
		return mRelativeURL;
	}

	/**
	 * Null until setCallback or setResponseHandler has run.
	 */
	public JsonHttpResponseHandler getResponseHandler() {
		return mResponseHandler;
	}

	/**
	 * @return 请求时接口需要的cookie依赖：COOKIE_FORBIDDEN，COOKIE_PREFERED或COOKIE_REQUIRED，
	 *         COOKIE_FORBIDDEN时请求前清除cookie
	 */
	public int isCookiedRequired() {
		// APIClient.execute only acts on COOKIE_FORBIDDEN. Both other values leave stored cookies
		// untouched.
		return COOKIE_REQUIRED;
	}

	/**
	 * @return must be one of the constant foloow: HTTP_REQUEST_TYPE_GET,
	 *         HTTP_REQUEST_TYPE_POST, HTTP_REQUEST_TYPE_PUT,
	 *         HTTP_REQUEST_TYPE_DELETE.
	 */
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

	
	protected abstract RequestParams getRequestParams();

	/**
	 * Returns an object with only a "header" entry. If a JSONException occurs, the fields put
	 * before it are kept. Missing package info gives an empty version.
	 */
	protected JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();
        try {
        	header.put("appName", "goform");
        	header.put("osType", "android");
        	header.put("channel", "");
        	header.put("deviceId", GoFormApplication.IMEI);
			PackageInfo info = null;
			try {
				info = GoFormApplication.getInst().getPackageManager().getPackageInfo(GoFormApplication.getInst().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		    header.put("version", info != null ? info.versionName : "");
		    json.put("header", header);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return json;
    }
	
	/**
	 * Returns null if the BasicResponse constructor throws, and HttpResponseHandler then reports
	 * "JSONException" as the error message.
	 */
	protected BasicResponse parseResponse(JSONObject jsonObj) {
		BasicResponse resp = null;
		try {
			resp = new BasicResponse(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * @return the message which will be shown to user.
	 */
	protected String requestFailed(Throwable e, JSONObject errorResponse) {
		// Both branches return the same generic network-data error text. A non-null throwable is
		// only printed first.
		String showError = null;
		if (null == e) {
			showError = GoFormApplication.getInst().getString(R.string.networ_data_error);
		} else {
			e.printStackTrace();
			
			showError = GoFormApplication.getInst().getString(R.string.networ_data_error);
		}
		return showError;
	}

}
