/*
 * Sends BaseServerAPI requests through one shared static AsyncHttpClient and reads session values
 * from its cookie store. initCookieStore must run first, because clearCookie and getCookie cast
 * the client's cookie-store attribute to PersistentCookieStore. execute takes the HTTP verb, URL,
 * params and response handler from the API object and passes them to the client.
 */
package com.garrilor.goform.net;

import android.content.Context;
import android.text.TextUtils;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.sdk.net.http.AsyncHttpClient;
import com.garrilor.sdk.net.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

public class APIClient {

	private static AsyncHttpClient sClient = new AsyncHttpClient();
	
	private static final String COOKIE_UID_NAME = "UID";
	private static final String COOKIE_SESSIONID_NAME = "SESSIONID";
	
	public static void initCookieStore(Context appCtx) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(appCtx);
		sClient.setCookieStore(myCookieStore);
	}
	
	public static void clearCookie() {
		PersistentCookieStore myCookieStore = (PersistentCookieStore) sClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		myCookieStore.clear();
	}
	
	private static Cookie getCookie(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();
		
		PersistentCookieStore myCookieStore = (PersistentCookieStore) sClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookieList = myCookieStore.getCookies();
		
		// Linear scan: the first cookie with a matching name wins, and null means no cookie
		// matched.
		for (int i=0; i<cookieList.size(); ++i) {
			Cookie cookie = cookieList.get(i);
			if (name.equals(cookie.getName())) {
				return cookie;
			}
		}
		
		return null;
	}
	
	public static final long getUid() {
		Cookie uidCookie = getCookie(COOKIE_UID_NAME);
		// 0 means there is no UID cookie. A non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		return uidCookie != null  ? Long.valueOf(uidCookie.getValue()) : 0;
	}
	
	public static final String getSessionId() {
		Cookie sessionCookie = getCookie(COOKIE_SESSIONID_NAME);
		return sessionCookie != null  ?  sessionCookie.getValue() : null;
	}
	
	public static void execute(BaseServerAPI api) {
		// A cookie-forbidding API starts with an empty store, which also drops any stored UID and
		// SESSIONID.
		if (api.isCookiedRequired() == BaseServerAPI.COOKIE_FORBIDDEN)
			clearCookie();
		
		// A request type that matches no case sends nothing, so the response handler is never
		// called.
		switch (api.getHttpRequestType())
		{
		case BaseServerAPI.HTTP_REQUEST_TYPE_GET:
			sClient.get(getAbsoluteUrl(api.getUrl()), api.getRequestParams(), api.getResponseHandler());
			break;
		case BaseServerAPI.HTTP_REQUEST_TYPE_POST:
			sClient.post(getAbsoluteUrl(api.getUrl()), api.getRequestParams(), api.getResponseHandler());
			break;
		case BaseServerAPI.HTTP_REQUEST_TYPE_PUT:
			sClient.put(getAbsoluteUrl(api.getUrl()), api.getRequestParams(), api.getResponseHandler());
			break;
		case BaseServerAPI.HTTP_REQUEST_TYPE_DELETE:
			sClient.delete(getAbsoluteUrl(api.getUrl()), api.getResponseHandler());
			break;
		}
	}

    private static String getAbsoluteUrl(String relativeUrl) {
    	if (TextUtils.isEmpty(relativeUrl) || !relativeUrl.startsWith("http")) {
			return GoFormApplication.getServerIp() + relativeUrl;
		}else{
			return relativeUrl;
		}
    }
}
