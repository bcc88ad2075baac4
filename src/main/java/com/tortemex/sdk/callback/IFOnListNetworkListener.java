/*
 * Both callbacks take no arguments, so listeners read the list state themselves.
 */
package com.tortemex.sdk.callback;

/**
 * Told by ListAction/ListViewAction after each list reply has been applied.
 */
public interface IFOnListNetworkListener {
	public void onDataLoadSuccess();
	public void onDataLoadFailure();
}
