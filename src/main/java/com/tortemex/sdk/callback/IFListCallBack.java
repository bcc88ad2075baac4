/*
 * Callback for a list request: three lists plus an int isChanged on success, or content and
 * errorType on failure.
 */
package com.tortemex.sdk.callback;

import com.tortemex.sdk.model.IFListItem;

import java.util.List;

public interface IFListCallBack {

	public void onSuccessReply(List<? extends IFListItem> list,List<? extends IFListItem> modifyList,List<String> delList, int isChanged);
	public void onFailureReply(String content, int errorType);
}
