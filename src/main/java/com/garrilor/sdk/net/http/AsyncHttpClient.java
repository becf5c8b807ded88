package com.garrilor.sdk.net.http;

/**
 * The app's HTTP client: android-async-http's client, which runs each request on a pool thread
 * and delivers the result through the handler on the looper of the thread that made the handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
