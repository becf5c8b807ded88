/*
 * Asks the server to export a table as a PDF for the current user. getRequestParams puts tableid
 * and owner under "data" in the base request JSON and sends it as reqdata over POST. parseResponse
 * reads the reply's "data" string into ExportPdfAPIResponse.pdfUrl.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportPdfAPI extends BaseServerAPI {

	private int tableId;
	
	public ExportPdfAPI(int tableId) {
		super("goform/table/exportPdf");
		this.tableId = tableId;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		JSONObject data;
		try {
			// The owner is read from the application each time parameters are built, not fixed
			// when the object is constructed.
			String currentId = GoFormApplication.getInst().getCurrentId();
			data = getRequestJson();
			JSONObject table = new JSONObject();
			table.put("tableid", tableId);
			table.put("owner",currentId);
			data.put("data", table);
			rp.put("reqdata", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rp;
	}

	public class ExportPdfAPIResponse extends BasicResponse{
		public final String pdfUrl;
		public ExportPdfAPIResponse(JSONObject json) throws JSONException {
			super(json);
			// pdfUrl is the top-level "data" value converted to a string, or empty when that key
			// is absent.
			pdfUrl = json.optString("data", "");
		}
		
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		ExportPdfAPIResponse response = null;
		try {
			// If the constructor throws JSONException, the trace is printed and null is returned.
			response = new ExportPdfAPIResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}
}
