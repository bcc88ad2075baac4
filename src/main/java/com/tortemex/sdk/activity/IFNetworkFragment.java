/*
 * Support Fragment that sends network requests through IFNetworkGeneralAction with its host
 * context and receives the replies as the IFOnNetworkListener. The waiting dialog is created
 * lazily in onCreateView and may be null before then, so every show and cancel is null-checked and
 * early requests simply run without it. Replies cancel the dialog, and failures are shown through
 * IFNetworkErrorHinter. onDestroyView cancels the requests registered under the host context.
 */
package com.tortemex.sdk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_Dialog;
import com.loopj.android.http.RequestParams;

public class IFNetworkFragment extends Fragment implements IFOnNetworkListener {
    /**
     * Null until onCreateView first runs; no show flag exists here, so a non-null dialog is always
     * shown on request.
     */
    private ProgressDialog          waitingDialog;

    protected void getNetworkData(String URL, RequestParams params, Class<?> classOfT, int queryCode) {
        if (waitingDialog != null)
            waitingDialog.show();

        // getContext() is the host context, the same key onDestroyView uses to cancel, so that
        // cancel covers every request registered under it.
        IFNetworkGeneralAction.getData(getContext(), this, URL, params, classOfT, queryCode);
    }

    protected void postNetworkData(String URL, RequestParams params, Class<?> classOfT, int queryCode) {
        if (waitingDialog != null)
            waitingDialog.show();

        IFNetworkGeneralAction.postData(getContext(), this, URL, params, classOfT, queryCode);
    }

    protected void getNetworkSimpleData(String URL, RequestParams params, int queryCode) {
        if (waitingDialog != null)
            waitingDialog.show();

        IFNetworkGeneralAction.getSimpleData(getContext(), this, URL, params, queryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made only once; the field survives onDestroyView, so a recreated view reuses the same
        // dialog.
        if(waitingDialog == null)
            waitingDialog = MU_Dialog.makeProgressDialog(getActivity());

        // Subclasses that inflate their own layout must still call super, or the dialog is never
        // made.
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs after super.onDestroyView and stops pending requests, interrupting running ones.
        IFNetworkManager.client.cancelRequests(getContext(), true);
    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
        if (waitingDialog != null)
            waitingDialog.cancel();
    }

    /**
     * onFailureReplyInterface *
     */
    @Override
    public void onFailureReply(String msg, int queryCode) {
        if (waitingDialog != null)
            waitingDialog.cancel();

        // The failure message is shown with the host activity as context.
        IFNetworkErrorHinter.hintError(getActivity(), msg);
    }

    /**
     * Both branches do nothing while the dialog is still null.
     */
    protected void showWaitingDialog(boolean show) {
        if (show) {
            if (waitingDialog != null)
                waitingDialog.show();
        } else {
            if (waitingDialog != null)
                waitingDialog.cancel();
        }
    }
}
