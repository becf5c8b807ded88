package com.garrilor.sdk.net.http;

/**
 * Parses the response body as JSON and calls onSuccess(int, JSONObject), or
 * onFailure(Throwable, JSONObject) / onFailure(Throwable, String) (android-async-http's handler).
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
