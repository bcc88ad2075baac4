/*
 * Extends EditText so that an IME action overlays a search panel on a parent layout and searches
 * either map points of interest or users, depending on a radio selection in that panel. The parent
 * must be set through setParentRelativeLayout or setParentLinearLayout before showPopView adds the
 * panel. Place searches run asynchronously through PoiSearch, with this view as the listener; each
 * reply is appended to lstPoi one page at a time, and pulling from the end of the list fetches the
 * next page. User searches hand a ListViewAction the user-search URL with the typed text as
 * "input". Each user row's follow button changes its follow state at once, sends the request and
 * posts a FollowingEvent on success. deletePopView removes the panel and resets the lazy-init
 * flags, so the next showPopView inflates and wires everything again.
 */
package com.welmelin.welmelin.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.action.list.ListViewAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.AttentionModel;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.Friends;
import com.welmelin.welmelin.model.FriendsList;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExtendedEditText extends EditText implements PoiSearch.OnPoiSearchListener {
    /**
     * Held weakly so this view does not keep its Context alive; every use calls get() at that
     * moment.
     */
    private WeakReference<Context> mContext = null;
    private LinearLayout parentLL = null;
    private RelativeLayout parentRL = null;
    private View popView = null;
    /**
     * Set by showPopView and cleared by deletePopView; nothing in this class reads it.
     */
    public boolean isShow = false;
    private ProgressDialog progDialog = null;
    PullToRefreshListView ptrLst = null;
    ListView lvPoi = null;
    ArrayList<PoiItem> lstPoi = null;
    POIAdapter poiAdapter = null;
    /**
     * Zero-based number of the next POI page to request; reset to 0 for each new query and
     * incremented only when a reply matches the current query.
     */
    int curPage = 0;
    /**
     * Page size for POI queries; a first page holding exactly this many items enables pulling for
     * more.
     */
    int pageSize = 20;
    RadioButton rbtnPlace = null;
    RadioButton rbtnUser = null;
    RadioGroup rg = null;
    private EditText et;
    private MU_XListView lvFans;
    private MU_TipView tipFans;
    private ListConfiguration<FriendsList> configurationFriends;
    private ListViewAction<FriendsList> actionFriends;
    private IFListAdapter<FriendsList> adapterFriends;
    private ArrayList<FriendsList> dataFriends;
    /**
     * Lazy-init flags: each search mode's views are looked up once, on first use, and
     * deletePopView clears both flags.
     */
    boolean isPlaceCreated = false;
    boolean isUserCreated = false;
    LinearLayout llNonResult;
    private LinearLayout llData;

    public ExtendedEditText(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = new WeakReference(context);
        // Lets the anonymous listeners refer to this view explicitly.
        et = this;

    }

    /**
     * Tears down the panel in the reverse of showPopView: it resets the flags, drops the POI
     * results and search objects, and detaches listeners so a stray IME action or radio change
     * does nothing. It removes popView from the linear parent if one was set, otherwise from the
     * relative parent.
     */
    public void deletePopView() {
        isShow = false;
        isUserCreated = false;
        isPlaceCreated = false;


        lstPoi.clear();
        poiAdapter = null;
        ptrLst = null;

        queryInfo = null;
        query = null;
        poiSearch = null;
        rg.setOnCheckedChangeListener(null);
        rg = null;

        this.setOnEditorActionListener(null);

        if (parentLL != null)
            parentLL.removeView(popView);
        else
            parentRL.removeView(popView);
        popView = null;
    }

    /**
     * createPopView must run before addView, because it is what inflates popView and wires the
     * radio group and IME listener.
     */
    public void showPopView() {
        isShow = true;

        createPopView();
        int[] top = new int[2];
        this.getLocationInWindow(top);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Uses the field's window position minus its own height and 8 pixels; e.g. a field at
        // window y 200 and 48 high gives a top margin of 144.
        layoutParams.topMargin = top[1] - this.getHeight() - 8;
        layoutParams.leftMargin = 0;

        // The relative parent wins when both were set, which is the opposite of the order used in
        // deletePopView.
        if (parentRL != null)
            parentRL.addView(popView, layoutParams);
        else
            parentLL.addView(popView, layoutParams);

        popView.setFocusable(true);
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled, so it stays up until
     * onPoiSearched dismisses it; the message appends the current query text to the progress
     * string.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(mContext.get());
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage(getResources().getString(R.string.search_progress_message) + queryInfo);
        progDialog.show();
    }

    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    public void setParentRelativeLayout(RelativeLayout rl) {
        parentRL = rl;
    }

    public void setParentLinearLayout(LinearLayout ll) {
        parentLL = ll;
    }

    /**
     * Wires the IME action, inflates the panel layout if needed and sets up the radio group. Only
     * place search is initialised here, and only when it is the checked option; user-search views
     * are looked up the first time the selection switches to users.
     */
    void createPopView() {

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any of these five actions starts a search; other action IDs are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) GetFocus4Edit.hideIMM(mContext.get());

                    // Lets an IME action re-open the panel after deletePopView removed it.
                    if (popView == null)
                        showPopView();

                    if (rg.getCheckedRadioButtonId() == R.id.btn_by_place) {
                        // A new place query always starts at page 0 with an empty list, so results
                        // of an earlier query are not mixed in.
                        curPage = 0;
                        if (lstPoi.size() != 0)
                            lstPoi.clear();
                        queryInfo = et.getText().toString();
                        doSearchPOIQuery();
                    } else if (rg.getCheckedRadioButtonId() == R.id.btn_by_user) {
                        searchUsers();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        if (popView == null) {
            popView = View.inflate(mContext.get(), R.layout.search_page, null);
        }


        rg = (RadioGroup) popView.findViewById(R.id.rg_search);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.btn_by_place:
                        et.setText("");
                        et.setHint(R.string.search_location_placeholder);
                        if (isUserCreated) {
                            llData.setVisibility(View.GONE);
                            if (dataFriends != null) {
                                dataFriends.clear();
                                adapterFriends.notifyDataSetChanged();
                            }
                        }
                        if (!isPlaceCreated)
                            initPlaceSearch();
                        ptrLst.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_by_user:
                        et.setText("");
                        et.setHint(R.string.search_user_placeholder);
                        if (isPlaceCreated) {
                            lstPoi.clear();
                            poiAdapter.notifyDataSetChanged();
                            ptrLst.setVisibility(View.GONE);
                        }
                        if (!isUserCreated)
                            initUserSearch();
                        llData.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        if (rg.getCheckedRadioButtonId() == R.id.btn_by_place) {
            et.setHint(R.string.search_location_placeholder);
            initPlaceSearch();
        } else if (rg.getCheckedRadioButtonId() == R.id.btn_by_user) {
            et.setHint(R.string.search_user_placeholder);
        }

    }

    /**
     * Looks up the user-result views from the panel; the list and adapter are created later, per
     * search, in loadUsers.
     */
    void initUserSearch() {
        isUserCreated = true;
        llData = (LinearLayout) popView.findViewById(R.id.ll_data);
        lvFans = (MU_XListView) popView.findViewById(R.id.lv_fans);
        tipFans = (MU_TipView) popView.findViewById(R.id.tip_fans);
        tipFans.setTipText("");
    }

    /**
     * Builds the POI list over the shared lstPoi. Pulling is disabled until onPoiSearched sees a
     * full first page.
     */
    void initPlaceSearch() {
        isPlaceCreated = true;
        ptrLst = (PullToRefreshListView) popView.findViewById(R.id.ptr_lv_poi);
        ptrLst.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrLst.setEnabled(false);
        lvPoi = ptrLst.getRefreshableView();
        lstPoi = new ArrayList<PoiItem>();
        poiAdapter = new POIAdapter(mContext.get(), lstPoi);
        lvPoi.setAdapter(poiAdapter);
        lvPoi.setClickable(true);
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext.get(), ActMap.class);
                // Positions run one ahead of lstPoi indexes; position 1 is lstPoi[0].
                i.putExtra("lat", lstPoi.get(position - 1).getLatLonPoint().getLatitude());
                i.putExtra("lng", lstPoi.get(position - 1).getLatLonPoint().getLongitude());
                i.putExtra("title", lstPoi.get(position - 1).getTitle());
                i.putExtra("isRefreshable", true);
                mContext.get().startActivity(i);
            }
        });
        ptrLst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task does no background work, so this effectively re-runs doSearchPOIQuery
                // on the UI thread with the already incremented curPage.
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Blank text clears any shown users instead of sending a request.
     */
    private void searchUsers() {
        if (et.getText().toString() != null && !et.getText().toString().equals("")) {
            loadUsers();
        } else {
            if (dataFriends != null)
                dataFriends.clear();
            if (adapterFriends != null)
                adapterFriends.notifyDataSetChanged();
        }
    }

    /**
     * Each search makes a new list and adapter and a new ListViewAction, so paging state starts
     * fresh. The same key goes into both the refresh and the load-more parameters, so later pages
     * stay on the same query.
     */
    private void loadUsers() {

        if (dataFriends != null)
            dataFriends.clear();
        dataFriends = new ArrayList<FriendsList>();
        adapterFriends = new IFListAdapter<FriendsList>(dataFriends, mContext.get()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                } else {
                    holder = (ViewHolder) (convertView.getTag());
                }

                if (convertView == null) {
                    convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, parent, false);
                    holder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvNo = (TextView) convertView.findViewById(R.id.tv_no);
                    holder.btnAttention = (Button) convertView.findViewById(R.id.btn_attention);
                    convertView.setTag(holder);
                }

                FriendsList item = getItem(position);
                // Name, signature and header are shown only for rows whose address is blank; other
                // rows clear what a recycled row showed.
                if (item.address == null || item.address.trim().equals("")) {
                    holder.tvName.setText(item.name);
                    if (item.signature != null) {
                        holder.tvNo.setText(item.signature);
                    } else {
                        holder.tvNo.setText("");
                    }
                    holder.ivHeader.setVisibility(View.VISIBLE);
                    if (item.user_logo != null && !item.user_logo.trim().equals(""))
                        holder.ivHeader.setImageURI(Uri.parse(item.user_logo));
                    else
                        holder.ivHeader.setImageURI(Uri.parse(""));
                } else {
                    holder.tvName.setText("");
                    holder.tvNo.setText("");
                    holder.ivHeader.setVisibility(View.GONE);
                }
                // The row for the user whose ID is saved under the "USERID" preference gets no
                // follow button. The default "-1" applies when no ID is stored.
                if (item.user_id.equals(ActionCommon.readPreference(mContext.get(), "USERID", "-1"))) {
                    holder.btnAttention.setVisibility(View.GONE);
                } else {
                    holder.btnAttention.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind, so a recycled row always acts on
                    // its current position.
                    holder.btnAttention.setOnClickListener(new OCL(position));

                    // The button image follows isConcerned: 0, 1, and anything else each map to
                    // their own drawable.
                    if (item.isConcerned == 0) {
                        holder.btnAttention.setBackgroundResource(R.drawable.addattention);
                    } else if (item.isConcerned == 1) {
                        holder.btnAttention.setBackgroundResource(R.drawable.acheck2);
                    } else {
                        holder.btnAttention.setBackgroundResource(R.drawable.a2wayfollow2);
                    }
                }
                return convertView;
            }

            class ViewHolder {
                public SimpleDraweeView ivHeader;
                public TextView tvName;
                public TextView tvNo;
                public Button btnAttention;
            }
        };
        String key = et.getText().toString();
        ListConfBuilder<FriendsList> builder = new ListConfBuilder<FriendsList>();
        configurationFriends = builder.setAdapter(adapterFriends, dataFriends).setView(lvFans, tipFans).setURL(ConstantUrl.SEARCH_SEARCHUSER).setClass(Friends.class, FriendsList.class).setTypeHTTP(2).build();
        lvFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions here also run one ahead of the adapter; position 0 is skipped.
                if (rg.getCheckedRadioButtonId() != R.id.btn_by_place && position > 0) {
                    FriendsList item = adapterFriends.getItem(position - 1);
                    // The user's own row opens ActMeMydata, and any other row opens
                    // ActMePersoninfo for that user.
                    if (ActionCommon.readPreference(mContext.get(), "USERID", "").equals(item.user_id)) {
                        UtilJump.jump2Act(mContext.get(), ActMeMydata.class, "fromFlag", "0", "username", item.name);
                    } else {
                        UtilJump.jump2Act(mContext.get(), ActMePersoninfo.class, "userid", item.user_id, "username", item.name);
                    }

                }
            }
        });
        // No refresh on init, automatic load-more, paged requests, and no toast when the result is
        // empty.
        configurationFriends.typeAutoRefresh = false;
        configurationFriends.typeAutoLoadMore = true;
        configurationFriends.typeGetAll = false;
        configurationFriends.typePage = true;
        configurationFriends.typeShowNoDataToast = false;
        configurationFriends.loadMoreParams.put("input", key);
        configurationFriends.refreshParams.put("input", key);
        actionFriends = new ListViewAction<FriendsList>(mContext.get());
        actionFriends.initList(configurationFriends);
    }


    String queryInfo;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    /**
     * Searches by keyword alone with empty type and city arguments. The reply comes back through
     * onPoiSearched, and the dialog stays up until then.
     */
    protected void doSearchPOIQuery() {
        showProgressDialog();
        query = new PoiSearch.Query(queryInfo, "", "");
        query.setPageSize(pageSize);
        query.setPageNum(curPage);
        poiSearch = new PoiSearch(mContext.get(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dissmissProgressDialog();

        // Results are used only when the code is 0 and the reply's query equals the current one. A
        // reply to a query replaced by a newer search is dropped, without appending or advancing
        // curPage.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {
                    ArrayList<PoiItem> poitItems = result.getPois();
                    lstPoi.addAll(poitItems);
                    poiAdapter.notifyDataSetChanged();

                    // For a later page the pull is ended. For the first page, the mode decides
                    // whether more can be pulled: e.g. 20 items of 20 enables pulling from the
                    // end, 7 disables it.
                    if (curPage != 0) {
                        ptrLst.onRefreshComplete();
                    } else {
                        if (poitItems.size() == pageSize)
                            ptrLst.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        else if (poitItems.size() < pageSize)
                            ptrLst.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    curPage++;
                }
            }
        } else if (rCode == 27) {
            // Code 27 shows the network-error string; every other non-zero code shows the code
            // itself with a fixed retry message.
            Toast.makeText(mContext.get().getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(mContext.get().getApplicationContext(), rCode + "未知错误，请重试", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext.get().getApplicationContext(), rCode + "未知错误，请重试", Toast.LENGTH_SHORT).show();
        }
        // A failed or stale reply to a pull for a later page also ends it, so the next pull can
        // start.
        if (ptrLst != null && ptrLst.isRefreshing())
            ptrLst.onRefreshComplete();
    }

    /**
     * No detail search is started in this class, so this callback does nothing.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

    }

    /**
     * Adapter over the caller's list, not a copy, so appends to lstPoi appear after
     * notifyDataSetChanged.
     */
    private class POIAdapter extends BaseAdapter {
        private List<PoiItem> lstPoiItem;
        protected WeakReference<Context> contextRef;

        public POIAdapter(Context context, List<PoiItem> lstData) {
            contextRef = new WeakReference(context);
            lstPoiItem = lstData;
        }

        @Override
        public int getCount() {
            return lstPoiItem.size();
        }

        @Override
        public Object getItem(int index) {
            return lstPoiItem.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                Log.d("POIAdapter", "new convertView");
                holder = new ViewHolder();
                convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_poi, parent, false);
                holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place_info);
                holder.tvDetailPlace = (TextView) convertView.findViewById(R.id.tv_place_detail);
                holder.llPlace = (LinearLayout) convertView.findViewById(R.id.ll_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                Log.d("POIAdapter", "use old convertView");
            }

            PoiItem poiItem = lstPoiItem.get(position);
            holder.tvPlace.setText(poiItem.toString());
            // Prefixes the province only when it differs from the city. E.g. province "P", city
            // "C", area "A", snippet "S" gives "PC,A,S"; with a city equal to its province, the
            // name appears once.
            String frontInfo = poiItem.getCityName();
            if (!frontInfo.equals(poiItem.getProvinceName()))
                frontInfo = poiItem.getProvinceName() + frontInfo;
            holder.tvDetailPlace.setText(frontInfo + "," + poiItem.getAdName() + "," + poiItem.getSnippet());

            return convertView;
        }

        class ViewHolder {
            public TextView tvPlace;
            public TextView tvDetailPlace;
            public LinearLayout llPlace;
        }
    }

    /**
     * Empty background work followed by a UI-thread callback; it serves only to run the next-page
     * query after a pull, and only while place mode is checked.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (rg.getCheckedRadioButtonId() == R.id.btn_by_place)
                doSearchPOIQuery();
        }
    }

    /**
     * Follow-button handler for one row. It updates the row's state before the request is sent,
     * and reports the result through the IFOnNetworkListener callbacks.
     */
    private class OCL implements View.OnClickListener, IFOnNetworkListener {
        /**
         * Request codes passed to getData and echoed back in the replies. They are also the value
         * carried by the posted FollowingEvent.
         */
        final int NET_ADDCONCERNEDPERSON = 0;
        final int NET_CANCELCONCERNEDPERSON = 1;
        int position;

        public OCL(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_attention) {
                RequestParams params = new RequestParams();
                params.put("uid", dataFriends.get(position).user_id);
                // States 0 and 3 send a follow request and move to 1 and 2 respectively. Any other
                // state sends an unfollow request: 1 becomes 0, and anything else becomes 3.
                if (dataFriends.get(position).isConcerned == 0 || dataFriends.get(position).isConcerned == 3) {

                    IFNetworkGeneralAction.getData(mContext.get(), this, ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class, NET_ADDCONCERNEDPERSON);
                    if (dataFriends.get(position).isConcerned == 0)
                        dataFriends.get(position).isConcerned = 1;
                    else
                        dataFriends.get(position).isConcerned = 2;
                    adapterFriends.notifyDataSetChanged();
                } else {
                    IFNetworkGeneralAction.getData(mContext.get(), this, ConstantUrl.COMMON_CANCELFOLLOWER, params, SimpleModel.class, NET_CANCELCONCERNEDPERSON);
                    if (dataFriends.get(position).isConcerned == 1)
                        dataFriends.get(position).isConcerned = 0;
                    else
                        dataFriends.get(position).isConcerned = 3;
                    adapterFriends.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onSuccessReply(Object object, int queryCode) {
            switch (queryCode) {
                case NET_ADDCONCERNEDPERSON:
                    // Posts the request code so other screens subscribed on the default EventBus
                    // can react to the change.
                    EventBus.getDefault().post(new FollowingEvent(NET_ADDCONCERNEDPERSON));
                    break;
                case NET_CANCELCONCERNEDPERSON:
                    EventBus.getDefault().post(new FollowingEvent(NET_CANCELCONCERNEDPERSON));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailureReply(String string, int queryCode) {
            // Only shows the error message; the state set in onClick stays as it is.
            IFNetworkErrorHinter.hintError(mContext.get().getApplicationContext(), string);
        }

    }
}
