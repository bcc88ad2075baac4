/*
 * Drives a pull-to-refresh list described by a ListConfiguration, keeping configuration.data, the
 * adapter and the MU_XListView in step with server replies. initList wires the tip view and the
 * list view's pull listener, restores the last refresh time from SharedPreferences, and can show
 * up to ten rows cached in the database before any request is made. refresh, getAll, firstPage and
 * prevPage fill refreshParams and send the refresh request; loadMore and nextPage fill
 * loadMoreParams and send the load-more request, with the transport picked by typeHTTP. Replies
 * come back through onSuccessReply or onFailureReply and are told apart by request code. They
 * merge items into data, update the view and clear the isRefresh or isLoadmore flag that blocks a
 * second request of the same kind while one is pending. initList must run before any other method,
 * because they all read configuration.
 */
package com.tortemex.sdk.action.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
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

public class ListViewAction<T extends IFListItem> implements IFListCallBack {

    /**
     * Held weakly, so get() returns null once the Context has been garbage collected; every
     * network call, toast and SharedPreferences lookup goes through get().
     */
    private WeakReference<Context> context;
    /**
     * Set when a refresh request is sent and cleared by its reply or failure. While set, getAll,
     * refresh (outside get-all mode), firstPage and prevPage send nothing.
     */
    private boolean isRefresh;
    /**
     * Same guard as isRefresh, for loadMore and nextPage and the load-more request code.
     */
    private boolean isLoadmore;
    /**
     * Page number that nextPage sends. initList, firstPage and prevPage set it to 1; a page-mode
     * refresh reply and every non-empty load-more reply add one. saveDBCache only writes while it
     * is 1 or less.
     */
    private int currentPage = 1;
    private ListConfiguration<T> configuration;
    /**
     * Text of the most recent successful non-page refresh time, as shown on the list view.
     */
    private String lastTime;
    /**
     * Minute precision; used only for the refresh-time label, while the stored value is in
     * seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean isDeleting;

    public ListViewAction(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * Must be called on a thread with a Looper, such as the UI thread, because both Handlers below
     * are created with the no-argument constructor and bind to the calling thread.
     */
    public void initList(final ListConfiguration<T> configuration) {
        this.configuration = configuration;
        currentPage = 1;

        // Pull callbacks post through this handler, so the requests run later on the thread that
        // called initList rather than inside the list view's callback.
        final Handler handler = new Handler();

        // tipview
        configuration.tipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored in auto-load-more mode; otherwise get-all mode reloads
                // everything, page mode goes back to page 1 and any other mode refreshes.
                if (!configuration.typeAutoLoadMore) {
                    if (configuration.typeGetAll) {
                        getAll();
                    } else if (configuration.typePage) {
                        prevPage();
                    } else {
                        refresh();
                    }
                    configuration.tipView.setOnRefresh(true);
                }
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context.get());
        // The stored value is seconds since the epoch as a string, as written by onSuccessReply.
        // Appending "000" turns it into milliseconds, e.g. "5" becomes 5000 ms; the default "0"
        // shows the epoch.
        String refreshTime = sharedPreferences.getString(configuration.updatedTimeKey, "0");
        Date refreshDate = new Date(Long.parseLong(refreshTime + "000"));
        configuration.listView.setRefreshTime(dateFormat.format(refreshDate));
        configuration.listView.setAdapter(configuration.adapter);
        configuration.listView.setVisibility(View.VISIBLE);
        if (configuration.isShowTipView) {
            configuration.listView.setEmptyView(configuration.tipView);
        }
        // Pull-down refresh is always off here. Pull-up load-more is on unless the whole list
        // comes in one get-all request.
        if (this.configuration.typeGetAll) {
            configuration.listView.setPullRefreshEnable(false);
            configuration.listView.setPullLoadEnable(false);
        } else {
            configuration.listView.setPullRefreshEnable(false);
            configuration.listView.setPullLoadEnable(true);
        }
        configuration.listView.setOnScrollListener(configuration.onScrollListener);
        configuration.listView.setXListViewListener(new MU_XListView.IXListViewListener() {
            // Page mode restarts at page 1 through prevPage, since a pull-down shows the newest
            // page.
            public void onRefresh() {
                handler.post(new Runnable() {
                    public void run() {
                        if (configuration.typePage) {
                            prevPage();
                        } else {
                            refresh();
                        }
                    }
                });
            }

            public void onLoadMore() {
                handler.post(new Runnable() {
                    public void run() {
                        // Page mode asks for currentPage; otherwise loadMore sends a cursor taken
                        // from the last item.
                        if (configuration.typePage) {
                            nextPage();
                        } else {
                            loadMore();
                        }
                    }
                });
            }
        });
        // 从数据库加载数据显示
        if (configuration.typeCacheInDB) {
            // The query runs on a new thread and its result is applied through dbHandler, so data
            // and the adapter are only touched on the thread that called initList.
            final Handler dbHandler = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    List<T> cached = null;
                    try {
                        // Reads at most ten rows tagged cacheindbtype = typeCacheInDBType + 1, the
                        // same tag that reflect writes, so each list sees only its own cached
                        // rows. If the query throws, cached stays null and nothing is shown.
                        cached = Select
                                .from(configuration.classOfItem)
                                .where(Condition.prop("cacheindbtype").eq(
                                        configuration.typeCacheInDBType + 1)).limit("10").list();
                    } catch (Exception e) {
                        MULog.e("Exception", e.toString());
                    }
                    final List<T> cachedList = cached;
                    dbHandler.post(new Runnable() {

                        public void run() {
                            ArrayList<T> newItems = new ArrayList<T>();
                            // An empty or failed read leaves data and hasDB unchanged.
                            if (cachedList == null || cachedList.size() == 0) {
                                return;
                            } else {
                                // Copies at most ten rows, which matches the query limit.
                                for (int i = 0; i < 10; i++) {
                                    if (i < cachedList.size()) {
                                        newItems.add(cachedList.get(i));
                                    } else {
                                        break;
                                    }
                                }
                                configuration.data.addAll(newItems);
                                configuration.adapter.notifyDataSetChanged();
                                // hasDB = 1 marks data as holding cached rows. refresh then asks
                                // for "refresh" instead of "pre", and the next refresh reply
                                // clears these rows before it adds new ones.
                                configuration.hasDB = 1;
                            }
                        }
                    });
                }
            }).start();
        }

        if (configuration.typeAutoRefresh) {
            configuration.tipView.setOnRefresh(true);
            configuration.listView.startRefresh();
        }
        
        if (configuration.typeAutoLoadMore) {
            configuration.tipView.setOnLoadMore(true);
            // Cleared so that the load-more set off below is not blocked by a stale flag.
            isLoadmore = false;
            configuration.listView.startLoadMore();
        }


    }

    /**
     * startHTTP
     */
    private void startRefreshHTTP() {
        // typeHTTP picks the transport: HTTP_DEFAULT is getListDataBySeparitor, HTTP_GET is
        // getListData, HTTP_POST is postListData. Any other value sends nothing.
        if (configuration.typeHTTP == ListConfiguration.HTTP_DEFAULT) {
            IFNetworkGeneralAction.getListDataBySeparitor(context.get(), this, configuration.refreshURL, configuration.refreshParams,
                    configuration.classOfList, configuration.refreshRequestCode);
        } else if (configuration.typeHTTP == ListConfiguration.HTTP_GET) {
            IFNetworkGeneralAction.getListData(context.get(), this, configuration.refreshURL, configuration.refreshParams,
                    configuration.classOfList, configuration.refreshRequestCode);
        } else if (configuration.typeHTTP == ListConfiguration.HTTP_POST) {
            IFNetworkGeneralAction.postListData(context.get(), this, configuration.refreshURL, configuration.refreshParams,
                    configuration.classOfList, configuration.refreshRequestCode);
        }
    }

    /**
     * getAll
     */
    public void getAll() {
        // Removes the paging keys that firstPage, prevPage or refresh may have left, so this
        // request carries no paging; it only runs when no refresh is pending.
        if (!isRefresh) {
            configuration.refreshParams.remove("pageNum");
            configuration.refreshParams.remove("pageType");
            configuration.refreshParams.remove("pageSize");
            startRefreshHTTP();
            isRefresh = true;
            changeProgressBar(true);
        }
    }

    /**
     * refresh
     */
    public void refresh() {
        // In get-all mode the request is sent with refreshParams unchanged, and isRefresh is not
        // checked first, so a second tap can send another request while one is pending.
        if (configuration.typeGetAll) {
            startRefreshHTTP();
            isRefresh = true;
        } else if (!isRefresh) {
            // The cursor values come from the first, newest item. When data is null or empty each
            // one falls back to "0".
            String good = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                good = configuration.data.get(0).getGood();
            } else {
                good = "0";
            }
            String sec = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                sec = configuration.data.get(0).getSec();
            } else {
                sec = "0";
            }
            String inc = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                inc = configuration.data.get(0).getInc();
            } else {
                inc = "0";
            }
            String id;
            if (configuration.data != null && !configuration.data.isEmpty()) {
                id = configuration.data.get(0).getId();
            } else {
                id = "0";
            }

            // 根据 hasDB 和 数据长度判断是pre还是refresh options ： pre or refresh
            String reType;
            // 如果hasDB==1表示有离线数据，需要刷新出最新数据
            // 如果hasDB!=1 表示没有离线数据，需要访问网络
            if (configuration.hasDB == 1) {
                // Cached rows are not a valid cursor, so a full "refresh" is asked for even though
                // data is not empty.
                reType = "refresh";
            } else {
                if (configuration.data != null && !configuration.data.isEmpty()) {
                    reType = "pre";
                } else {
                    reType = "refresh";
                }
            }
            configuration.refreshParams.put("sec", sec);
            configuration.refreshParams.put("inc", inc);
            configuration.refreshParams.put("goodNum", good);
            configuration.refreshParams.put("pageType", reType);
            configuration.refreshParams.put("id", id);
            // For "pre" the reply is scoped by the item at the end of the first page. For example,
            // pageSize 20 gives index 19; if data holds only 8 items it is clamped to 7. A
            // pageSize of 0 uses ListConstant.LIST_SIZE instead.
            if (reType.equals("pre")) {
                int pageSize = configuration.pageSize;
                int lastIndex;
                if (pageSize != 0) {
                    lastIndex = pageSize - 1;
                } else {
                    lastIndex = ListConstant.LIST_SIZE - 1;
                }
                if (lastIndex > configuration.data.size() - 1) {
                    lastIndex = configuration.data.size() - 1;
                }
                String lastId = configuration.data.get(lastIndex).getId();
                String lastSec = configuration.data.get(lastIndex).getSec();
                String lastInc = configuration.data.get(lastIndex).getInc();
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context.get());
                // Sends the stored refresh time in seconds, or "0" if none has been saved yet.
                String refreshTime = sharedPreferences.getString(
                        configuration.updatedTimeKey, "0");
                configuration.refreshParams.put("refreshTime", refreshTime);
                configuration.refreshParams.put("lastId", lastId);
                configuration.refreshParams.put("lastSec", lastSec);
                configuration.refreshParams.put("lastInc", lastInc);
            } else {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context.get());
                // A full refresh forgets the stored time and the last* keys, so no leftover cursor
                // from an earlier "pre" request goes out with it.
                sharedPreferences.edit()
                        .remove(configuration.updatedTimeKey).commit();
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
     * startloadMoreHTTP
     */
    private void startLoadMoreHTTP() {
        if (configuration.typeHTTP == ListConfiguration.HTTP_DEFAULT) {
            IFNetworkGeneralAction.getListDataBySeparitor(context.get(), this, configuration.loadMoreURL,
                    configuration.loadMoreParams, configuration.classOfList,
                    configuration.loadMoreRequestCode);
        } else if (configuration.typeHTTP == ListConfiguration.HTTP_GET) {
            IFNetworkGeneralAction.getListData(context.get(), this, configuration.loadMoreURL, configuration.loadMoreParams,
                    configuration.classOfList, configuration.loadMoreRequestCode);
        } else if (configuration.typeHTTP == ListConfiguration.HTTP_POST) {
            IFNetworkGeneralAction.postListData(context.get(), this, configuration.loadMoreURL, configuration.loadMoreParams,
                    configuration.classOfList, configuration.loadMoreRequestCode);
        }
    }

    /**
     * loadMore
     */
    public void loadMore() {
        // The cursor comes from the last, oldest item, or "0" when data is empty, and pageType
        // "more" asks for items after it.
        if (!isLoadmore) {
            // 判断是否有数据 并取出列表最后一位的id
            String sec = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                sec = configuration.data.get(configuration.data.size() - 1).getSec();
            } else {
                sec = "0";
            }
            String inc = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                inc = configuration.data.get(configuration.data.size() - 1).getInc();
            } else {
                inc = "0";
            }
            String good = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                good = configuration.data.get(configuration.data.size() - 1).getGood();
            } else {
                good = "0";
            }

            String id = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                id = configuration.data.get(configuration.data.size() - 1).getId();
            } else {
                id = "0";
            }
            configuration.loadMoreParams.put("sec", sec);
            configuration.loadMoreParams.put("inc", inc);
            configuration.loadMoreParams.put("goodNum", good);
            configuration.loadMoreParams.put("pageType", "more");
            configuration.loadMoreParams.put("id", id);

            startLoadMoreHTTP();
            isLoadmore = true;
        }
    }

    /**
     * firstPage
     */
    public void firstPage() {

        // Same request as prevPage, but it also calls changeProgressBar(true).
        if (!isRefresh) {
            currentPage = 1;
            configuration.refreshParams.put("pageType", "refresh");
            configuration.refreshParams.put("pageNum", "" + currentPage);
            startRefreshHTTP();
            isRefresh = true;
            changeProgressBar(true);
        }

    }

    /**
     * prevPage
     */
    public void prevPage() {
        // Always goes back to page 1 rather than currentPage - 1, sending pageType "refresh".
        if (!isRefresh) {
            currentPage = 1;
            configuration.refreshParams.put("pageType", "refresh");
            configuration.refreshParams.put("pageNum", "" + currentPage);
            startRefreshHTTP();
            isRefresh = true;
        }
    }

    /**
     * nextPage
     */
    public void nextPage() {
        // Sends currentPage as it stands; the load-more reply adds one only if it holds items.
        if (!isLoadmore) {
            String id = "0";
            if (configuration.data != null && !configuration.data.isEmpty()) {
                id = configuration.data.get(configuration.data.size() - 1).getId();
            } else {
                id = "0";
            }
            // 请求 加载新数据
            configuration.loadMoreParams.put("pageType", "more");
            configuration.loadMoreParams.put("pageNum", "" + currentPage);
            configuration.loadMoreParams.put("id", id);
            startLoadMoreHTTP();
            isLoadmore = true;

        }

    }

    /**
     * onSuccessReply
     */
    public void onSuccessReply(List<? extends IFListItem> list,
                               List<? extends IFListItem> modifiedList,
                               List<String> deletedList,
                               int queryCode) {
        if (queryCode == configuration.refreshRequestCode) {
            // Must reach the same pre/refresh decision as refresh() did (page mode always asks for
            // "refresh"). It is computed before data is modified below, because the decision
            // depends on whether data is empty.
            String reType;
            if (configuration.hasDB == 1 || configuration.typePage) {
                reType = "refresh";
            } else {
                if (configuration.data != null && !configuration.data.isEmpty()) {
                    reType = "pre";
                } else {
                    reType = "refresh";
                }
            }

            // Bounds the scans of modifiedList and deletedList to the first page:
            // configuration.pageSize when it is set, otherwise the size of data before this reply.
            int pageSize = configuration.data.size();
            if (configuration.pageSize != 0) {
                pageSize = configuration.pageSize;
            }
            // 处理修改的数据
            if (modifiedList != null && modifiedList.size() != 0) {
                for (IFListItem temp : modifiedList) {
                    // Each modified item replaces the item with the same id in place, so list
                    // order is kept.
                    for (int i = 0; i < pageSize && i < configuration.data.size(); i++) {
                        IFListItem item = configuration.data.get(i);
                        if (item.getId().equals(temp.getId())) {
                            ((List<IFListItem>) configuration.data).set(i, temp);
                        }
                    }
                }
            }
            if (deletedList != null && deletedList.size() != 0) {
                for (String delId : deletedList) {
                    // Removes items whose id is in deletedList, looking only within the first
                    // pageSize entries.
                    for (int i = 0; i < pageSize && i < configuration.data.size(); i++) {
                        IFListItem item = configuration.data.get(i);
                        if (item.getId().equals(delId)) {
                            configuration.data.remove(item);
                        }
                    }
                }
            }
            if (list == null || list.size() == 0) {
                // 空数据
                if (configuration.hasDB == 1) {
                    configuration.data.clear();
                    configuration.hasDB = 0;
                    // This check recurs throughout: view calls are only made while the list view
                    // still shows this configuration's adapter.
                    if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                        configuration.adapter.notifyDataSetChanged();
                    }
                }
                if (configuration.typeShowNoDataToast) {
                    new MU_Toast(context.get().getApplicationContext()).showBottomShortToast("没有更新的了");
                }
            } else {
                // A full page means more may follow. For example, with pageSize 20, a reply of 12
                // turns pull-up loading off and a reply of 20 turns it on.
                if (reType.equals("refresh") && !configuration.typeGetAll) {

                    if (list.size() < pageSize) {
                        if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                            configuration.listView.setPullLoadEnable(false);
                        }
                    } else {
                        if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                            configuration.listView.setPullLoadEnable(true);
                        }
                    }
                }

                // Cached rows are dropped before new items are merged, so they are never mixed
                // with server data.
                if (configuration.hasDB == 1) {
                    configuration.data.clear();
                    configuration.hasDB = 0;
                }
                if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                    configuration.listView.resetNoMoreData();
                }
                if (configuration.typeShowSuccessToast) {
                    new MU_Toast(context.get().getApplicationContext())
                            .showBottomShortToast("成功刷新" + list.size() + "条");
                }

                if (configuration.typePage) {
                    // In page mode the database copy is replaced through ListDAO here, and data
                    // becomes exactly this page. currentPage then moves to 2, so saveDBCache below
                    // skips its write for this reply.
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
                    Date currentDate = new Date();
                    lastTime = dateFormat.format(currentDate);
                    SharedPreferences sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(context.get());
                    // Saved in seconds, which is the unit initList and refresh read back.
                    sharedPreferences.edit()
                            .putString(configuration.updatedTimeKey, currentDate.getTime() / 1000 + "")
                            .commit();
                    configuration.listView.setRefreshTime(lastTime);
                    // A reply of LIST_SIZE or more, or any reply in get-all mode (it holds the
                    // whole list), replaces the list outright. A shorter reply is prepended.
                    if (list.size() >= ListConstant.LIST_SIZE || configuration.typeGetAll) {
                        configuration.data.clear();
                        for (IFListItem temp : list) {
                            ((List<IFListItem>) configuration.data).add(temp);
                        }
                    } else {
                        // Items are inserted at index 0 from last to first, so the reply keeps its
                        // order at the top. For example, reply [a, b] on data [x] gives [a, b, x].
                        for (int i = list.size() - 1; i >= 0; i--) {
                            ((List<IFListItem>) configuration.data).add(0, list.get(i));
                        }
                    }
                }
            }
            saveDBCache();

            // Cleared before the view is updated, so a new refresh can be started even if the
            // adapter check below skips the view calls.
            isRefresh = false;
            // 处理listview行为
            if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                configuration.listView.stopRefresh();
                configuration.tipView.setOnRefresh(false);
                configuration.adapter.notifyDataSetChanged();
            }
            changeProgressBar(false);
        } else if (queryCode == configuration.loadMoreRequestCode) {
            // Cleared first, so a further load-more is allowed whatever the reply holds.
            isLoadmore = false;
            // 处理listview行为
            if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                configuration.listView.stopLoadMore();
                configuration.tipView.setOnLoadMore(false);
            }
            if (list == null || list.size() == 0) {

                if (configuration.typeShowNoDataToast) {
                    new MU_Toast(context.get().getApplicationContext()).showBottomShortToast("没有更多了");
                }
                if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                    // An empty reply tells the list view there is no more data, instead of
                    // appending anything.
                    configuration.listView.notifyNoMoredata();
                }
            } else {
                if (configuration.typeShowSuccessToast) {
                    new MU_Toast(context.get().getApplicationContext())
                            .showBottomShortToast("成功加载" + list.size() + "条");
                }
                // New items go at the end, after the oldest one shown.
                for (IFListItem temp : list) {
                    ((List<IFListItem>) configuration.data).add(temp);
                }

                if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                    configuration.adapter.notifyDataSetChanged();
                }
                // Advances the page for nextPage. It also runs outside page mode, which stops
                // saveDBCache from writing after the first load-more.
                currentPage++;

            }
            changeProgressBar(false);
        }
        // Called after either request code is handled, and also for a code that matches neither.
        if (configuration.onListNetworkListener != null) {
            configuration.onListNetworkListener.onDataLoadSuccess();
        }
    }

    private void saveDBCache() {
        // Runs on a new thread. It removes the rows tagged for this list, then saves every current
        // row, as copied here before the thread starts.
        if (currentPage <= 1 && configuration.typeCacheInDB) {
            final List<T> rows = new ArrayList<T>(configuration.data);
            Thread cacheThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (configuration.data.size() >= 0) {
                            boolean isDb = false;
                            // If the item class has a cacheindbtype column, only rows with this
                            // list's tag are deleted; otherwise every row of that class is
                            // deleted. A failed delete is logged, and the saves below still run.
                            List<Field> columns = ReflectionUtil.getTableFields(configuration.classOfItem);
                            for (Field column : columns) {
                                if (column.getName().equalsIgnoreCase("cacheindbtype")) {
                                    isDb = true;
                                    break;
                                }
                            }
                            try {
                                if (isDb) {
                                    SugarRecord.deleteAll(configuration.classOfItem,
                                            "cacheindbtype=?", String.valueOf(configuration.typeCacheInDBType
                                                    + 1));
                                } else {
                                    SugarRecord.deleteAll(configuration.classOfItem);
                                }
                            } catch (Exception e) {
                                MULog.e("Exception", e.toString());
                                e.printStackTrace();
                            }
                        }
                        for (T row : rows) {
                            // reflect sets the tag and saves nested objects before the row itself
                            // is saved, so initList's tagged query finds the row next time.
                            reflect(row);
                            SugarRecord.save(row);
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
     * reflect
     *
     * @param object
     */
    public void reflect(Object object) {

        // Sets the cache tag on the object and saves nested objects whose class passes
        // isWelmelinClass, recursing into them first.
        List<Field> columns = ReflectionUtil.getTableFields(object.getClass());
        // An exception on one field is logged, and the loop goes on to the next field.
        for (Field column : columns) {

            Class<?> columnType = column.getType();
            try {
                column.setAccessible(true);
                Object columnValue = column.get(object);
                if (column.getName().equalsIgnoreCase("cacheindbtype")) {
                    // Writes typeCacheInDBType + 1, the same value that initList and saveDBCache
                    // query on.
                    column.setInt(object, configuration.typeCacheInDBType + 1);
                    continue;
                } else if (isWelmelinClass(columnType)) {
                    if (columnValue != null) {
                        // Recurses first, so nested objects are tagged and their own children
                        // saved before this one is saved.
                        reflect(columnValue);
                        try {
                            SugarRecord.save(columnValue);
                        } catch (Exception e) {
                            MULog.e("Exception", e.toString());
                            e.printStackTrace();
                        }
                    }
                } else if (columnType.toString().contains("List")) {
                    if (columnValue != null) {
                        ArrayList<?> listValue = (ArrayList<?>) columnValue;
                        if (!listValue.isEmpty() && listValue.get(0) != null && isWelmelinClass(listValue.get(0).getClass())) {
                            for (int i = 0; i < listValue.size(); i++) {
                                SugarRecord.save(listValue.get(i));
                            }
                        } else {
                        }
                    }

                } else if (columnType.equals(Short.class) || columnType.equals(short.class)) {
                } else if (columnType.equals(Integer.class) || columnType.equals(int.class)) {
                } else if (columnType.equals(Character.class) || columnType.equals(char.class)) {
                } else if (columnType.equals(Long.class) || columnType.equals(long.class)) {
                } else if (columnType.equals(Float.class) || columnType.equals(float.class)) {
                } else if (columnType.equals(Double.class) || columnType.equals(double.class)) {
                } else if (columnType.equals(Boolean.class) || columnType.equals(boolean.class)) {
                } else if (Timestamp.class.equals(columnType)) {
                } else if (Date.class.equals(columnType)) {
                } else if (String.class.equals(columnType)) {
                } else if (Calendar.class.equals(columnType)) {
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

    public static boolean isWelmelinClass(Class<?> clz) {
        // Class.toString gives "class " or "interface " followed by the full name, so this matches
        // any type whose name contains that text.
        if (clz.toString().contains("com.welmelin.welmelin")) {
            return true;
        }
        return false;
    }

    /**
     * onFailureReply
     */
    public void onFailureReply(String errorMsg, int queryCode) {
        // The error hint and the tip view reset happen for every failure, whatever the request
        // code.
        IFNetworkErrorHinter.hintError(context.get(), errorMsg);
        configuration.tipView.setOnRefresh(false);

        // Clearing the matching flag allows the same kind of request to be sent again, for example
        // by the next pull.
        if (queryCode == configuration.refreshRequestCode) {
            isRefresh = false;
            // 列表行为
            if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                configuration.listView.stopRefresh();
            }

        } else if (queryCode == configuration.loadMoreRequestCode) {
            isLoadmore = false;
            // 列表行为
            if (configuration.listView.getOriginalAdapter() == configuration.adapter) {
                configuration.listView.stopLoadMore();
            }

        }

        // The listener hears about every failure, including ones with an unmatched request code.
        if (configuration.onListNetworkListener != null) {
            configuration.onListNetworkListener.onDataLoadFailure();
        }


    }

    @Deprecated
    private void changeProgressBar(boolean flag) {
    }
}
