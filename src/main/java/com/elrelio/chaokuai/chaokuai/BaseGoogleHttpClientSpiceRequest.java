/*
 * A base for RoboSpice requests on the Google HTTP Client that links outgoing requests to a stored
 * session cookie and checks server replies. The constructor turns off retries. requestToServer
 * copies the stored cookie into the request headers. serverResponded turns some failure status
 * codes into IOExceptions, and otherwise may store a new session cookie. The two methods share
 * state only through CookieUtil: what serverResponded stores is what later calls to
 * requestToServer send.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseGoogleHttpClientSpiceRequest<RESULT> extends
		GoogleHttpClientSpiceRequest<RESULT> {

	private static final String TAG = BaseGoogleHttpClientSpiceRequest.class
			.getSimpleName();

	public BaseGoogleHttpClientSpiceRequest(Class<RESULT> clazz) {
		super(clazz);
		// A retry count of 0 means a failed request is reported at once and is not retried, so the
		// default delay and backoff values never come into play.
		setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	protected void requestToServer(Context context, HttpRequest request) {
		request.getHeaders().setCookie(CookieUtil.getCookie(context));
	}

	protected void serverResponded(Context context, HttpResponse response)
			throws IOException {
		Log.d(TAG, "status code: " + response.getStatusCode());

		// Only 401 and 500 raise an error here. Every other code, including other 4xx and 5xx
		// codes, falls through to cookie capture.
		switch (response.getStatusCode()) {
		case HttpStatusCodes.STATUS_CODE_UNAUTHORIZED:
			throw new IOException("UNAUTHORIZED");
		case HttpStatusCodes.STATUS_CODE_SERVER_ERROR:
			throw new IOException("SERVER_ERROR");
		default:
			/*
			 * Captures the session cookie from the response.
			 */
			@SuppressWarnings("unchecked")
			ArrayList<String> cookies = (ArrayList<String>) response
					.getHeaders().get("Set-Cookie");
			if (cookies == null || cookies.size() == 0) {
				Log.d(TAG, "no valid cookie found.");
				break;
			}
			Log.d(TAG, "received cookie.");
			// Only the first Set-Cookie header is checked, and its text is split on ';'. For
			// example, "PLAY_SESSION=abc; Path=/" gives ["PLAY_SESSION=abc", " Path=/"], and only
			// element 0, the name=value pair, is kept.
			String[] cookieStr = StringUtils.split(cookies.get(0), ";");
			if (cookieStr == null || cookieStr.length == 0) {
				Log.d(TAG, "invalid cookie found.");
				break;
			}
			Log.d(TAG, "first cookie parsed.");
			// A first cookie with any other name is ignored, so the stored session cookie is left
			// unchanged.
			if (!cookieStr[0].startsWith("PLAY_SESSION")) {
				Log.d(TAG, "invalid cookie found.");
				break;
			}
			CookieUtil.setCookie(context, cookieStr[0]);
			Log.d(TAG, "session cookie set.");
		}
	}
}
