package com.tortemex.sdk.model;

import java.util.List;

/**
 * a json entity class for List as both top level entity.<br>
 * 
 * 1.get the List from data.list
 */
public class IFJsonList<T extends IFListItem> implements IFListData{
	public String msg;
	public String state;
	public ListPayload data;

	public class ListPayload {
		public List<T> list;
		public List<T> modifyList;
		public List<String> delList;
	}
	
	@Override
	public List<? extends IFListItem> getListItem() {
		// Null when the reply has no data object, so callers must check before iterating.
		return data == null ? null : data.list;
	}
	
	@Override
	public List<? extends IFListItem> getModifyListItem() {
		return data == null ? null : data.modifyList;
	}
	
	@Override
	public List<String> getDelListItem() {
		// Always null, whatever data.delList holds.
		return null;
	}
}
