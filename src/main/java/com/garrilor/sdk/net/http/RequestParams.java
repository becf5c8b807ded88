/*
 * Adds a switch that builds a multipart/form-data body in memory when the parameters hold only
 * text values. With files or streams present, or with the switch off, the parent builds the body.
 */
package com.garrilor.sdk.net.http;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Request parameters (android-async-http's). The body is url-encoded unless a file is put;
 * userMultipartEntity(true) makes it multipart/form-data in any case.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	/**
	 * False by default, so the parent's choice of body applies until userMultipartEntity(true) is
	 * called.
	 */
	private boolean mMultipart;

	public void userMultipartEntity(boolean multipart) {
		mMultipart = multipart;
	}

	@Override
	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		// Files and streams need the parent's multipart entity, so this path handles plain text
		// parameters only.
		if (!mMultipart || !fileParams.isEmpty() || !streamParams.isEmpty()) {
			return super.getEntity(progressHandler);
		}
		// The boundary is time-based, so it differs between calls made in different milliseconds.
		String boundary = "----GoFormBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BasicNameValuePair pair : getParamsList()) {
			// Each part is a boundary line, a name header, a UTF-8 text/plain type and a blank
			// line, followed by the value and CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			// String.valueOf turns a null value into the text "null" instead of failing.
			out.write(String.valueOf(pair.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter adds two dashes after the boundary; with no parameters, the body
		// is this line alone.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		// The header must carry the same boundary so the receiver can split the parts.
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
