/*
 * Handles list responses. The body is decoded with the handler's charset and stripped of a leading
 * byte-order mark. It is then parsed as JSON, and the object under key "json" is mapped onto
 * classOfT by Gson. The public state and msg fields are read by reflection. A positive state
 * passes the list, modified-list and deleted-list items to the callback. Any other state reports
 * msg, except that -1001 with a registered login class reports "Please relogin" and calls
 * IFNetworkManager.relogin(). Transport failures report an empty message.
 */
package com.tortemex.sdk.action;

import com.google.gson.Gson;
import com.tortemex.sdk.callback.IFListCallBack;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.IFListData;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class IFNetworkListResponseHandler<T extends IFListData> extends
		AsyncHttpResponseHandler {

	private IFListCallBack callBack;
	private String URL;
	private Class<T> classOfT;
	private int queryCode;

	public IFNetworkListResponseHandler(IFListCallBack callBack, String URL,
			Class<T> classOfT, int queryCode) {
		this.URL = URL;
		this.callBack = callBack;
		this.classOfT = classOfT;
		this.queryCode = queryCode;
	}

	public void onSuccess(String responce) {
		// A leading U+FEFF would make JSONObject reject the text, so it is dropped first.
		if (responce.startsWith("\uFEFF")) {
			responce = responce.substring(1);
		}
		try {
			JSONObject object = new JSONObject(responce);
			MULog.d(URL, object.toString(4));
			Gson gson = new Gson();
			// A body without a "json" object throws JSONException and ends in the invalid-JSON
			// failure below.
			T data = gson.fromJson(object.getJSONObject("json").toString(),
					classOfT);
			@SuppressWarnings("unchecked")
			Class<T> c = (Class<T>) data.getClass();
			// getField finds only public fields, so classOfT needs public String fields state and
			// msg. Otherwise NoSuchFieldException goes to the generic catch.
			Field fstate = c.getField("state");
			String state = (String) fstate.get(data);

			// A non-numeric state throws NumberFormatException and goes to the generic catch.
			// Example: "3" succeeds, while "0" and "-5" report msg.
			if (Integer.valueOf(state) > 0) {
				callBack.onSuccessReply(data.getListItem(),
						data.getModifyListItem(), data.getDelListItem(),
						queryCode);
			} else {
				Field fmsg = c.getField("msg");
				String msg = (String) fmsg.get(data);
				if (state.equals("-1001") ) {
					// 该错误为用户已掉线
					if (IFNetworkManager.loginClass!=null)//判断是否有登录状态接口
					{
						// "Please relogin" is one of the messages IFNetworkErrorHinter drops
						// without a toast.
						callBack.onFailureReply("Please relogin", queryCode);
						IFNetworkManager.relogin();
					} else {
						callBack.onFailureReply(msg, queryCode);					
					}
				} else {
					callBack.onFailureReply(msg, queryCode);	
				}

			}

		} catch (JSONException e) {
			MULog.w(URL, "不合法的JSON数据\n" + responce);
			e.printStackTrace();
			callBack.onFailureReply("不合法的JSON数据", queryCode);
		} catch (Exception e) {
			MULog.w(URL, "未知错误\n" + responce);
			e.printStackTrace();
			callBack.onFailureReply("未知错误", queryCode);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// A null body becomes "", which fails JSON parsing and is reported as invalid JSON. If
			// the charset is unsupported, the exception is only printed and the callback is never
			// called.
			onSuccess(responseBody == null ? "" : new String(responseBody,getCharset()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		error.printStackTrace();
		callBack.onFailureReply("", queryCode);
	}

}
