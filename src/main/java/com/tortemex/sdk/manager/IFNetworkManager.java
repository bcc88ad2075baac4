/*
 * Holds one process-wide HTTP client with cookie handling, sends GET and POST requests against a
 * configured base URL, and can recover an expired session. All state is static: init stores the
 * base URL and login settings and creates the client, setCookieStore attaches cookies, and get,
 * post, relogin and the cookie methods then use those fields directly. Calls therefore need init
 * first and, for the cookie methods and relogin, setCookieStore too, or they dereference null
 * fields. AsyncHttpUtil reads and writes the same client field.
 */
package com.tortemex.sdk.manager;

import android.content.Context;
import android.content.Intent;

import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.SyncBasicHttpContext;

/**
 * base network manager for SDK.<br>
 * 
 */

public class IFNetworkManager {
	/**
	 * Shared with AsyncHttpUtil, so whichever class creates it first decides whether the
	 * per-request context override and the 10-second timeout are in place.
	 */
	public static AsyncHttpClient client = null;
	public static boolean DEBUG = true;
	private static String BASE_URL = "";
	public static CookieStore cookieStore = null;
	
	public static Context context = null;
	public static Class<?> loginClass;
	private static AsyncHttpResponseHandler autoLoginResponser = null;
	private static String userNamePref = null;
	private static String userPasswordPref = null;
	private static String clientIdPref = null;
	private static String autoLoginURL = null;
	
	private static final String TAG = "IFSDK_NetworkManager";

	/**
	 * Synchronized so concurrent first calls build only one client; later calls return the
	 * existing one unchanged.
	 */
	private synchronized static AsyncHttpClient getAsyncHttpClient() {
		if (client == null) {
			client = new AsyncHttpClient() {
				// One context a request (over the shared one, for the cookies): in the shared one, concurrent
				// requests overwrite each other's connection and fail with "Connection has been shut down".
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
					return super.newAsyncHttpRequest(client, new SyncBasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
				}
			};
			client.setTimeout(10000);	// We set the timeout only at the first time
		}
		return client;
	}

	
	public static synchronized void setTimeout(int ms) {
	    // Locks the existing client, so init must have created it first; synchronizing on null
	    // throws NullPointerException.
	    synchronized(client) {
	    	client.setTimeout(ms);
	    }
	}

	private static void setJsonState(boolean b) {
	}

	public static void init(Context context, String BaseURL,
			Class<?> loginClass, String userNamePref, String userPasswordPref,
			String clientIdPref, String autoLoginURL) {
		BASE_URL = BaseURL;
		IFNetworkManager.loginClass = loginClass;
		IFNetworkManager.context = context;
		IFNetworkManager.userNamePref = userNamePref;
		IFNetworkManager.userPasswordPref = userPasswordPref;
		IFNetworkManager.clientIdPref = clientIdPref;
		IFNetworkManager.autoLoginURL = autoLoginURL;

		autoLoginResponser = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		};

		getAsyncHttpClient();

	}

	/**
	 * Clearing loginClass turns relogin into a no-op, so this variant suits callers without
	 * session recovery.
	 */
	public static void init(String BaseURL) {
		BASE_URL = BaseURL;
		loginClass = null;
		getAsyncHttpClient();
	}

	/**
	 * With login configured, drops pending requests and cookies, then either posts the stored
	 * credentials to BASE_URL plus autoLoginURL or opens the login activity. The value -1 is the
	 * default that means nothing is stored; the client ID is sent even when it is -1.
	 */
	public static void relogin() {
		if (loginClass != null) {
			// stop all requests
			client.cancelAllRequests(true);
			cookieStore.clear();

			// relogin
			String userName = ActionCommon.readPreference(context,
					userNamePref, "-1");
			String userPassword = ActionCommon.readPreference(context,
					userPasswordPref, "-1");
			String clientID = ActionCommon.readPreference(context,
					clientIdPref, "-1");

			if (!userName.equals("-1") && !userPassword.equals("-1")) {
				// 之前已有记录，进行自动登录
				RequestParams params = new RequestParams();
				params.put("phone", userName);
				params.put("password", userPassword);
				params.put("clientID", clientID);
				params.put("platform", 1);
				client.post(BASE_URL + autoLoginURL, params, autoLoginResponser);
			} else {
				// 之前无记录，跳转到登录页
				Intent login = new Intent(context, loginClass);
				// NEW_TASK lets a non-activity context start the login screen, and CLEAR_TASK
				// removes the existing back stack first.
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				login.putExtra("sessionExpired", true);
				context.startActivity(login);
			}
		}
	}

	public static void addCookie(BasicClientCookie cookie) {
		cookieStore.addCookie(cookie);
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Installs the store on the client too, so cookies added later through addCookie go out with
	 * requests; the client must already exist.
	 */
	public static void setCookieStore(CookieStore cookieStore) {
		IFNetworkManager.cookieStore = cookieStore;
		client.setCookieStore(cookieStore);
	}

	public static void clearCookie() {
		cookieStore.clear();
	}

	/**
	 * The full address is BASE_URL concatenated with url with no separator added, so one of them
	 * must supply the slash.
	 */
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Boolean sessionCheck) {
		if (DEBUG) {
			MULog.d(TAG, "URL:\t" + BASE_URL + url + "\nParams:\t" +  (params==null?"null":params.toString()) + "\n");
		}
		client.get(context, BASE_URL + url, params, responseHandler);
	}

	public static void post(Context context, String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler, Boolean sessionCheck) {

		if (DEBUG) {
			MULog.d(TAG, "URL:\t" + BASE_URL + url + "\nParams:\t" +  (params==null?"null":params.toString()) + "\n");
		}
		client.post(context, BASE_URL + url, params, responseHandler);

	}
	
}
