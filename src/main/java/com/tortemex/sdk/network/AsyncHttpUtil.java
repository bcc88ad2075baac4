/*
 * Sends GET and POST requests through the HTTP client held in IFNetworkManager.client, creating a
 * plain one if none exists yet, and uses its own base URL kept apart from IFNetworkManager's. init
 * must run first because get and post use the field directly.
 */
package com.tortemex.sdk.network;

import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * base network util for SDK.<br>
 * 
 */

public class AsyncHttpUtil {
	public static boolean DEBUG = true;
	private static String BASE_URL = "";
	private static final String TAG = "IFSDK_AsyncHttpUtil";

	/**
	 * A client created here has no per-request context override or custom timeout, and
	 * IFNetworkManager later reuses it instead of building its own.
	 */
	public static AsyncHttpClient getAsyncHttpClient() {
		if (IFNetworkManager.client == null) {
			IFNetworkManager.client = getClient();
		}
		return IFNetworkManager.client;
	}

	private static AsyncHttpClient getClient() {
		IFNetworkManager.client = new AsyncHttpClient();
		return IFNetworkManager.client;
	}

	public static void setJsonState(boolean b) {
	}

	public static void init(String BaseURL) {
		BASE_URL = BaseURL;
		getAsyncHttpClient();
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Boolean sessionCheck) {

		if (DEBUG) {
			MULog.d(TAG, "URL:\t" + BASE_URL + url
					+ "\nParams:\t"
					+ (params == null ? "null" : params.toString()) + "\n");
		}
		
		IFNetworkManager.client.get(BASE_URL + url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Boolean sessionCheck) {

		if (DEBUG) {
			MULog.d(TAG, "URL:\t" + BASE_URL + url
					+ "\nParams:\t"
					+ (params == null ? "null" : params.toString()) + "\n");
		}	
		
		IFNetworkManager.client.post(BASE_URL + url, params, responseHandler);
	}
}
