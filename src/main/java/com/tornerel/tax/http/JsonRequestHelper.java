/*
 * Sends an HTTP request through a ConnectionUtils object and reports the outcome to a
 * JsonCallback, handing back the response body as a raw string without parsing it. The four
 * shortcuts fix the method and body, and all of them call request. request's anonymous
 * RequestHandler gives its captured arguments to ConnectionUtils during execute and receives the
 * connection in onResponse.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.common.io.StreamUtils;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class JsonRequestHelper {

	public static final String TAG = "JsonRequestHelper";

	public static void request(String url, final ConnectionUtils.RequestHandler.Method method,
			final Map<String, String> params, final byte[] body,
			final int timeout, final JsonCallback callback) {
		// A new ConnectionUtils is created on each call, so handlers and their captured arguments
		// are never shared between requests.
		ConnectionUtils request = new ConnectionUtils();
		request.setRequestHandler(new ConnectionUtils.RequestHandler() {
			@Override
			public ConnectionUtils.RequestHandler.Method getMethod() {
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
				// -1 is what onFailure receives when connection is null or reading the status
				// or body throws.
				int resultCode = -1;
				String result = null;
				boolean success = false;
				try {
					if (connection != null) {
						resultCode = connection.getResponseCode();
						if (resultCode == HttpURLConnection.HTTP_OK) {
							// onSuccess runs after the read, outside this try, so onFailure never
							// follows it.
							result = StreamUtils.readString(ConnectionUtils.getInputStream(connection),
									Charset.forName("utf-8"));
							success = true;
						}
					}
				} catch (Exception | Error e) {
					e.printStackTrace();
					// Resetting the code means a 200 whose body read fails is reported as
					// onFailure(-1) rather than onFailure(200).
					resultCode = -1;
				}
				if (success) {
					if (callback != null) {
						// An exception or error thrown by onSuccess is printed and swallowed, so
						// it never escapes onResponse.
						try {
							callback.onSuccess(result);
						} catch (Exception | Error e) {
							e.printStackTrace();
						}
					}
					return;
				}
				// Reached for a non-200 status, which is passed through (a 404 gives
				// onFailure(404)), or with -1 for a null connection or any thrown error.
				if (callback != null) {
					callback.onFailure(resultCode);
				}
			}
		});
		request.execute();
	}

	public static void post(String url, Map<String, String> params,
			int timeout, JsonCallback callback) {
		request(url, ConnectionUtils.RequestHandler.Method.POST, params, null, timeout, callback);
	}

	public static void get(String url, Map<String, String> params, int timeout,
			JsonCallback callback) {
		request(url, ConnectionUtils.RequestHandler.Method.GET, params, null, timeout, callback);
	}

	public static void postString(String url, Map<String, String> params,
			String requestBody, int timeout, JsonCallback callback) {
		// The body bytes come from the platform default charset, and a null requestBody throws
		// NullPointerException before the request starts.
		request(url, ConnectionUtils.RequestHandler.Method.POST, params, requestBody.getBytes(),
				timeout, callback);
	}

	public static void postBytes(String url, Map<String, String> params,
			byte[] requestBody, int timeout, JsonCallback callback) {
		request(url, ConnectionUtils.RequestHandler.Method.POST, params, requestBody,
				timeout, callback);
	}

	public interface JsonCallback {
		void onSuccess(String result);

		void onFailure(int code);
	}
}
