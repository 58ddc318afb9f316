/*
 * Sends an HTTP request through an HttpRequest object and reports the outcome to an HttpCallback.
 * The four public shortcuts fix the method and body, and all of them call request. request wraps
 * its arguments in an anonymous RequestHandler, which HttpRequest reads when execute runs.
 * onResponse then turns the connection into either onSuccess with the UTF-8 body or onFailure with
 * a status code.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.common.io.StreamUtils;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpHelper {

	/**
	 * Each argument is captured by the handler and returned unchanged from its getter, so a null
	 * params map or body reaches HttpRequest as null.
	 */
	public static void request(String url, final HttpRequest.RequestHandler.Method method, final Map<String, String> params,
			final byte[] body, final int timeout, final HttpCallback callback) {
		HttpRequest request = new HttpRequest();
		request.setRequestHandler(new HttpRequest.RequestHandler() {

			@Override
			public HttpRequest.RequestHandler.Method getMethod() {
				return method;
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public byte[] getBody() {
				return body;
			}

			@Override
			public Map<String, String> getParams() {
				return params;
			}

			@Override
			public int getTimeout() {
				return timeout;
			}

			// Only HTTP 200 counts as success; any other code or an error reports failure.
			@Override
			public void onResponse(HttpURLConnection connection, boolean useGzip) {
				// Stays -1 when connection is null or getResponseCode throws, and that -1 is what
				// onFailure then receives.
				int resultCode = -1;
				String result = null;
				boolean ok = false;
				try {
					if (connection != null) {
						resultCode = connection.getResponseCode();
						if (resultCode == HttpURLConnection.HTTP_OK) {
							// If reading the body throws, the catch below runs and onFailure
							// follows with code 200.
							result = StreamUtils.readString(ConnectionUtils.getInputStream(connection),
									Charset.forName("utf-8"));
							ok = true;
						}
					}
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
				// With a null callback the response is still read but the outcome is dropped;
				// onSuccess is called outside the try, so anything it throws propagates out of
				// onResponse.
				if (callback != null) {
					if (ok) {
						callback.onSuccess(result);
					} else {
						callback.onFailure(resultCode);
					}
				}
			}
		});
		request.execute();
	}

	public static void post(String url, Map<String, String> params,
			int timeout, HttpCallback callback) {
		request(url, HttpRequest.RequestHandler.Method.POST, params, null, timeout, callback);
	}

	public static void get(String url, Map<String, String> params, int timeout,
			HttpCallback callback) {
		request(url, HttpRequest.RequestHandler.Method.GET, params, null, timeout, callback);
	}

	public static void postString(String url, Map<String, String> params,
			String requestBody, int timeout, HttpCallback callback) {
		// getBytes uses the platform default charset, and a null requestBody throws
		// NullPointerException here before any request is built.
		request(url, HttpRequest.RequestHandler.Method.POST, params, requestBody.getBytes(),
				timeout, callback);
	}

	public static void postBytes(String url, Map<String, String> params,
			byte[] requestBody, int timeout, HttpCallback callback) {
		request(url, HttpRequest.RequestHandler.Method.POST, params, requestBody,
				timeout, callback);
	}

	public interface HttpCallback {
		void onSuccess(String result);

		void onFailure(int code);
	}
}
