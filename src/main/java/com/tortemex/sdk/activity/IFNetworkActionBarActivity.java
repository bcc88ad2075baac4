/*
 * Base ActionBarActivity that sends network requests through IFNetworkGeneralAction and receives
 * the replies itself as the IFOnNetworkListener. Each request helper first shows the shared
 * waiting dialog, if the show flag allows it, and then passes this activity as both context and
 * listener. The reply callbacks cancel that dialog, and a failure also hands its message to
 * IFNetworkErrorHinter. The dialog is built in onCreate, so requests must start after it.
 * onDestroy cancels this activity's requests on the shared client.
 */
package com.tortemex.sdk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_Dialog;
import com.loopj.android.http.RequestParams;

public class IFNetworkActionBarActivity extends ActionBarActivity implements IFOnNetworkListener {
	private ProgressDialog        waitingDialog;
	/**
	 * Defaults to true; when false the request helpers skip showing the dialog, but both reply
	 * callbacks still cancel it.
	 */
	private boolean               isShowWaitingDialog = true;

	/**
	 * onCreate assigns a fresh dialog, so a replacement set before onCreate is overwritten; it
	 * must be non-null, as show and cancel calls dereference it unchecked.
	 */
	public void setWaitingDialog(ProgressDialog waitingDialog) {
		this.waitingDialog = waitingDialog;
	}

	public void IFsetShowWaitingDialog(boolean isShowWaitingDialog) {
		this.isShowWaitingDialog = isShowWaitingDialog;
	}

	public void setWaitingMessage(String message) {
		if (waitingDialog != null) {
			waitingDialog.setMessage(message);
		}
	}

    protected void IFGetNetworkData(String URL, RequestParams params,
                                  Class<?> classOfT, int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.getData(this, this, URL, params, classOfT, queryCode);
	}
	
	protected void IFGetNetworkDataBySeperator(String URL, RequestParams params,
			Class<?> classOfT, int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.getDataBySeparitor(this, this, URL, params, classOfT,
				queryCode);
	}
	
	protected void IFGetNetworkSimpleData(String URL, RequestParams params,
			int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.getSimpleData(this, this, URL, params, queryCode);
	}
	
	protected void IFGetNetworkSimpleDataBySeperator(String URL,
			RequestParams params, int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.getSimpleDataBySeparitor(this, this, URL, params,
				queryCode);
	}
	
	protected void IFPostNetworkData(String URL, RequestParams params,
                                     Class<?> classOfT, int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.postData(this, this, URL, params, classOfT, queryCode);
	}
	
	protected void IFPostNetworkSimpleData(String URL, RequestParams params,
                                           int queryCode) {
		showWaitingDialog();
		IFNetworkGeneralAction.postSimpleData(this, this, URL, params, queryCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every helper and callback dereferences this dialog, so none may run before onCreate.
		waitingDialog = MU_Dialog.makeProgressDialog(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * onSuccessReplyInterface *
	 */
	@Override
	public void onSuccessReply(Object object, int queryCode) {
		// Subclasses overriding this should call super, or the waiting dialog stays on screen.
		waitingDialog.cancel();
	}
	
	/**
	 * onFailureReplyInterface *
	 */
	@Override
	public void onFailureReply(String msg, int queryCode) {
		waitingDialog.cancel();
		IFNetworkErrorHinter.hintError(this, msg);
	}

	/**
	 * Unlike the private no-argument variant, this ignores isShowWaitingDialog.
	 */
	protected void showWaitingDialog(boolean show) {
		if (show) { 
			waitingDialog.show();
		} else {
			waitingDialog.cancel(); 
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests registered under this activity as context, and the true flag lets
		// in-progress requests be interrupted too.
		IFNetworkManager.client.cancelRequests(this, true);
		super.onDestroy();
	}

	private void showWaitingDialog() {
		if (isShowWaitingDialog) {
			waitingDialog.show();
		}
	}
}
