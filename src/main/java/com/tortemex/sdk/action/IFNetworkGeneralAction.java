/*
 * Static helpers that start GET or POST requests through IFNetworkManager, each paired with a
 * response handler. Single-object results go through IFNetworkResponseHandler to an
 * IFOnNetworkListener, and list results go through IFNetworkListResponseHandler to an
 * IFListCallBack. The "Simple" variants fix the result type to SimpleModel. The "BySeparitor"
 * variants turn the parameters into URL path segments and send no separate parameters.
 */
package com.tortemex.sdk.action;

import android.content.Context;

import com.tortemex.sdk.callback.IFListCallBack;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.IFListData;
import com.tortemex.sdk.model.SimpleModel;
import com.loopj.android.http.RequestParams;

public class IFNetworkGeneralAction {
	
	
	public static <T> void getData(Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode) {
			// queryCode travels with the handler and comes back in every callback, so one listener
			// can tell its requests apart.
			IFNetworkManager.get(context, URL, params, new IFNetworkResponseHandler<T>(callBack, URL, classOfT, queryCode),false);

	}
	
	/** 使用分隔符的接口调用 */
	public static<T> void getDataBySeparitor(
			Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode
			) {
		String pathSegments=params.toString().replace('=', '/').replace('&', '/');
		System.out.println(URL+pathSegments);
		// Passing null params sends the request with only the path-encoded values.
		getData(context,callBack, URL+pathSegments, null, classOfT, queryCode);
	}

	
	/**
	 * The IFListData bound lets the list handler read list, modified-list and deleted-list items
	 * from the parsed result.
	 */
	public static <T extends IFListData> void getListData(Context context, IFListCallBack callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode) {
		
			IFNetworkManager.get(context, URL, params, new IFNetworkListResponseHandler<T>(callBack, URL, classOfT, queryCode),false);
	}
	
	/** 使用分隔符的列表接口调用 */
	public static<T extends IFListData> void getListDataBySeparitor(Context context, IFListCallBack callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode) {
		String pathSegments=params.toString().replace('=', '/').replace('&', '/');
		System.out.println(URL+pathSegments);
		getListData(context, callBack, URL+pathSegments, null, classOfT, queryCode);
	}
	
	public static <T> void getSimpleData(Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,int queryCode) {
			getData(context, callBack, URL, params, SimpleModel.class, queryCode);
	}
	
	/** 使用分隔符的接口调用 */
	public static<T> void getSimpleDataBySeparitor(
			Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,int queryCode
			) {
		String pathSegments=params.toString().replace('=', '/').replace('&', '/');
		System.out.println(URL+pathSegments);
		getSimpleData(context,callBack, URL+pathSegments, null,  queryCode);
	}
	
	public static <T> void postData(Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode) {
			// Same handler wiring as getData, but sent as a POST with params in the request.
			IFNetworkManager.post(context, URL, params, new IFNetworkResponseHandler<T>(callBack, URL, classOfT, queryCode),false);
	}
	
	public static <T extends IFListData> void postListData(Context context, IFListCallBack callBack,
			String URL, RequestParams params,Class<T> classOfT,int queryCode) {
			IFNetworkManager.post(context, URL, params, new IFNetworkListResponseHandler<T>(callBack, URL, classOfT, queryCode),false);
	}
	
	public static void postSimpleData(Context context, IFOnNetworkListener callBack,
			String URL, RequestParams params,int queryCode) {
			postData(context, callBack, URL, params, SimpleModel.class, queryCode);
	}
}
