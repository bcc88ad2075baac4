/*
 * Accessors for a list response's items, modified items and deletion strings.
 */
package com.tortemex.sdk.model;

import java.util.List;

public interface IFListData{
	public List<? extends IFListItem> getListItem();
	public List<? extends IFListItem> getModifyListItem();
	public List<String> getDelListItem();
}
