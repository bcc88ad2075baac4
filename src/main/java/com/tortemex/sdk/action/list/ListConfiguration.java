/*
 * Holds the settings and shared state that ListAction reads and writes: mode flags, HTTP method,
 * page size, request parameters and codes, and the adapter, data list and views. The constructor
 * puts pageSize into both RequestParams and sets defaults of page mode, auto-refresh and no DB
 * cache. Fields without a modifier, such as adapter, data, listView and the URLs, can be set only
 * from this package, and they must be set before initList.
 */
package com.tortemex.sdk.action.list;

import android.widget.BaseAdapter;

import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.model.IFListData;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_Title;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ListConfiguration<T> {
	/**
	 * When true, the next refresh asks for "refresh", and the refresh reply resets it to false.
	 */
	public boolean isTopped = false;
	// 数据的一些配置
	public boolean typePage;
	public boolean typeGetAll;
	public boolean typeAutoRefresh;
	public boolean typeAutoLoadMore;
	public boolean typeShowProgressBarOnTitle;
	public boolean typeCacheInDB;
	public boolean typeShowSuccessToast;
	public boolean typeShowNoDataToast;
	/**
	 * Cached rows are tagged with this value plus one, so the default 0 gives the tag 1.
	 */
	public int typeCacheInDBType = 0;
	public int typeHTTP = HTTP_DEFAULT;
	public int typeDB = 0;

	public static final int HTTP_DEFAULT = 0;
	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;

	// 适配器和model相关的
	BaseAdapter adapter;
	List<T> data;
	Class<? extends IFListItem> classOfItem;
	Class<? extends IFListData> classOfList;

	// View相关的
	MU_TipView tipView;
	MU_Title titleView;
	MU_XListView listView;
	/**
	 * A change after construction reaches loadMoreParams only when initList runs.
	 */
	public int pageSize = ListConstant.LIST_SIZE;
	public int hasDB = 0;
	public String updatedTimeKey = "updatedTime";
	public RequestParams refreshParams = new RequestParams();
	String refreshURL;
	/**
	 * These codes tell the two reply kinds apart in onSuccessReply and onFailureReply, so they
	 * must stay different.
	 */
	final int refreshRequestCode;
	public RequestParams loadMoreParams;
	String loadMoreURL;
	final int loadMoreRequestCode;

	// 其他listview相关
	public boolean isShowTipView;
	public MU_XListView.OnXScrollListener onScrollListener;

	// 其他的接口
	IFOnListNetworkListener onListNetworkListener;

	public ListConfiguration() {
		refreshParams.put("pageSize", "" + pageSize);
		refreshRequestCode = 65432;

		loadMoreParams = new RequestParams();
		loadMoreParams.put("pageSize", "" + pageSize);
		loadMoreRequestCode = 65433;

		typePage = true;
		typeGetAll = false;
		typeAutoRefresh = true;
		typeAutoLoadMore = false;
		typeShowProgressBarOnTitle = false;
		typeCacheInDB = false;
		typeShowSuccessToast = false;
		typeShowNoDataToast = true;
		typeCacheInDBType = 0;
		hasDB = 0;
		isShowTipView = true;
		updatedTimeKey = "updatedTime";
		onScrollListener = null;

	}
}
