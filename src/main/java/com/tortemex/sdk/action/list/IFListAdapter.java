/*
 * Answers count, item and id straight from the list it was given, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.tortemex.sdk.action.list;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter over the list a ListConfiguration fills; subclasses only write getView.
 */
public abstract class IFListAdapter<T> extends BaseAdapter {
	protected List<T> data;
	/**
	 * Held weakly so the adapter does not keep its context alive; get() may return null in
	 * subclasses.
	 */
	protected WeakReference<Context> c;

	public IFListAdapter(List<T> data, Context c) {
		this.data = data;
		this.c = new WeakReference<Context>(c);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when rows are inserted or removed.
		return position;
	}
}
