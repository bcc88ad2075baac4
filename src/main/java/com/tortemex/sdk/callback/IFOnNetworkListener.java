/*
 * Both callbacks carry the request's queryCode, so one listener can serve several requests.
 */
package com.tortemex.sdk.callback;

/**
 * Receives one decoded reply: success when its state is above 0, otherwise a failure text.
 */
public interface IFOnNetworkListener {
	public void onSuccessReply(Object data, int queryCode);
	public void onFailureReply(String msg, int queryCode);
}
