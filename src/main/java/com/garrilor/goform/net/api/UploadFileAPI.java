/*
 * Uploads a file by POST. getRequestParams tags the upload with the key, adds the logged-in user's
 * phone and uid or, with no login, the application's current id as owner, and attaches the file.
 * UploadFileAPIResponse reads the resulting address from the reply's "data" field.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileAPI extends BaseServerAPI {
	File file;

	String key;

	public UploadFileAPI(String key, File file) {
		super("goform/publicuser/fileUpload");
		this.file = file;
		this.key = key;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// The same key is sent as both nametype and mtype.
		params.put("nametype", key);
		params.put("mtype", key);
		UserBean user = GoFormApplication.getInst().getLoginUser();
		// Only a logged-in user adds mobile. Otherwise owner falls back to
		// GoFormApplication.getCurrentId.
		if (user != null) {
			params.put("mobile", user.getPhone());
			params.put("owner", user.getUid());
		} else {
			params.put("owner", GoFormApplication.getInst().getCurrentId());
		}
		try {
			// A missing file prints the trace, and params are still returned without the file
			// part.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Declared static, unlike the other response classes here, so it can be built without an
	 * UploadFileAPI instance.
	 */
	public static class UploadFileAPIResponse extends BasicResponse {
		public final String url;

		public UploadFileAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// The url is the "data" field as text, or "" when absent.
			url = json.optString("data");
		}
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject result) {
		UploadFileAPIResponse response = null;
		try {
			response = new UploadFileAPIResponse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
