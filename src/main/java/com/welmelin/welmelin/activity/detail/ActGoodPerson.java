/*
 * Lists the users who liked a post, whose id arrives in the "id" extra, and pages them from the
 * server through a ListAction set up in getgoodlist. Each row shows a name, a formatted time, an
 * avatar and a follow button whose image follows the row's isConcerned value; the button is hidden
 * on the row for the stored USERID. Tapping the button sends a follow or unfollow request through
 * OCL, changes isConcerned right away and reverts it if the request fails; a success posts a
 * FollowingEvent on the EventBus. Tapping a row opens ActMeMydata for the stored USERID and
 * ActMePersoninfo for anyone else.
 */
package com.welmelin.welmelin.activity.detail;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.AttentionModel;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.GoodUser;
import com.welmelin.welmelin.model.GoodUserList;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ActGoodPerson extends ActBase {

    /**
     * Drives loading and paging for dataGood; it is set up in getgoodlist.
     */
    private ListAction<GoodUser> actionGood;
    private IFListAdapter<GoodUser> adapterGood;

    /**
     * Query codes passed to the network call, so the replies can tell a cancel-follow request from
     * an add-follow request.
     */
    private final int NET_CANCELCONCERNEDPERSON = 1;
    private final int NET_ADDCONCERNEDPERSON = 2;

    private ListConfiguration<GoodUser> configurationGood;
    /**
     * Backing list that the adapter and the list configuration share, so OCL's changes to an item
     * show up after notifyDataSetChanged.
     */
    private ArrayList<GoodUser> dataGood;
    private ImageView ibtnBack;
    private String id;
    private MU_XListView lvGoodlist;
    private RelativeLayout mTopView;
    private MU_TipView tipGoodlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_goodperson);

        mTopView = (RelativeLayout) this.findViewById(R.id.top);
        ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
        lvGoodlist = (MU_XListView) findViewById(R.id.lv_goodlist);
        tipGoodlist = (MU_TipView) findViewById(R.id.tip_goodlist);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.photo_likers_title));
        lvGoodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 0 is not a data row, so the data index is position - 1; for
                // example, position 3 opens dataGood[2].
                if (position > 0) {
                    // With no USERID stored, the empty-string default only matches an empty
                    // user_id.
                    if (ActionCommon.readPreference(ActGoodPerson.this, "USERID", "").equals(dataGood.get(position - 1).user_id)) {
                        UtilJump.jump2Act(ActGoodPerson.this, ActMeMydata.class, "userid", dataGood.get(position - 1).user_id, "userlogo",
                                dataGood.get(position - 1).user_logo, "username", dataGood.get(position - 1).user_name);
                    } else {
                        UtilJump.jump2Act(ActGoodPerson.this, ActMePersoninfo.class, "userid", dataGood.get(position - 1).user_id, "userlogo",
                                dataGood.get(position - 1).user_logo, "username", dataGood.get(position - 1).user_name);
                    }
                }
            }
        });
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap on the top bar scrolls the list back to the top.
        mTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lvGoodlist.setSelection(0);
            }
        });
        this.id = getIntent().getStringExtra("id");
        // Loading starts only after id is read, because getgoodlist copies it into the request
        // parameters.
        getgoodlist();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        ibtnBack.setOnClickListener(null);
        ibtnBack = null;
        mTopView.setOnClickListener(null);
        mTopView = null;
        lvGoodlist.setOnItemClickListener(null);
        lvGoodlist = null;

    }

    /**
     * Rebuilds the list from scratch: it makes a new empty data list and adapter, binds them to
     * the list view and tip view, and starts the ListAction. The configuration auto-refreshes,
     * pages results, and sends postId with both refresh and load-more requests.
     */
    public void getgoodlist() {
        dataGood = new ArrayList<GoodUser>();

        adapterGood = new IFListAdapter<GoodUser>(dataGood, this) {
            class ViewHolder {
                public Button btnAttention;
                public SimpleDraweeView ivHeader;
                public SimpleDraweeView ivLine;
                public TextView tvName;
                public TextView tvNo;

            }

            @Override
            public View getView(int position, View cv, ViewGroup parent) {
                // Starts loading the next page when a row within the last 8 is drawn, unless a
                // load is already running or the server reported no more data; with 20 items,
                // drawing position 12 triggers it.
                if (position >= getCount() - 8 && !lvGoodlist.isPullLoading() && !lvGoodlist.inNoMoreState()) {
                    lvGoodlist.startLoadMore();
                }
                ViewHolder holder = null;
                // Recycled row views reuse their ViewHolder from the tag, so findViewById runs
                // only once per inflated view.
                if (cv == null) {
                    holder = new ViewHolder();
                    cv = (LayoutInflater.from(c.get())).inflate(R.layout.item_me_listfriend, parent, false);
                    holder.ivHeader = (SimpleDraweeView) cv.findViewById(R.id.iv_header);
                    holder.ivLine = (SimpleDraweeView) cv.findViewById(R.id.iv_line);
                    holder.tvName = (TextView) cv.findViewById(R.id.tv_name);
                    holder.tvNo = (TextView) cv.findViewById(R.id.tv_no);
                    holder.btnAttention = (Button) cv.findViewById(R.id.btn_attention);
                    cv.setTag(holder);
                } else {
                    holder = (ViewHolder) cv.getTag();
                }

                holder.tvName.setText(getItem(position).user_name);
                holder.tvNo.setText(DateFormat.DateFormatByLong(getItem(position).sec, true, c.get()));
                holder.tvNo.setVisibility(View.VISIBLE);
                Log.d("GoodTime", Long.toString(getItem(position).sec));
                // The button is resized to 44x26 dp on every bind, converted to pixels for this
                // screen's density.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.btnAttention.getLayoutParams();
                rl.height = GetFocus4Edit.dp2px(ActGoodPerson.this, 26);
                rl.width = GetFocus4Edit.dp2px(ActGoodPerson.this, 44);
                holder.btnAttention.setLayoutParams(rl);
                // A null or blank logo is replaced by an empty Uri, which clears any avatar left
                // on a recycled view.
                if ((getItem(position).user_logo != null) && (!getItem(position).user_logo.trim().equals(""))) {
                    holder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
                } else {
                    holder.ivHeader.setImageURI(Uri.parse(""));

                }

                // Here the fallback is "-1", so with no stored USERID every row shows the button.
                if (getItem(position).user_id.equals(ActionCommon.readPreference(ActGoodPerson.this, "USERID", "-1"))) {
                    holder.btnAttention.setVisibility(View.GONE);
                } else {
                    holder.btnAttention.setVisibility(View.VISIBLE);
                    // A new listener is attached on each bind, capturing the position this view
                    // now shows.
                    holder.btnAttention.setOnClickListener(new OCL(position));
                }

                // Button image by isConcerned: 0 or 3 shows addattention, 1 shows acheck2, and any
                // other value shows a2wayfollow2.
                if ((getItem(position).isConcerned == 0) || (getItem(position).isConcerned == 3)) {
                    holder.btnAttention.setBackgroundResource(R.drawable.addattention);
                } else if (getItem(position).isConcerned == 1) {
                    holder.btnAttention.setBackgroundResource(R.drawable.acheck2);
                } else {
                    holder.btnAttention.setBackgroundResource(R.drawable.a2wayfollow2);
                }
                return cv;
            }

        };
        ListConfBuilder<GoodUser> builder = new ListConfBuilder<GoodUser>();
        configurationGood = builder.setAdapter(adapterGood, dataGood).setView(lvGoodlist, tipGoodlist).setURL(ConstantUrl.POST_GETGOOD)
                .setClass(GoodUserList.class, GoodUser.class).setTypeHTTP(2)
                .setOnListNetworkListener(new IFOnListNetworkListener() {

                    @Override
                    public void onDataLoadSuccess() {

                    }

                    @Override
                    public void onDataLoadFailure() {

                    }
                }).build();
        // Paged, auto-refreshing list with no toast when the result is empty.
        configurationGood.typeAutoRefresh = true;
        configurationGood.typeGetAll = false;
        configurationGood.typePage = true;
        configurationGood.typeShowNoDataToast = false;
        // Both refresh and load-more requests carry the post id from the intent under "postId".
        configurationGood.loadMoreParams.put("postId", id);
        configurationGood.refreshParams.put("postId", id);
        actionGood = new ListAction<GoodUser>(this);
        actionGood.initList(configurationGood);

    }

    /**
     * Click handler and network callback for one row's follow button; position indexes dataGood
     * directly, with no header offset.
     */
    public class OCL implements View.OnClickListener, IFOnNetworkListener {

        int position;

        public OCL(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_attention:
                RequestParams params = new RequestParams();// 设置关注用户的参数
                params.put("uid", dataGood.get(this.position).user_id);
                // For 0 or 3 an add request is sent and the state moves at once, 0 to 1 and 3 to
                // 2; for any other value a cancel request is sent, 1 to 0 and anything else to 3.
                if ((dataGood.get(this.position).isConcerned == 0) || (dataGood.get(this.position).isConcerned == 3)) {
                    // The request code lets onSuccessReply and onFailureReply tell which request
                    // answered.
                    IFNetworkGeneralAction.getData(ActGoodPerson.this, this, ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class,
                            NET_ADDCONCERNEDPERSON);
                    dataGood.get(this.position).isConcerned = dataGood.get(this.position).isConcerned == 3 ? 2 : 1;
                    // The adapter is redrawn before the server replies, so the button shows the
                    // new state at once.
                    adapterGood.notifyDataSetChanged();
                } else {
                    IFNetworkGeneralAction.getData(ActGoodPerson.this, this, ConstantUrl.COMMON_CANCELFOLLOWER, params, SimpleModel.class,
                            NET_CANCELCONCERNEDPERSON);
                    dataGood.get(this.position).isConcerned = dataGood.get(this.position).isConcerned == 1 ? 0 : 3;
                    adapterGood.notifyDataSetChanged();

                }

                break;

            default:
                break;
            }

        }

        @Override
        public void onSuccessReply(Object result, int queryCode) {
            // FollowingEvent carries 0 after a follow succeeds and 1 after an unfollow succeeds;
            // the row state already changed in onClick.
            switch (queryCode) {
            case NET_ADDCONCERNEDPERSON:
                EventBus.getDefault().post(new FollowingEvent(0));
                break;
            case NET_CANCELCONCERNEDPERSON:
                EventBus.getDefault().post(new FollowingEvent(1));
                break;
            default:
                break;
            }
        }

        @Override
        public void onFailureReply(String errorMessage, int queryCode) {
            // On failure, the error message is shown as a hint and the row's state set in onClick
            // is turned back.
            IFNetworkErrorHinter.hintError(getApplicationContext(), errorMessage);
            switch (queryCode) {
            case NET_ADDCONCERNEDPERSON:
                // Undoes the add step: 2 goes back to 3 and anything else to 0, which matches the
                // 3 to 2 and 0 to 1 step in onClick.
                dataGood.get(this.position).isConcerned = dataGood.get(this.position).isConcerned == 2 ? 3 : 0;
                adapterGood.notifyDataSetChanged();
                break;
            case NET_CANCELCONCERNEDPERSON:
                // Undoes the cancel step: 3 goes back to 2 and anything else to 1.
                dataGood.get(this.position).isConcerned = dataGood.get(this.position).isConcerned == 3 ? 2 : 1;
                adapterGood.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

    }

}
