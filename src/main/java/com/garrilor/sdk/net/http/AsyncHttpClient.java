/*
 * Subclasses android-async-http's client and changes only how each request's HttpContext is made;
 * all other behaviour comes from the parent.
 */
package com.garrilor.sdk.net.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's HTTP client: android-async-http's client, which runs each request on a pool thread
 * and delivers the result through the handler on the looper of the thread that made the handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * Each request runs in a context of its own over the shared one, which holds the cookie store:
	 * the HTTP client keeps a request's connection in its context, so requests running at once
	 * must not share one.
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		// A BasicHttpContext with a parent reads missing attributes from httpContext but stores
		// new ones locally. Each request therefore sees the shared cookie store while its own
		// connection state stays separate. A fresh context is made on every call.
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}
}
