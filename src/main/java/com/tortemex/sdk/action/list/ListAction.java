/*
 * Drives a list view that loads data over HTTP either by page number or keyed on the first or last
 * item's id, sec and inc values. initList wires the configured list view, tip view and adapter to
 * this object, may preload up to ten rows from the Sugar ORM database on a background thread, and
 * may start the first request itself. Pull gestures and tip-view clicks lead to refresh or
 * prevPage for the top of the list and to loadMore or nextPage for the bottom. Each of these fills
 * refreshParams or loadMoreParams and sends one request through IFNetworkGeneralAction. The
 * isRefresh and isLoadmore flags allow one request of each kind at a time, and onSuccessReply or
 * onFailureReply clears the matching flag by request code. initList must run before any other
 * method, because every method reads configuration.
 */
package com.tortemex.sdk.action.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFListCallBack;
import com.tortemex.sdk.dao.ListDAO;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Toast;
import com.tortemex.sdk.widget.MU_XListView;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.ReflectionUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives its own replies as the IFListCallBack. T is the item type held in configuration.data
 * and stored by the DB cache.
 */
public class ListAction<T extends IFListItem> implements IFListCallBack {

	/**
	 * Held weakly so this action does not keep the Context reachable; every use goes through
	 * context.get().
	 */
	private WeakReference<Context> context;
	private ListConfiguration<T> configuration;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Sent as pageNum by nextPage. firstPage and prevPage reset it to 1, and each non-empty
	 * page-mode refresh reply or load-more reply adds one. saveDBCache writes only while it is at
	 * most 1.
	 */
	private int currentPage = 1;
	/**
	 * Set when a request is sent and cleared by the matching reply. While set, a second request of
	 * the same kind is refused.
	 */
	private boolean isRefresh;
	private boolean isLoadmore;
	private boolean isDeleting;

	/**
	 * Unix seconds stamped when an automatic or pulled refresh starts. The partial merge in
	 * onSuccessReply compares item sec values against it.
	 */
	private long refreshTimeToBe = new Date().getTime() / 1000;
	/**
	 * Copied from refreshTimeToBe on every success reply and 0 before the first one. It is sent as
	 * refreshTime only with "pre" refresh requests.
	 */
	private long refreshTime = 0;

	public ListAction(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public void initList(ListConfiguration<T> configuration) {
		this.configuration = configuration;
		// Puts pageSize again so a value changed after the configuration was constructed reaches
		// load-more requests. Only loadMoreParams is updated here.
		this.configuration.loadMoreParams.put("pageSize", configuration.pageSize);
		currentPage = 1;
		// A no-argument Handler binds to the calling thread's Looper, so initList must run on a
		// thread that has one. The list callbacks below are posted back to that thread.
		final Handler handler = new Handler();
		configuration.tipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tip-view click retries in the configured mode. Unlike a pull, it does not
				// restamp refreshTimeToBe.
				if (ListAction.this.configuration.typeGetAll) {
					getAll();
				} else {
					if (ListAction.this.configuration.typePage) {
						prevPage();
					} else {
						refresh();
					}
				}
				ListAction.this.configuration.tipView.setOnRefresh(true);
			}
		});
		configuration.listView.setRefreshTime(dateFormat.format(new Date()));
		configuration.listView.setAdapter(configuration.adapter);
		configuration.listView.setVisibility(View.VISIBLE);
		// Set as the empty view, the tip view shows only while the adapter has no rows.
		if (configuration.isShowTipView) {
			configuration.listView.setEmptyView(configuration.tipView);
		}
		// getAll mode disables both pulls. Otherwise load-more starts disabled, and onSuccessReply
		// enables it once a refresh reply fills a page.
		if (configuration.typeGetAll) {
			configuration.listView.setPullRefreshEnable(false);
			configuration.listView.setPullLoadEnable(false);
		} else {
			configuration.listView.setPullRefreshEnable(true);
			configuration.listView.setPullLoadEnable(false);
		}
		configuration.listView.setOnScrollListener(configuration.onScrollListener);
		configuration.listView.setXListViewListener(new MU_XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Stamps the start of this refresh for the merge in onSuccessReply.
						refreshTimeToBe = new Date().getTime() / 1000;
						if (ListAction.this.configuration.typePage) {
							prevPage();
						} else {
							refresh();
						}
					}

				});
			}

			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (ListAction.this.configuration.typePage) {
							nextPage();
						} else {
							loadMore();
						}
					}

				});
			}

		});
		if (configuration.typeCacheInDB) {
			final Handler dbHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<T> cached = null;
					
					try {
						// Selects rows tagged with typeCacheInDBType + 1, the same tag that
						// reflect writes, capped at 10. A failed query is logged and leaves cached
						// null, so nothing is preloaded.
						cached = Select.from(configuration.classOfItem).where(Condition.prop("cacheindbtype").eq(configuration.typeCacheInDBType + 1)).limit("10").list();
					} catch (Exception e) {
						MULog.e("Exception", e.toString());
					}
					
					final List<T> cachedList = cached;

					// dbHandler belongs to initList's thread, so data and the adapter are changed
					// there and not on the worker thread.
					dbHandler.post(new Runnable() {
						@Override
						public void run() {
							ArrayList<T> newItems = new ArrayList<T>();
							if (cachedList != null && cachedList.size() != 0) {
								for (int i = 0; i < 10 && i < cachedList.size(); i++) {
									newItems.add(cachedList.get(i));
								}
								configuration.data.addAll(newItems);
								configuration.adapter.notifyDataSetChanged();
								// Marks data as holding cached rows. The next refresh then asks
								// for "refresh", and the first refresh reply clears these rows
								// before it adds server rows.
								configuration.hasDB = 1;
							}

						}
					});
				}
			}).start();
		}
		// In page mode the first load goes through prevPage, so the request asks for page 1.
		if (configuration.typeAutoRefresh) {
			configuration.tipView.setOnRefresh(true);
			refreshTimeToBe = new Date().getTime() / 1000;
			if (configuration.typePage) {
				prevPage();
			} else {
				refresh();
			}
		}
	}

	/**
	 * Picks the IFNetworkGeneralAction call from typeHTTP. A typeHTTP outside the three constants
	 * sends no request.
	 */
	private void startRefreshHTTP() {
		if (configuration.typeHTTP == ListConfiguration.HTTP_DEFAULT) {
			IFNetworkGeneralAction.getListDataBySeparitor(context.get(), this, configuration.refreshURL, configuration.refreshParams, configuration.classOfList, configuration.refreshRequestCode);
		} else if (configuration.typeHTTP == ListConfiguration.HTTP_GET) {
			IFNetworkGeneralAction.getListData(context.get(), this, configuration.refreshURL, configuration.refreshParams, configuration.classOfList, configuration.refreshRequestCode);
		} else if (configuration.typeHTTP == ListConfiguration.HTTP_POST) {
			IFNetworkGeneralAction.postListData(context.get(), this, configuration.refreshURL, configuration.refreshParams, configuration.classOfList, configuration.refreshRequestCode);
		}
	}

	// 获取所有的数据，无任何网络上分页特性
	public void getAll() {
		// Removes the paging keys so the request carries no paging, and does nothing while a
		// refresh is pending.
		if (!isRefresh) {
			configuration.refreshParams.remove("pageNum");
			configuration.refreshParams.remove("pageType");
			configuration.refreshParams.remove("pageSize");
			startRefreshHTTP();
			isRefresh = true;
			changeProgressBar(true);
		}
	}

	public void refresh() {
		// getAll mode sends refreshParams unchanged and skips the isRefresh guard.
		if (configuration.typeGetAll) {
			startRefreshHTTP();
			isRefresh = true;
		} else {
			if (isRefresh) {
				return;
			}
			// These "0" defaults are sent when data is empty.
			String sec = "0", inc = "0", type = "pre", id = "0", goodNum = "0";
			if (configuration.data != null && !configuration.data.isEmpty())
				goodNum = configuration.data.get(0).getGood();
			if (configuration.data != null && !configuration.data.isEmpty())
				sec = configuration.data.get(0).getSec();
			if (configuration.data != null && !configuration.data.isEmpty())
				inc = configuration.data.get(0).getInc();
			if (configuration.data != null && !configuration.data.isEmpty())
				id = configuration.data.get(0).getId();
			// The type is "pre" only when data holds server rows and isTopped is false. Empty
			// data, cached rows or isTopped force "refresh". isTopped is cleared in
			// onSuccessReply, not here.
			if (configuration.hasDB == 1) {
				type = "refresh";
			} else if (configuration.data == null || configuration.data.isEmpty()) {
				type = "refresh";
			}
			if (configuration.isTopped) {
				type = "refresh";

			}
			configuration.refreshParams.put("sec", sec);
			configuration.refreshParams.put("inc", inc);
			configuration.refreshParams.put("goodNum", goodNum);
			configuration.refreshParams.put("pageType", type);
			configuration.refreshParams.put("id", id);
			// "pre" also sends the item at index min(pageSize, data size) - 1. For example,
			// pageSize 20 with 8 rows gives index 19, capped to 7. A pageSize of 0 uses LIST_SIZE,
			// so index 44.
			if (type.equals("pre")) {
				int pageSize = configuration.pageSize;
				int index = configuration.data.size() - 1;
				if (pageSize != 0) {
					index = pageSize - 1;
				} else {
					index = ListConstant.LIST_SIZE - 1;
				}
				if (index > configuration.data.size() - 1) {
					index = configuration.data.size() - 1;
				}

				String lastId = configuration.data.get(index).getId();
				String lastSec = configuration.data.get(index).getSec();
				String lastInc = configuration.data.get(index).getInc();

				configuration.refreshParams.put("refreshTime", refreshTime);
				configuration.refreshParams.put("lastId", lastId);
				configuration.refreshParams.put("lastSec", lastSec);
				configuration.refreshParams.put("lastInc", lastInc);
			} else {
				// Removes the keys left by an earlier "pre" request so they are not sent with
				// "refresh".
				configuration.refreshParams.remove("refreshTime");
				configuration.refreshParams.remove("lastId");
				configuration.refreshParams.remove("lastSec");
				configuration.refreshParams.remove("lastInc");
			}
			startRefreshHTTP();
			isRefresh = true;
		}
	}

	/**
	 * The load-more counterpart of startRefreshHTTP, using loadMoreURL, loadMoreParams and
	 * loadMoreRequestCode.
	 */
	private void startLoadMoreHTTP() {
		if (configuration.typeHTTP == ListConfiguration.HTTP_DEFAULT) {
			IFNetworkGeneralAction.getListDataBySeparitor(context.get(), this, configuration.loadMoreURL, configuration.loadMoreParams, configuration.classOfList, configuration.loadMoreRequestCode);
		} else if (configuration.typeHTTP == ListConfiguration.HTTP_GET) {
			IFNetworkGeneralAction.getListData(context.get(), this, configuration.loadMoreURL, configuration.loadMoreParams, configuration.classOfList, configuration.loadMoreRequestCode);
		} else if (configuration.typeHTTP == ListConfiguration.HTTP_POST) {
			IFNetworkGeneralAction.postListData(context.get(), this, configuration.loadMoreURL, configuration.loadMoreParams, configuration.classOfList, configuration.loadMoreRequestCode);
		}
	}

	public void loadMore() {
		// Keys the request on the last row of data and leaves currentPage unchanged.
		if (isLoadmore)
			return;
		String sec = "0";
		String inc = "0";
		String goodNum = "0";
		String id = "0";
		if (configuration.data != null && !configuration.data.isEmpty())
			sec = configuration.data.get(configuration.data.size() - 1).getSec();
		if (configuration.data != null && !configuration.data.isEmpty())
			inc = configuration.data.get(configuration.data.size() - 1).getInc();
		if (configuration.data != null && !configuration.data.isEmpty())
			goodNum = configuration.data.get(configuration.data.size() - 1).getGood();
		if (configuration.data != null && !configuration.data.isEmpty())
			id = configuration.data.get(configuration.data.size() - 1).getId();

		configuration.loadMoreParams.put("sec", sec);
		configuration.loadMoreParams.put("inc", inc);
		configuration.loadMoreParams.put("goodNum", goodNum);
		configuration.loadMoreParams.put("pageType", "more");
		configuration.loadMoreParams.put("id", id);
		startLoadMoreHTTP();
		isLoadmore = true;
	}

	// 第一页
	public void firstPage() {
		// Does the same as prevPage and also calls changeProgressBar.
		if (!isRefresh) {
			currentPage = 1;

			configuration.refreshParams.put("pageType", "refresh");
			configuration.refreshParams.put("pageNum", "" + currentPage);

			startRefreshHTTP();
			isRefresh = true;
			changeProgressBar(true);
		}
	}

	// 前一页
	public void prevPage() {
		// Always asks for page 1. After a non-empty reply, currentPage becomes 2.
		if (!isRefresh) {
			currentPage = 1;

			configuration.refreshParams.put("pageType", "refresh");
			configuration.refreshParams.put("pageNum", "" + currentPage);

			startRefreshHTTP();
			isRefresh = true;
		}
	}

	// 后一页
	public void nextPage() {
		// Sends currentPage as pageNum, which is 2 after a first-page reply, together with the
		// last row's id.
		if (!isLoadmore) {

			String id = "0";
			if (configuration.data != null && !configuration.data.isEmpty())
				id = configuration.data.get(configuration.data.size() - 1).getId();

			configuration.loadMoreParams.put("pageType", "more");
			configuration.loadMoreParams.put("pageNum", "" + currentPage);
			configuration.loadMoreParams.put("id", id);
			startLoadMoreHTTP();
			isLoadmore = true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessReply(List<? extends IFListItem> list, List<? extends IFListItem> modifiedList, List<String> deletedList, int queryCode) {
		// refreshTime is updated for both reply kinds. A queryCode that matches neither request
		// code only updates refreshTime and notifies the listener.
		refreshTime = refreshTimeToBe;
		if (queryCode == configuration.refreshRequestCode) {

			// Same rule as in refresh() (page mode always asks for "refresh"), recomputed because
			// hasDB and data may have changed since. isTopped is consumed here.
			String type = "pre";
			if (configuration.hasDB == 1 || configuration.typePage) {
				type = "refresh";
			} else if (configuration.data != null && !configuration.data.isEmpty()) {
				type = "pre";
			} else {
				type = "refresh";
			}
			if (configuration.isTopped) {
				type = "refresh";
				configuration.isTopped = false;
			}
			// 根据网络请求，更改内存数据与本地数据
			int pageSize = configuration.data.size();
			if (configuration.pageSize != 0) {
				pageSize = configuration.pageSize;
			}
			// 替换已修改的条目
			if (modifiedList != null && modifiedList.size() != 0) {
				// Replacement has no break, so every row with a matching id is replaced. Deletion
				// below removes only the first match.
				for (IFListItem temp : modifiedList) {
					for (int i = 0; i < pageSize && i < configuration.data.size(); i++) {
						IFListItem item = configuration.data.get(i);
						if (item.getId().equals(temp.getId())) {
							((List<IFListItem>) configuration.data).set(i, temp);
						}
					}
				}
			}
			// 删除
			if (deletedList != null && deletedList.size() != 0) {
				for (String delId : deletedList) {
					for (int i = 0; i < pageSize && i < configuration.data.size(); i++) {
						IFListItem item = configuration.data.get(i);
						if (item.getId().equals(delId)) {
							configuration.data.remove(i);
							break;
						}
					}
				}
			}
			// 新数据
			if (list == null || list.size() == 0) {
				// An empty reply drops cached rows so they are not shown as current data.
				if (configuration.hasDB == 1) {
					configuration.data.clear();
					configuration.hasDB = 0;
					if (configuration.listView.getOriginalAdapter() == configuration.adapter)
						configuration.adapter.notifyDataSetChanged();
				}
				if (configuration.typeShowNoDataToast) {
					MU_Toast toast = new MU_Toast(context.get().getApplicationContext());
					toast.showBottomShortToast("没有更新的了");
				}
			} else {

				// Load-more is enabled only when the reply fills a page. With pageSize 45, 45
				// items enable it and 30 disable it.
				if (type.equals("refresh") && !configuration.typeGetAll) {
					if (list.size() < pageSize) {
						if (configuration.listView.getOriginalAdapter() == configuration.adapter)
							configuration.listView.setPullLoadEnable(false);
					} else {
						if (configuration.listView.getOriginalAdapter() == configuration.adapter)
							configuration.listView.setPullLoadEnable(true);
					}
				}
				if (configuration.hasDB == 1) {
					configuration.data.clear();
					configuration.hasDB = 0;
				}
				// Clears the list view's no-more-data state, which notifyNoMoredata sets after an
				// empty load-more reply.
				if (configuration.listView.getOriginalAdapter() == configuration.adapter)
					configuration.listView.resetNoMoreData();
				// 成功刷新消息
				if (configuration.typeShowSuccessToast) {
					MU_Toast toast = new MU_Toast(context.get().getApplicationContext());
					toast.showBottomShortToast("成功刷新" + list.size() + "条");
				}
				// 一页或者刷新一页数据
				if (configuration.typePage) {
					// In page mode the DB copy is rewritten here through ListDAO, because
					// currentPage is raised below before saveDBCache runs.
					if (configuration.typeCacheInDB) {
						ListDAO<T> dao = new ListDAO<T>(configuration.classOfItem);
						dao.removeAll();
						dao.insertAll(list);
					}
					configuration.data.clear();
					for (IFListItem temp : list) {
						((List<IFListItem>) configuration.data).add(temp);
					}
					currentPage++;
				} else {
					configuration.listView.setRefreshTime(dateFormat.format(new Date()));
					// 按时间刷新
					// 如果不少于LIST_SIZE条，则直接覆盖
					if (list.size() >= ListConstant.LIST_SIZE) {
						configuration.data.clear();
						for (IFListItem temp : list) {
							((List<IFListItem>) configuration.data).add(temp);
						}
					} else {// 部分刷新，最后一条按时间去重
						// Walking the reply backwards while inserting at index 0 keeps its order
						// at the top. A reply [a, b] inserts b and then a, giving [a, b, old
						// rows].
						for (int i = list.size() - 1; i >= 0; i--) {
							IFListItem item = list.get(i);
							String sec = list.get(i).getSec();
							// 如果条目时间不晚于刷新时间，则先删除原有的，再加入
							if (sec != null && !sec.isEmpty() && Long.parseLong(sec) <= refreshTimeToBe) {
								for (int index = 0; index < configuration.data.size(); index++) {
									if (item.getId().equals(configuration.data.get(index).getId())) {
										configuration.data.remove(index);
										break;
									}
								}
							}
							((List<IFListItem>) configuration.data).add(0, list.get(i));
						}
					}
				}
			}
			// Runs after every refresh reply, including an empty one. In page mode a non-empty
			// reply has already raised currentPage to 2, so nothing is written.
			saveDBCache();
			isRefresh = false;
			// The list view is updated only while it still shows this adapter, as
			// getOriginalAdapter reports.
			if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
				configuration.listView.stopRefresh();
				configuration.tipView.setOnRefresh(false);
				configuration.adapter.notifyDataSetChanged();
			}
			changeProgressBar(false);
		} else if (queryCode == configuration.loadMoreRequestCode) {
			// The flag is cleared before the UI work, so a new load-more can be accepted at once.
			isLoadmore = false;

			if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
				configuration.listView.stopLoadMore();
				configuration.tipView.setOnRefresh(false);
			}
			// 加载更多
			if (list == null || list.size() == 0) {
				if (configuration.typeShowNoDataToast) {
					MU_Toast toast = new MU_Toast(context.get().getApplicationContext());
					toast.showBottomShortToast("没有更多了");
				}
				if (configuration.listView.getOriginalAdapter() == configuration.adapter)
					configuration.listView.notifyNoMoredata();
			} else {
				if (configuration.typeShowSuccessToast) {
					MU_Toast toast = new MU_Toast(context.get().getApplicationContext());
					toast.showBottomShortToast("成功加载" + list.size() + "条");
				}
				for (IFListItem temp : list) {
					((List<IFListItem>) configuration.data).add(temp);

				}
				if (configuration.listView.getOriginalAdapter() == configuration.adapter)
					configuration.adapter.notifyDataSetChanged();

				// Advances the page so the next nextPage call asks for the following page.
				currentPage++;
			}
			changeProgressBar(false);
		}
		if (configuration.onListNetworkListener != null) {
			configuration.onListNetworkListener.onDataLoadSuccess();
		}
	}

	/**
	 * Rewrites the stored rows from data, as copied before the thread starts, on a background
	 * thread. It runs only while currentPage is at most 1.
	 */
	private void saveDBCache() {
		if (currentPage <= 1 && configuration.typeCacheInDB) {
			// The copy is taken on the calling thread, so the worker iterates a fixed list while
			// data goes on changing.
			final List<T> rows = new ArrayList<T>(configuration.data);
			Thread cacheThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (configuration.data.size() >= 0) {
							boolean isDB = false;
							// If the item class has a cacheindbtype column, only rows with this
							// mode's tag are deleted; with typeCacheInDBType 0 those are rows
							// tagged "1". Otherwise every row of the class is deleted.
							List<Field> columns = ReflectionUtil.getTableFields(configuration.classOfItem);
							for (Field column : columns) {
								if (column.getName().equalsIgnoreCase("cacheindbtype")) {
									isDB = true;
									break;
								}
							}
							try {
								if (isDB) {
									SugarRecord.deleteAll(configuration.classOfItem, "cacheindbtype=?", configuration.typeCacheInDBType + 1 + "");
								} else {
									SugarRecord.deleteAll(configuration.classOfItem);
								}
							} catch (Exception e) {
								MULog.e("Exception", e.toString());
								e.printStackTrace();
							}
						}

						// Any exception stops the remaining rows, because the try block encloses
						// the whole loop.
						for (T obj : rows) {
							reflect(obj);
							SugarRecord.save(obj);
						}
					} catch (Exception e) {
						MULog.e("Exception", e.toString());
						e.printStackTrace();
					}
				}
			});
			cacheThread.start();
		}
	}

	/**
	 * Sets cacheindbtype to typeCacheInDBType + 1. It also saves, recursively, each non-null field
	 * whose class passes isWelmelinClass, before the caller saves the parent.
	 */
	public void reflect(Object object) {

		// Sugar's ReflectionUtil gives the fields stored as table columns, including private ones,
		// so setAccessible follows.
		List<Field> columns = ReflectionUtil.getTableFields(object.getClass());

		for (Field column : columns) {

			Class<?> columnType = column.getType();

			try {
				column.setAccessible(true);
				Object columnValue = column.get(object);

				if (column.getName().equalsIgnoreCase("cacheindbtype")) {
					column.setInt(object, configuration.typeCacheInDBType + 1);
				} else if (isWelmelinClass(columnType)) {
					if (columnValue != null) {
						reflect(columnValue);
						try {
							SugarRecord.save(columnValue);
						} catch (Exception e) {
							MULog.e("Exception", e.toString());
							e.printStackTrace();
						}
					}
				} else if (columnType.toString().contains("List") && columnValue != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> listValue = (ArrayList<Object>) columnValue;
					if (!listValue.isEmpty() && listValue.get(0) != null && isWelmelinClass(listValue.get(0).getClass())) {
						for (int i = 0; i < listValue.size(); i++) {
							SugarRecord.save(listValue.get(i));
						}
					}

				} else if (columnType.equals(Short.class) || columnType.equals(short.class) || columnType.equals(Integer.class) || columnType.equals(int.class) || columnType.equals(Character.class) || columnType.equals(char.class) || columnType.equals(Long.class) || columnType.equals(long.class)
						|| columnType.equals(Float.class) || columnType.equals(float.class) || columnType.equals(Double.class) || columnType.equals(double.class) || columnType.equals(Boolean.class) || columnType.equals(boolean.class) || Timestamp.class.equals(columnType)
						|| Date.class.equals(columnType) || String.class.equals(columnType) || Calendar.class.equals(columnType)) {

				}
			} catch (IllegalArgumentException e) {
				MULog.e("Exception", e.toString());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				MULog.e("Exception", e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Class.toString returns "class " or "interface " followed by the full name, so this matches
	 * any class whose full name contains the package string.
	 */
	public static boolean isWelmelinClass(Class<?> clazz) {
		return clazz.toString().contains("com.welmelin.welmelin");
	}

	@Override
	public void onFailureReply(String errorMsg, int queryCode) {
		IFNetworkErrorHinter.hintError(context.get(), errorMsg);
		configuration.tipView.setOnRefresh(false);
		if (queryCode == configuration.refreshRequestCode) {
			isRefresh = false;
			if (configuration.listView.getOriginalAdapter() == configuration.adapter)
				configuration.listView.stopRefresh();
		} else if (queryCode == configuration.loadMoreRequestCode) {
			isLoadmore = false;
			if (configuration.listView.getOriginalAdapter() == configuration.adapter)
				configuration.listView.stopLoadMore();
		}
		if (configuration.onListNetworkListener != null) {
			configuration.onListNetworkListener.onDataLoadFailure();
		}
	}

	@Deprecated
	private void changeProgressBar(boolean b) {
	}

}
