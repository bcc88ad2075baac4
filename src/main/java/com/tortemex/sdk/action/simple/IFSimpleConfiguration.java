/*
 * Plain mutable holder with public fields, filled in by the caller before the request. queryCode
 * is the number the listener's reply methods receive, so one listener can tell its requests apart.
 */
package com.tortemex.sdk.action.simple;

import com.loopj.android.http.RequestParams;
import com.tortemex.sdk.callback.IFOnNetworkListener;

/**
 * One GET for IFSimpleAction: where it goes, what it sends and who hears the reply.
 */
public class IFSimpleConfiguration {
	public IFOnNetworkListener callBack;
	public String URL;
	public RequestParams params;
	public int queryCode;
}
