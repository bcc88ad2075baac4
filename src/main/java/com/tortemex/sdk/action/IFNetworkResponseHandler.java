/*
 * Handles single-object responses with the same steps as the list handler: strip the byte-order
 * mark, parse the JSON, map the "json" object with Gson, and read state and msg by reflection. The
 * differences are these. The listener may be null, in which case results are dropped. A
 * non-positive state is reported to the listener as the state string itself. Exceptions are
 * reported only for a positive queryCode. Bodies of 30000 characters or more are logged as a raw
 * 10000-character prefix.
 */
package com.tortemex.sdk.action;

import com.google.gson.Gson;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class IFNetworkResponseHandler<T> extends AsyncHttpResponseHandler {

    private IFOnNetworkListener callBack;
    private String URL;
    private Class<T> classOfT;
    private int queryCode;

    public IFNetworkResponseHandler(IFOnNetworkListener callBack, String URL, Class<T> classOfT, int queryCode) {
	this.URL = URL;
	this.callBack = callBack;
	this.classOfT = classOfT;
	this.queryCode = queryCode;
    }

    public void onSuccess(String responce) {
	if (responce.startsWith("\uFEFF")) {
	    responce = responce.substring(1);
	}
	try {
	    JSONObject object = new JSONObject(responce);
	    // Example: a 45000-character body logs only its first 10000 characters unformatted, while
	    // a 2000-character body is pretty-printed with indent 4.
	    if (responce.length() < 30000) {
		MULog.d(URL, object.toString(4));
	    } else {
		MULog.d(URL, responce.substring(0, 10000));
	    }
	    Gson gson = new Gson();
	    T data = gson.fromJson(object.getJSONObject("json").toString(), classOfT);
	    Class<? extends Object> c = data.getClass();
	    // Only public fields are found, so classOfT must expose public String state, for example
	    // SimpleModel as used by the general action.
	    Field fstate = c.getField("state");
	    String state = (String) fstate.get(data);

	    if (callBack != null) {
		if (Integer.valueOf(state) > 0) {
		    callBack.onSuccessReply(data, queryCode);
		} else {
		    Field fmsg = c.getField("msg");
		    String msg = (String) fmsg.get(data);
		    if (state.equals("-1001")) {
			// 该错误为用户已掉线
			if (IFNetworkManager.loginClass != null)// 判断是否有登录状态接口
			{
			    callBack.onFailureReply("Please relogin", queryCode);
			    IFNetworkManager.relogin();
			} else {
			    // The listener receives the state code string, for example "-1001" or "-5", as the
			    // failure text.
			    callBack.onFailureReply(state, queryCode);
			}
		    } else {
			callBack.onFailureReply(state, queryCode);
		    }
		}
	    }

	} catch (JSONException e) {
	    // Parse errors are reported only for a positive queryCode (and to a callback, if any);
	    // otherwise they are only swallowed.
	    if (queryCode > 0) {
		MULog.w(URL, "未知错误\n" + responce);
		MULog.printException(e);
		if (callBack != null) {
		    callBack.onFailureReply("未知错误", queryCode);
		}
	    }
	} catch (Exception e) {
	    // This catch covers a missing state or msg field, a non-numeric state and a
	    // ClassCastException from the field casts.
	    if (queryCode > 0) {
		MULog.w(URL, "未知错误\n" + responce);
		MULog.printException(e);
		if (callBack != null) {
		    callBack.onFailureReply("未知错误", queryCode);
		}
	    }
	}
    }


    /**
     * Reports error.getMessage() to the listener, and that message can be null.
     */
    public void onFailure(Throwable error, String content) {
	error.printStackTrace();
	if (callBack != null) {
	    callBack.onFailureReply(error.getMessage(), queryCode);
	}

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	try {
	    // A null body becomes "", which fails parsing and is reported only if queryCode is
	    // positive. If the charset is unsupported, the listener is never called.
	    onSuccess(responseBody == null ? "" : new String(responseBody, getCharset()));
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	// Transport failures report an empty message regardless of queryCode.
	error.printStackTrace();
	if (callBack != null) {
	    callBack.onFailureReply("", queryCode);
	}
    }
}
