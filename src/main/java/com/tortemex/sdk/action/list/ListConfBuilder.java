/*
 * Collects list settings through chained setters and copies them in one step into a new
 * ListConfiguration. Setters only store values; nothing is checked until the configuration is
 * used.
 */
package com.tortemex.sdk.action.list;

import android.widget.BaseAdapter;

import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.model.IFListData;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;

import java.util.List;

/**
 * Sets the package-private parts of a ListConfiguration; build() keeps the constructor defaults
 * for everything else.
 */
public class ListConfBuilder<T> {
	private BaseAdapter adapter;
	private List<T> data;
	private MU_XListView listView;
	private MU_TipView tipView;
	private String url;
	private Class<? extends IFListData> classOfList;
	private Class<? extends IFListItem> classOfItem;
	/**
	 * Starts at ListConfiguration.HTTP_DEFAULT, so build() keeps that value when setTypeHTTP is
	 * never called.
	 */
	private int typeHTTP = ListConfiguration.HTTP_DEFAULT;
	private IFOnListNetworkListener onListNetworkListener;

	/**
	 * Adapter and data are set together because the list the configuration fills must be the one
	 * this adapter reads.
	 */
	public ListConfBuilder<T> setAdapter(BaseAdapter adapter, List<T> data) {
		this.adapter = adapter;
		this.data = data;
		return this;
	}

	public ListConfBuilder<T> setView(MU_XListView listView, MU_TipView tipView) {
		this.listView = listView;
		this.tipView = tipView;
		return this;
	}

	/**
	 * One URL serves refresh and load-more.
	 */
	public ListConfBuilder<T> setURL(String url) {
		this.url = url;
		return this;
	}

	public ListConfBuilder<T> setClass(Class<? extends IFListData> classOfList, Class<? extends IFListItem> classOfItem) {
		this.classOfList = classOfList;
		this.classOfItem = classOfItem;
		return this;
	}

	public ListConfBuilder<T> setTypeHTTP(int typeHTTP) {
		this.typeHTTP = typeHTTP;
		return this;
	}

	public ListConfBuilder<T> setOnListNetworkListener(IFOnListNetworkListener onListNetworkListener) {
		this.onListNetworkListener = onListNetworkListener;
		return this;
	}

	/**
	 * Each call makes a fresh configuration from the current values, so the builder can be reused.
	 * Setters never called leave null references.
	 */
	public ListConfiguration<T> build() {
		ListConfiguration<T> configuration = new ListConfiguration<T>();
		configuration.adapter = adapter;
		configuration.data = data;
		configuration.listView = listView;
		configuration.tipView = tipView;
		// Both URL fields receive the same string here, and no setter gives them different values.
		configuration.refreshURL = url;
		configuration.loadMoreURL = url;
		configuration.classOfList = classOfList;
		configuration.classOfItem = classOfItem;
		configuration.typeHTTP = typeHTTP;
		configuration.onListNetworkListener = onListNetworkListener;
		return configuration;
	}
}
