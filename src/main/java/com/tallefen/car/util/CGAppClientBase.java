package com.tallefen.car.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's server requests. Paths are relative to AppConfig.TALLEFEN_CARWIZARD, which is
 * read on every call. The context only tags the request and may be null, as may the params.
 */
public class CGAppClientBase {
	/**
	 * Track queries (tempGet) can return a whole day's points, so they get a longer timeout than
	 * the default client's.
	 */
	private static final int TRACK_TIMEOUT = 30 * 1000;

	private static final AsyncHttpClient client = new OwnContextClient();
	private static final AsyncHttpClient trackClient = new OwnContextClient();

	static {
		trackClient.setTimeout(TRACK_TIMEOUT);
	}

	public static void get(Context context, String relativeUrl, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.get(context, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	public static void post(Context context, String relativeUrl, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	public static void tempGet(Context context, String relativeUrl, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		trackClient.get(context, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	/**
	 * A GET to a full URL (the fail-over server), without the base prefix.
	 */
	public static void getForFail(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.get(context, url, params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return AppConfig.TALLEFEN_CARWIZARD + relativeUrl;
	}

	/**
	 * Runs each request in its own context over the client's shared one. The library otherwise runs
	 * all requests in one context, where a request can meet the connection another request has just
	 * released and fail with "Connection has been shut down" when two run at once.
	 */
	private static class OwnContextClient extends AsyncHttpClient {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	}
}
