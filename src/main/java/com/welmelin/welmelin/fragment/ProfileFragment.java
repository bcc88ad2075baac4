/*
 * Shows one user's profile as a pull-to-refresh list: the first row is a header with counts,
 * location, signature and follow or edit controls, and each later row holds three images from
 * either the user's posts or their collected posts. onCreateView reads the user from the
 * arguments, builds the adapter over lists it shares with the fragment, and sends the profile-info
 * and first-posts requests. Replies come back to onSuccessReply tagged with the NET_ query codes;
 * each branch replaces, prepends or appends list contents, then the list is redrawn. The flag
 * field picks the tab, and the header radio buttons, refreshData, loadMoreData and the adapter all
 * read it. EventBus events for follows, post deletions and profile edits patch the shared state in
 * place, and the subscription lasts from onCreateView to onDestroyView.
 */
package com.welmelin.welmelin.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeEditdata;
import com.welmelin.welmelin.activity.me.ActMeMine;
import com.welmelin.welmelin.activity.me.ActMeMyhome;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.Getcollect;
import com.welmelin.welmelin.model.GetcollectList;
import com.welmelin.welmelin.model.Mypost;
import com.welmelin.welmelin.model.MypostList;
import com.welmelin.welmelin.model.Personinfo;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.ProfileUpdateEvent;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own network listener: each request sent with this as callback returns to
 * onSuccessReply or onFailureReply, and the two are told apart only by the query code sent with
 * the request.
 */
public class ProfileFragment extends Fragment implements IFOnNetworkListener {

    private View mMainView;
    private MU_XListView mMainListView;
    private MU_TipView mTipView;
    private TextView mTextViewName;

    private SimpleDraweeView mSettingBtn;
    private SimpleDraweeView mBackBtn;
    private RelativeLayout mTitleView;

    /**
     * Profile record shown in the header. The same object is handed to the adapter as dataI, so
     * setting fields here or through adapterPost.dataI changes one shared record. Its getData()
     * stays null until the NET_MYINFO reply arrives.
     */
    private Personinfo data = null;
    private DataAdapter adapterPost;

    /**
     * Backing lists for the posts and collections tabs. The adapter keeps these same list objects
     * as dataP and dataC, so the fragment's reply handlers and the adapter's fill the very lists
     * the grid reads. Pull-down results are inserted at index 0, and load-more results are
     * appended at the end.
     */
    private ArrayList<MypostList> dataPost;
    private ArrayList<GetcollectList> dataCollect;

    /**
     * These start as the argument values, with null turned into empty. They are overwritten from
     * the NET_MYINFO reply and from ProfileUpdateEvent, and they supply the uid and name sent with
     * the requests.
     */
    private String userName = "";
    private String userId = "";
    private String userLogo = "";

    /**
     * Query codes 1 to 7 tag each request so the shared reply handler can tell replies apart.
     * REFRESH replaces a list, PRE prepends to it and MORE appends to it, each kept separately for
     * posts (HOME) and collections (COLLECT).
     */
    private static final int NET_MYINFO = 1;
    private static final int NET_HOME_REFRESH = NET_MYINFO + 1;
    private static final int NET_HOME_MORE = NET_HOME_REFRESH + 1;
    private static final int NET_HOME_PRE = NET_HOME_MORE + 1;
    private static final int NET_COLLECT_REFRESH = NET_HOME_PRE + 1;
    private static final int NET_COLLECT_PRE = NET_COLLECT_REFRESH + 1;
    private static final int NET_COLLECT_MORE = NET_COLLECT_PRE + 1;

    /**
     * Reset to false whenever a full refresh reply replaces a list.
     */
    private boolean isTopped = false;
    /**
     * Refresh stamps in whole seconds since the epoch. The ToBe value is stamped when a pull-down
     * pre request is sent and is copied into the committed value when a refresh or pre reply
     * arrives. The committed value is what goes out as refreshTime, and the ToBe value is the
     * cutoff used when merging duplicates.
     */
    private long myPostRefreshTimeToBe = new Date().getTime() / 1000;
    private long myPostRefreshTime = myPostRefreshTimeToBe;
    private long myCollectRefreshTimeToBe = new Date().getTime() / 1000;
    private long myCollectRefreshTime = myCollectRefreshTimeToBe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is not attached to the container here, because the fragment framework adds the
        // returned root view itself.
        mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile, container, false);

        mTipView = (MU_TipView) mMainView.findViewById(R.id.tip_profile);
        mMainListView = (MU_XListView) mMainView.findViewById(R.id.lv_profile);
        mMainListView.setEmptyView(mTipView);

        mTextViewName = (TextView) mMainView.findViewById(R.id.tv_name);
        mSettingBtn = (SimpleDraweeView) mMainView.findViewById(R.id.iv_setting);
        mBackBtn = (SimpleDraweeView) mMainView.findViewById(R.id.ibtn_back);
        mTitleView = (RelativeLayout) mMainView.findViewById(R.id.title);
        mMainListView.setPullLoadEnable(false);
        // Tapping the title bar scrolls the list back to the header row.
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainListView.setSelection(0);
            }
        });

        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 个人设置按钮
                UtilJump.jump2Act(getActivity(), ActMeMyhome.class);
            }
        });

        // Both buttons are only ever made visible here, and only when the caller's arguments ask
        // for it; otherwise they keep the visibility the layout gives them.
        if (getArguments().getBoolean("showSettingBtn")) {
            mSettingBtn.setVisibility(View.VISIBLE);
        }

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        if (getArguments().getBoolean("showBackBtn")) {
            mBackBtn.setVisibility(View.VISIBLE);
        }

        // 获取用户基本信息
        userId = getArguments().getString("userId");
        // Missing argument strings become empty, so later equals calls and request params never
        // see null.
        if (userId == null) {
            userId = "";
        }

        userName = getArguments().getString("userName");
        if (userName == null) {
            userName = "";
        }

        userLogo = getArguments().getString("userLogo");
        if (userLogo == null) {
            userLogo = "";
        }

        // Placeholder record built from the arguments so the header has a name, logo and id before
        // the server replies. An isConcerned of 0 makes the follow button start on its to-follow
        // branch.
        data = new Personinfo();
        data.setUserLogo(userLogo);
        data.setUserName(userName);
        data.setUserId(userId);
        data.setIsConcerned(0);

        dataPost = new ArrayList<MypostList>();
        dataCollect = new ArrayList<GetcollectList>();

        // The adapter gets the record and both lists themselves, not copies, so every later change
        // to them shows on the next notifyDataSetChanged.
        adapterPost = new DataAdapter(data, dataPost, dataCollect, getActivity());
        mMainListView.setAdapter(adapterPost);
        // Pull-down goes to refreshData and pull-up to loadMoreData. Both act on the tab that flag
        // currently selects.
        mMainListView.setXListViewListener(new MU_XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mMainListView.setPullLoadEnable(true);
        mMainListView.setPullRefreshEnable(true);

        // Two requests go out at once: the profile info (NET_MYINFO) and the first page of posts
        // (NET_HOME_REFRESH, with pageType refresh and sec and inc of 0). Each reply updates
        // different state, so their order does not matter.
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("userName", userName);
        IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.COMMON_GETUSERINFOBYUSERID, params, Personinfo.class, NET_MYINFO);

        params = new RequestParams();
        params.put("type", "1");
        params.put("pageSize", pageSize);
        params.put("pageType", "refresh");
        params.put("sec", "0");
        params.put("inc", "0");
        params.put("uid", userId);
        IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, params, Mypost.class, NET_HOME_REFRESH);


        // 注册EventBus的订阅者
        EventBus.getDefault().register(this);

        return mMainView;
    }

    // 事件callback
    public void onEvent(FollowingEvent event) {
        // Only the logged-in user's own profile tracks their follows, so the following count
        // changes only when this profile's userId matches the stored USERID. Type 1 subtracts one
        // and type 0 adds one. For example, "5" with type 1 becomes 4; "0" with type 1 would give
        // -1 and is clamped to 0.
        String loginUserId = ActionCommon.readPreference(getActivity(), "USERID", "");
        if (loginUserId.equals(userId)) {
            Integer followingCount = Integer.decode(data.getConcerned());
            if (event.type == 1) {
                followingCount--;
            } else if (event.type == 0) {
                followingCount++;
            }
            // 避免出现负数
            if (followingCount < 0) {
                followingCount = 0;
            }
            data.setConcerned(String.valueOf(followingCount));
            adapterPost.notifyDataSetChanged();
        }
    }

    public void onEvent(PostDeleteEvent event) {
        // Each list is searched for the first item with the deleted id, and only that item is
        // removed. Breaking right after the removal also stops the loop from walking indexes that
        // the removal has just shifted.
        String deleteId = event.postId;
        // 删除我发的帖子之后，如果我收藏了，删除我的收藏
        for (int i = 0; i < dataPost.size(); ++i) {
            if (dataPost.get(i).id.equals(deleteId)) {
                dataPost.remove(i);
                adapterPost.notifyDataSetChanged();
                break;
            }
        }

        // 如果收藏列表中有这个，也去掉
        for (int i = 0; i < dataCollect.size(); ++i) {
            // Collection entries carry the post's id in post_id rather than id; entries whose
            // post_id is null are passed over.
            if (dataCollect.get(i).post_id != null && dataCollect.get(i).post_id.equals(deleteId)) {
                dataCollect.remove(i);
                adapterPost.notifyDataSetChanged();
                break;
            }
        }

    }

    public void onEvent(ProfileUpdateEvent event) {
        String pickedUserId = event.userId;
        String pickedUserName = event.userName;
        String pickedUserLogo = event.userLogo;

        // Applies only when the edit is for the user this fragment shows. adapterPost.dataI is the
        // same object as data, so these setters update the fragment's record too, and the next
        // header bind picks up the new location and signature.
        if (data.getUserId().equals(pickedUserId)) {
            userId = pickedUserId;
            userName = pickedUserName;
            userLogo = pickedUserLogo;
            mTextViewName.setText(pickedUserName);
            adapterPost.dataI.setUserId(pickedUserId);
            adapterPost.dataI.setUserName(pickedUserName);
            adapterPost.dataI.setUserLogo(pickedUserLogo);
            adapterPost.dataI.setUserLocation(event.userLocation);
            adapterPost.dataI.setUserSignature(event.userSignature);
            adapterPost.notifyDataSetChanged();
        }

    }

    /**
     * Views of the header row, cached on the row through setTag so that rebinding a recycled
     * header skips the findViewById lookups.
     */
    class ViewHolder {
        public SimpleDraweeView ivHeader;
        public TextView tvPostNumber;
        public TextView tvFollowingNumber;
        public TextView tvFollowersNumber;

        public TextView tvLocation;
        public TextView tvSignature;
        public TextView tvLikeNumber;

        public Button btnEdit;
        public LinearLayout btnFollow;
        public SimpleDraweeView followImage;
        public TextView followText;

        public RadioButton rbPost;
        public RadioButton rbCollection;
        public Button btnLoc;

        public RelativeLayout rlFollowing;
        public RelativeLayout rlFollower;
    }

    /**
     * The three image cells of one grid row, cached on the row in the same way.
     */
    class GridRowHolder {
        public SimpleDraweeView ivPic1;
        public SimpleDraweeView ivPic2;
        public SimpleDraweeView ivPic3;
    }

    /**
     * Selected tab: 1 for the user's posts, 2 for collections. The header radio buttons set it,
     * and getCount, getView, jumpToDetail, refreshData and loadMoreData read it, so changing it
     * switches which list the whole adapter draws.
     */
    private int flag = 1;

    /**
     * Pull-down handler. It re-fetches the profile info each time. Then, for the selected tab, it
     * either reloads the first page when the list is empty or sends a pre request anchored on the
     * current first and last loaded items.
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("userName", userName);
        IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.COMMON_GETUSERINFOBYUSERID, params, Personinfo.class, NET_MYINFO);

        RequestParams paramsMore = new RequestParams();
        paramsMore.put("type", 1);
        paramsMore.put("pageSize", pageSize);

        paramsMore.put("uid", userId);

        // 下拉刷新
        if ((flag == 1 && (dataPost == null || dataPost.size() == 0))) {
            paramsMore.put("pageType", "refresh");
            IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, paramsMore, Mypost.class, NET_HOME_REFRESH);
        }
        // 首页收藏列表
        else if (flag == 2 && (dataCollect == null || dataCollect.size() == 0)) {
            paramsMore.put("pageType", "refresh");
            IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetMyFavoriteForGridView, paramsMore, Getcollect.class, NET_COLLECT_REFRESH);
        }
        // 已有数据时，拉取比第一条更新的内容
        else {
            paramsMore.put("pageType", "pre");
            if (flag == 1) {
                paramsMore.put("sec", dataPost.get(0).getSec());
                paramsMore.put("inc", dataPost.get(0).getInc());
                paramsMore.put("id", dataPost.get(0).getId());

                // refreshTime carries the committed stamp. The ToBe stamp is taken just before
                // sending, so the reply handler can commit it and use it as the merge cutoff.
                paramsMore.put("refreshTime", myPostRefreshTime);
                // The last anchor is the last loaded item, but never beyond index pageSize - 1.
                // For example, with 45 posts and pageSize 30 it is index 29, and with 10 posts it
                // is index 9.
                int lastIndex = dataPost.size() - 1;
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                if (lastIndex > pageSize - 1) {
                    lastIndex = pageSize - 1;
                }
                paramsMore.put("lastSec", dataPost.get(lastIndex).getSec());
                paramsMore.put("lastInc", dataPost.get(lastIndex).getInc());
                paramsMore.put("lastId", dataPost.get(lastIndex).getId());
                myPostRefreshTimeToBe = new Date().getTime() / 1000;
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, paramsMore, Mypost.class, NET_HOME_PRE);
            } else if (flag == 2) {
                paramsMore.put("sec", dataCollect.get(0).getSec());
                paramsMore.put("inc", dataCollect.get(0).getInc());
                paramsMore.put("id", dataCollect.get(0).getId());

                // Same first-page clamp as for posts. For example, 12 collected items anchor on
                // index 11.
                int lastIndex = dataCollect.size() - 1;
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                if (lastIndex > pageSize - 1) {
                    lastIndex = pageSize - 1;
                }
                paramsMore.put("lastSec", dataCollect.get(lastIndex).getSec());
                paramsMore.put("lastInc", dataCollect.get(lastIndex).getInc());
                paramsMore.put("lastId", dataCollect.get(lastIndex).getId());

                paramsMore.put("refreshTime", myCollectRefreshTime);
                myCollectRefreshTimeToBe = new Date().getTime() / 1000;
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetMyFavoriteForGridView, paramsMore, Getcollect.class, NET_COLLECT_PRE);
            }
        }
    }

    /**
     * Page size sent with every list request. A reply holding at least this many items is taken to
     * mean more pages may exist.
     */
    private int pageSize = 30;

    /**
     * Pull-up handler. For the selected tab it asks for the page after the last loaded item, using
     * pageType more. With nothing loaded yet it falls back to a full refresh of that tab.
     */
    private void loadMoreData() {
        RequestParams paramsMore = new RequestParams();
        paramsMore.put("type", 1);
        paramsMore.put("pageSize", pageSize);

        paramsMore.put("uid", userId);

        if (flag == 1) {
            if (dataPost != null && dataPost.size() > 0) {
                // The last item's sec, inc and id mark where the next page should start.
                paramsMore.put("sec", dataPost.get(dataPost.size() - 1).getSec());
                paramsMore.put("inc", dataPost.get(dataPost.size() - 1).getInc());
                paramsMore.put("pageType", "more");
                paramsMore.put("id", dataPost.get(dataPost.size() - 1).getId());

                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, paramsMore, Mypost.class, NET_HOME_MORE);
            } else {
                paramsMore.put("pageType", "refresh");
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, paramsMore, Mypost.class, NET_HOME_REFRESH);
            }
        } else if (flag == 2) {
            if (dataCollect != null && dataCollect.size() > 0) {
                paramsMore.put("sec", dataCollect.get(dataCollect.size() - 1).getSec());
                paramsMore.put("inc", dataCollect.get(dataCollect.size() - 1).getInc());
                paramsMore.put("pageType", "more");
                paramsMore.put("id", dataCollect.get(dataCollect.size() - 1).getId());
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetMyFavoriteForGridView, paramsMore, Getcollect.class, NET_COLLECT_MORE);
            } else {
                paramsMore.put("pageType", "refresh");
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetMyFavoriteForGridView, paramsMore, Getcollect.class, NET_COLLECT_REFRESH);
            }
        }
    }

    /**
     * Flattens the selected tab into rows. Position 0 is the profile header, and each later
     * position p is a grid row showing items (p - 1) * 3 through (p - 1) * 3 + 2 of dataP or
     * dataC.
     */
    class DataAdapter extends BaseAdapter {
        /**
         * Two view types let ListView recycle header views only into the header position and grid
         * views only into grid positions. getItemViewType must return values from 0 to TYPE_COUNT
         * - 1.
         */
        private final int TYPE_ONE = 0;
        private final int TYPE_TWO = 1;
        private final int TYPE_COUNT = 2;

        private Personinfo dataI;
        private ArrayList<MypostList> dataP;
        private ArrayList<GetcollectList> dataC;

        /**
         * Stores the given objects themselves, so changes the fragment makes to data, dataPost and
         * dataCollect are seen here.
         */
        public DataAdapter(Personinfo dataI, ArrayList<MypostList> dataP, ArrayList<GetcollectList> dataC, Context c) {
            super();
            this.dataI = dataI;
            this.dataP = dataP;
            this.dataC = dataC;
        }

        @Override
        public int getCount() {
            // Count is one header row plus ceil(n / 3) grid rows, written as (n - 1) / 3 + 1 in
            // integer math. For example, 7 posts give 6 / 3 + 1 = 3 grid rows and a count of 4,
            // while 6 posts give 2 grid rows and a count of 3. An empty list yields 1, the header
            // alone, so the tab buttons stay on screen.
            int count = 1;
            if (flag == 1) {
                count = (dataP.size() == 0) ? 1 : (((dataP.size() - 1) / 3 + 1) + 1);
            } else if (flag == 2) {
                count = dataC.size() == 0 ? 1 : (((dataC.size() - 1) / 3 + 1) + 1);
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is the header; every other position is a grid row.
            return (position == 0) ? TYPE_ONE : TYPE_TWO;
        }

        public MypostList getItem(int position) {
            return dataP.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 滚动到最底部
            if (position >= (getCount() - 3)) {
                if (!mMainListView.isPullLoading()) {
                    if (!mMainListView.inNoMoreState()) {
                        mMainListView.startLoadMore();
                    }
                }
            }

            ViewHolder vh = null;
            GridRowHolder gridHolder = null;
            final int type = getItemViewType(position);
            // A row is inflated and its holder built only when there is no recycled view. Because
            // of the view types, a recycled convertView carries the holder kind that its type
            // expects.
            if (convertView == null) {
                switch (type) {
                    case TYPE_ONE:
                        vh = new ViewHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_header, null);
                        vh.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
                        vh.tvPostNumber = (TextView) convertView.findViewById(R.id.tv_postNumber);
                        vh.tvFollowingNumber = (TextView) convertView.findViewById(R.id.tv_followingNumber);
                        vh.tvFollowersNumber = (TextView) convertView.findViewById(R.id.tv_followersNumber);
                        vh.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
                        vh.tvSignature = (TextView) convertView.findViewById(R.id.tv_signature);
                        vh.tvLikeNumber = (TextView) convertView.findViewById(R.id.tv_likeNumber);
                        vh.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                        vh.btnFollow = (LinearLayout) convertView.findViewById(R.id.btn_follow);
                        vh.followImage = (SimpleDraweeView) convertView.findViewById(R.id.followImage);
                        vh.followText = (TextView) convertView.findViewById(R.id.followText);

                        vh.rbPost = (RadioButton) convertView.findViewById(R.id.rb_post);
                        vh.rbCollection = (RadioButton) convertView.findViewById(R.id.rb_collection);
                        vh.btnLoc = (Button) convertView.findViewById(R.id.btn_loc);
                        vh.rlFollowing = (RelativeLayout) convertView.findViewById(R.id.rl_following);
                        vh.rlFollower = (RelativeLayout) convertView.findViewById(R.id.rl_follower);
                        convertView.setTag(vh);
                        break;
                    case TYPE_TWO:
                        gridHolder = new GridRowHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_grid, null);
                        gridHolder.ivPic1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic1);
                        gridHolder.ivPic2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic2);
                        gridHolder.ivPic3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic3);

                        // Each cell takes a third of the screen width, made square, with 2dp gaps.
                        // If the width is 1080 px and marginPX is 6, the left cell is 354 wide
                        // with a 6 left margin, the middle cell 348 with 6 on both sides, and the
                        // right cell 354 with 6 on the right. That adds up to 1080, and all cells
                        // are 354 high with a 6 bottom margin between rows.
                        int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
                        int marginPX = GetFocus4Edit.dp2px(getActivity(), 2);
                        int picWidth = screenWidth / 3;
                        int picHeight = screenWidth / 3;



                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(picWidth - marginPX, picHeight
                                - marginPX);
                        params1.bottomMargin = marginPX;
                        params1.leftMargin = marginPX;
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(picWidth - 2 * marginPX, picHeight
                                - marginPX);
                        params2.bottomMargin = marginPX;
                        params2.leftMargin = marginPX;
                        params2.rightMargin = marginPX;
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(picWidth - marginPX, picHeight
                                - marginPX);
                        params3.bottomMargin = marginPX;
                        params3.rightMargin = marginPX;

                        gridHolder.ivPic1.setLayoutParams(params1);
                        gridHolder.ivPic2.setLayoutParams(params2);
                        gridHolder.ivPic3.setLayoutParams(params3);

                        convertView.setTag(gridHolder);
                        break;
                }

            } else {
                switch (type) {
                    case TYPE_ONE:
                        vh = (ViewHolder) convertView.getTag();
                        break;
                    case TYPE_TWO:
                        gridHolder = (GridRowHolder) convertView.getTag();
                        break;
                }
            }

            // This binding step runs on every getView, for new and recycled rows alike, so the
            // listeners are set again each time and capture the current position and data.
            switch (type) {
                case TYPE_ONE:
                    // A fresh OCHL is made on each bind. It handles both radio buttons and the map
                    // button, and it is also the network listener for the first-load requests it
                    // sends.
                    vh.rbPost.setOnCheckedChangeListener(new OCHL());
                    vh.rbCollection.setOnCheckedChangeListener(new OCHL());
                    vh.btnLoc.setOnClickListener(new OCHL());

                    // getData() is non-null only after the NET_MYINFO reply, so the counts read 0
                    // until the server answers.
                    if (dataI != null && dataI.getData() != null) {
                        vh.tvPostNumber.setText(dataI.getPost());
                        vh.tvFollowingNumber.setText(dataI.getConcerned());
                        vh.tvFollowersNumber.setText(dataI.getFans());
                    } else {
                        vh.tvPostNumber.setText("0");
                        vh.tvFollowersNumber.setText("0");
                        vh.tvFollowingNumber.setText("0");
                    }

                    // Location and signature are shown only when the loaded info has a non-empty
                    // value; otherwise they are set to GONE so they take no space.
                    if (dataI != null && dataI.getData() != null && dataI.getUserLocation() != null && !dataI.getUserLocation().equals("")) {
                        vh.tvLocation.setVisibility(View.VISIBLE);
                        vh.tvLocation.setText(dataI.getUserLocation());
                    } else {
                        vh.tvLocation.setVisibility(View.GONE);
                    }

                    if (dataI != null && dataI.getData() != null && dataI.getUserSignature() != null && !dataI.getUserSignature().equals("")) {
                        vh.tvSignature.setVisibility(View.VISIBLE);
                        vh.tvSignature.setText(dataI.getUserSignature());
                    } else {
                        vh.tvSignature.setVisibility(View.GONE);
                    }

                    // Zero likes hides the line, exactly one uses the singular one_like string,
                    // and more than one formats the count into likes_in_profile. For example, 12
                    // likes puts 12 into that string.
                    if (dataI != null && dataI.getData() != null && dataI.getLikesNum() != 0) {
                        vh.tvLikeNumber.setVisibility(View.VISIBLE);
                        if (dataI.getLikesNum() > 1) {
                            vh.tvLikeNumber.setText(String.format(getString(R.string.likes_in_profile), dataI.getLikesNum()));
                        } else {
                            vh.tvLikeNumber.setText(getString(R.string.one_like));
                        }
                    } else {
                        vh.tvLikeNumber.setVisibility(View.GONE);
                        vh.tvLikeNumber.setText(String.format(getString(R.string.likes_in_profile), 0));
                    }

                    if (dataI != null && dataI.getData() != null) {
                        // The logo is loaded only when it is non-null and non-empty; otherwise the
                        // header image is left as it is.
                        if (!getIsNullAddress(dataI.getUserLogo()).equals("")) {
                            vh.ivHeader.setImageURI(Uri.parse(dataI.getUserLogo()));
                        }
                    }

                    // Another user's profile gets the follow button. The logged-in user's own
                    // profile, whose id matches the stored USERID, gets the edit button instead.
                    if (!dataI.getUserId().equals(ActionCommon.readPreference(getActivity(), "USERID", ""))) {
                        vh.btnEdit.setVisibility(View.GONE);
                        vh.btnFollow.setVisibility(View.VISIBLE);
                        vh.btnFollow.setBackgroundResource(R.drawable.editprofile);
                        vh.followText.setTextColor(0xE5666666);
                        // isConcerned picks the button look. 1 shows the check icon with
                        // following_text, 2 shows the way2 icon with following_each_other_text,
                        // and any other value, such as 0 or 3 here, gets the filled to-follow
                        // style.
                        if (dataI.getIsConcerned() == 1) {
                            // The drawee view loads a local drawable through a res-scheme URI
                            // whose path is the resource id.
                            vh.followImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.check)).build());
                            vh.followText.setText(R.string.following_text);
                        } else if (dataI.getIsConcerned() == 2) {
                            vh.followImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.way2)).build());
                            vh.followText.setText(R.string.following_each_other_text);
                        } else {
                            vh.btnFollow.setBackgroundResource(R.drawable.add_follow_background);
                            vh.followImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.add_follow)).build());
                            vh.followText.setTextColor(0xFFFFFFFF);
                            vh.followText.setText(R.string.to_follow_text);
                        }
                        vh.btnFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles the relation without waiting for the server: the cancel
                                // or add request is sent, isConcerned is switched locally at once,
                                // and the header is redrawn. Only a successful reply posts
                                // FollowingEvent, type 1 after cancel and 0 after add. onEvent
                                // then adjusts the following count, but only on the logged-in
                                // user's own profile.
                                if (data != null) {
                                    RequestParams paramsMore = new RequestParams();
                                    paramsMore.put("uid", data.getUserId());
                                    // Values 1 and 2 lead to cancel, and 0 and 3 lead to add.
                                    // Cancel turns 1 into 0 and 2 into 3; add turns 0 into 1 and
                                    // anything else into 2. So the pairs 1/0 and 2/3 flip back and
                                    // forth on repeated taps.
                                    if (data.getIsConcerned() != 0 && data.getIsConcerned() != 3) {
                                        IFNetworkGeneralAction.getData(getContext(), new IFOnNetworkListener() {
                                            @Override
                                            public void onSuccessReply(Object object, int queryCode) {
                                                EventBus.getDefault().post(new FollowingEvent(1));
                                            }

                                            @Override
                                            public void onFailureReply(String string, int queryCode) {

                                            }
                                        }, ConstantUrl.COMMON_CANCELFOLLOWER, paramsMore, SimpleModel.class, 1);
                                        if (data.getIsConcerned() == 1) {
                                            data.setIsConcerned(0);
                                        } else {
                                            data.setIsConcerned(3);
                                        }
                                        notifyDataSetChanged();
                                    } else {
                                        IFNetworkGeneralAction.getData(getContext(), new IFOnNetworkListener() {

                                            @Override
                                            public void onSuccessReply(Object object, int queryCode) {
                                                EventBus.getDefault().post(new FollowingEvent(0));
                                            }

                                            @Override
                                            public void onFailureReply(String string, int queryCode) {

                                            }

                                        }, ConstantUrl.COMMON_ADDFOLLOWER, paramsMore, SimpleModel.class, 0);
                                        if (data.getIsConcerned() == 0) {
                                            data.setIsConcerned(1);
                                        } else {
                                            data.setIsConcerned(2);
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        vh.btnEdit.setVisibility(View.VISIBLE);
                        vh.btnFollow.setVisibility(View.GONE);

                        vh.btnEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ActMeEditdata.class);
                                startActivity(intent);
                            }
                        });
                    }

                    // Opens the following list only when the loaded info shows a count other than
                    // "0" and a userId is known. Style "0" is used for the logged-in user's own
                    // list and "2" for another user's.
                    vh.rlFollowing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataI != null && dataI.getData() != null && !dataI.getConcerned().equals("0")) {
                                Intent intent = new Intent(getActivity(), ActMeMine.class);
                                if (!userId.isEmpty()) {
                                    if (userId.equals(ActionCommon.readPreference(getActivity(), "USERID", ""))) {
                                        intent.putExtra("style", "0");
                                        intent.putExtra("name", userName);
                                        intent.putExtra("id", userId);
                                    } else {
                                        intent.putExtra("style", "2");
                                        intent.putExtra("name", userName);
                                        intent.putExtra("id", userId);
                                    }
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    // Same rule for followers, with style "4" for the user's own list and "3" for
                    // another user's.
                    vh.rlFollower.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataI != null && dataI.getData() != null && !dataI.getFans().equals("0")) {
                                Intent intent = new Intent(getActivity(), ActMeMine.class);

                                if (!userId.isEmpty()) {
                                    if (userId.equals(ActionCommon.readPreference(getActivity(), "USERID", ""))) {
                                        intent.putExtra("style", "4");
                                        intent.putExtra("name", userName);
                                        intent.putExtra("id", userId);
                                    } else {
                                        intent.putExtra("style", "3");
                                        intent.putExtra("name", userName);
                                        intent.putExtra("id", userId);
                                    }
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    break;
                case TYPE_TWO:

                    // Cell k of row p shows item (p - 1) * 3 + k, or turns INVISIBLE, keeping its
                    // space, when the list is shorter. For example, with 7 items, row 3 shows item
                    // 6 and hides the other two cells.
                    if (flag == 2) {
                        if (dataC.size() > 0) {
                            if (dataC.size() > (position - 1) * 3) {
                                gridHolder.ivPic1.setVisibility(View.VISIBLE);
                                gridHolder.ivPic1.setImageURI(Uri.parse(dataC.get((position - 1) * 3).pic_url));
                            } else {
                                gridHolder.ivPic1.setVisibility(View.INVISIBLE);
                            }
                            if (dataC.size() > (position - 1) * 3 + 1) {
                                gridHolder.ivPic2.setVisibility(View.VISIBLE);
                                gridHolder.ivPic2.setImageURI(Uri.parse(dataC.get((position - 1) * 3 + 1).pic_url));
                            } else {
                                gridHolder.ivPic2.setVisibility(View.INVISIBLE);
                            }
                            if (dataC.size() > (position - 1) * 3 + 2) {
                                gridHolder.ivPic3.setVisibility(View.VISIBLE);
                                gridHolder.ivPic3.setImageURI(Uri.parse(dataC.get((position - 1) * 3 + 2).pic_url));
                            } else {
                                gridHolder.ivPic3.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // Posts show the first entry of each post's pic_list, while collection
                        // entries carry a single pic_url.
                        if (dataP.size() > (position - 1) * 3) {
                            gridHolder.ivPic1.setVisibility(View.VISIBLE);
                            gridHolder.ivPic1.setImageURI(Uri.parse(dataP.get((position - 1) * 3 + 0).pic_list.get(0).pic_url));
                        } else {
                            gridHolder.ivPic1.setVisibility(View.INVISIBLE);
                        }
                        if (dataP.size() > (position - 1) * 3 + 1) {
                            gridHolder.ivPic2.setVisibility(View.VISIBLE);
                            gridHolder.ivPic2.setImageURI(Uri.parse(dataP.get((position - 1) * 3 + 1).pic_list.get(0).pic_url));
                        } else {
                            gridHolder.ivPic2.setVisibility(View.INVISIBLE);
                        }
                        if (dataP.size() > (position - 1) * 3 + 2) {
                            gridHolder.ivPic3.setVisibility(View.VISIBLE);
                            gridHolder.ivPic3.setImageURI(Uri.parse(dataP.get((position - 1) * 3 + 2).pic_list.get(0).pic_url));
                        } else {
                            gridHolder.ivPic3.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Clicks pass the item's index in the whole list, not the row number. A hidden
                    // cell is INVISIBLE and so receives no clicks.
                    gridHolder.ivPic1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToDetail((position - 1) * 3);
                        }
                    });

                    gridHolder.ivPic2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToDetail((position - 1) * 3 + 1);
                        }
                    });

                    gridHolder.ivPic3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToDetail((position - 1) * 3 + 2);
                        }
                    });
                    break;
            }

            return convertView;
        }

        /**
         * Hands the detail screen the ids of every loaded item in the current tab, plus the tapped
         * index, so it can move through them. Collections send post_id values with type 4; posts
         * send id values with type 3.
         */
        private void jumpToDetail(int position) {
            Intent i = new Intent(getActivity(), ActDetailWithFragment.class);
            ArrayList<String> ids = new ArrayList<String>();
            if (flag == 2) {
                i.putExtra("type", 4);
                for (GetcollectList n : dataC) {
                    ids.add(n.post_id);
                }
            } else {
                i.putExtra("type", 3);
                for (MypostList n : dataP) {
                    ids.add(n.id);
                }
            }
            i.putExtra("userid", userId);
            i.putExtra("ids", ids);
            i.putExtra("curIndex", position);
            startActivity(i);
        }

        /**
         * Single listener for the header: a radio check change switches tabs, a plain click opens
         * the map, and it receives the replies to the first-load requests it sends itself.
         */
        public class OCHL implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, IFOnNetworkListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; the callback for the button being unchecked
                // is ignored.
                if (isChecked) {
                    int rbId = buttonView.getId();
                    switch (rbId) {
                        case R.id.rb_post:
                            // If the tab has no data yet, pull-up is disabled and a first page is
                            // fetched. Otherwise the pull-up state is rebuilt from the cached
                            // count, as a refresh reply would set it: 30 or more items re-enable
                            // paging, and 1 to 29 items mark no more data.
                            if (dataP.size() == 0) {
                                mMainListView.setPullLoadEnable(false);
                                RequestParams params = new RequestParams();
                                params.put("type", 1);
                                params.put("uid", userId);
                                params.put("pageType", "refresh");
                                params.put("pageSize", pageSize);

                                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetPostsByUserIdForGridView, params, Mypost.class, NET_HOME_REFRESH);
                            } else {
                                if (dataP.size() >= pageSize) {
                                    mMainListView.setPullLoadEnable(true);
                                    mMainListView.resetNoMoreData();
                                } else if (dataP.size() > 0) {
                                    mMainListView.setPullLoadEnable(true);
                                    mMainListView.notifyNoMoredata();
                                } else {
                                    mMainListView.setPullLoadEnable(false);
                                }
                            }


                            // The redraw switches getCount and the grid to dataP at once, showing
                            // the cached posts or just the header.
                            flag = 1;
                            adapterPost.notifyDataSetChanged();
                            break;
                        case R.id.rb_collection:
                            flag = 2;


                            if (dataC.size() == 0) {
                                mMainListView.setPullLoadEnable(false);
                                RequestParams params = new RequestParams();
                                params.put("pageType", "refresh");
                                params.put("pageSize", pageSize);
                                params.put("uid", userId);

                                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.WelmelinGetMyFavoriteForGridView, params, Getcollect.class, NET_COLLECT_REFRESH);
                            } else {
                                if (dataC.size() >= pageSize) {
                                    mMainListView.setPullLoadEnable(true);
                                    mMainListView.resetNoMoreData();
                                } else if (dataC.size() > 0) {
                                    mMainListView.setPullLoadEnable(true);
                                    mMainListView.notifyNoMoredata();
                                } else {
                                    mMainListView.setPullLoadEnable(false);
                                }
                            }

                            adapterPost.notifyDataSetChanged();
                            break;
                    }
                }
            }

            @Override
            public void onSuccessReply(Object object, int queryCode) {
                switch (queryCode) {
                    case NET_HOME_REFRESH:
                        Mypost data = (Mypost) object;
                        ArrayList<MypostList> list = data.getListItem();
                        dataP.clear();
                        dataP.addAll(list);
                        isTopped = false;
                        myPostRefreshTime = myPostRefreshTimeToBe;
                        mMainListView.stopRefresh();
                        // Pull-up rule after a full load: a full page of 30 or more means more may
                        // exist, so paging is on and the no-more mark is cleared. 1 to 29 items
                        // keep paging on but mark no more data, and none disables pull-up.
                        if (list.size() >= pageSize) {
                            mMainListView.setPullLoadEnable(true);
                            mMainListView.resetNoMoreData();
                        } else if (list.size() > 0) {
                            mMainListView.setPullLoadEnable(true);
                            mMainListView.notifyNoMoredata();
                        } else {
                            mMainListView.setPullLoadEnable(false);
                        }

                        break;
                    case NET_COLLECT_REFRESH:
                        Getcollect data_collect = (Getcollect) object;
                        ArrayList<GetcollectList> listCollect = data_collect.getListItem();
                        dataC.clear();
                        dataC.addAll(listCollect);
                        isTopped = false;
                        myCollectRefreshTime = myCollectRefreshTimeToBe;
                        mMainListView.stopRefresh();
                        if (listCollect.size() >= pageSize) {
                            mMainListView.setPullLoadEnable(true);
                            mMainListView.resetNoMoreData();
                        } else if (listCollect.size() > 0) {
                            mMainListView.setPullLoadEnable(true);
                            mMainListView.notifyNoMoredata();
                        } else {
                            mMainListView.setPullLoadEnable(false);
                        }

                        break;
                    default:
                        break;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailureReply(String string, int queryCode) {

            }

            @Override
            public void onClick(View v) {
                // Opens the map screen for this user, passing the map endpoint for the user's
                // posts along with the name as the title.
                UtilJump.jump2Act(getActivity(), ActMap.class, "userId", userId, "title", userName, "mapUrl", ConstantUrl.WelmelinGetPostsByUserIdForMap, "title", userName);
            }
        }
    }

    /**
     * Copies the fragment's menu visibility onto its root view, hiding the whole profile with
     * GONE. getView() is null before onCreateView returns, hence the check.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private String getIsNullAddress(String address) {
        String str = "";
        if (address == null)
            return str;
        else
            return address;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IFNetworkManager.client.cancelRequests(getContext(), true);
        IFNetworkManager.client.cancelRequests(getActivity(), true);

        // 释放内存资源
        adapterPost = null;
        mSettingBtn.setOnClickListener(null);
        mBackBtn.setOnClickListener(null);
        mTitleView.setOnClickListener(null);

        mSettingBtn = null;
        mBackBtn = null;
        mTitleView = null;

        // 取消EventBus订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * Central reply handler. The query code names the request, each branch updates the matching
     * list or profile record and the pull indicators, and a single notifyDataSetChanged at the end
     * redraws.
     */
    @Override
    public void onSuccessReply(Object object, int queryCode) {
        switch (queryCode) {
            case NET_MYINFO:
                // Only the nested data part is copied into the existing record, which keeps the
                // object shared with the adapter. The local name, id and logo fields are then
                // refreshed from it, and the title shows the server's name.
                Personinfo info = (Personinfo) object;
                data.setData(info.getData());
                adapterPost.notifyDataSetChanged();
                userName = data.getUserName();
                userId = data.getUserId();
                userLogo = data.getUserLogo();
                mTextViewName.setText(data.getUserName());
                break;
            case NET_HOME_REFRESH:
                Mypost postData = (Mypost) object;
                ArrayList<MypostList> list = postData.getListItem();
                dataPost.clear();
                dataPost.addAll(list);
                isTopped = false;
                myPostRefreshTime = myPostRefreshTimeToBe;
                mMainListView.stopRefresh();
                if (list.size() >= pageSize) {
                    mMainListView.setPullLoadEnable(true);
                    mMainListView.resetNoMoreData();
                } else if (list.size() > 0) {
                    mMainListView.setPullLoadEnable(true);
                    mMainListView.notifyNoMoredata();
                } else {
                    mMainListView.setPullLoadEnable(false);
                }

                break;
            // Appends the next page. A short page, fewer than 30 items, marks the end as reached.
            case NET_HOME_MORE:
                Mypost postData2 = (Mypost) object;
                dataPost.addAll(postData2.getListItem());
                mMainListView.stopLoadMore();
                if (postData2.getListItem().size() < pageSize) {
                    mMainListView.notifyNoMoredata();
                }

                break;
            // 下拉刷新的数据合成
            case NET_HOME_PRE:
                // Merges a pull-down reply into the posts. Each returned item with a sec no later
                // than the ToBe stamp first removes the loaded item with the same id, and then the
                // whole reply is inserted at the top. For example, with [B, C, D] loaded and a
                // reply of [A, C], C is removed to leave [B, D], and the result is [A, C, B, D].
                Mypost postData3 = (Mypost) object;
                ArrayList<MypostList> list2 = postData3.getListItem();

                for (int i = 0; i < list2.size(); i++) {
                    MypostList post2 = list2.get(i);
                    String sec = post2.getSec();
                    // Scanning stops at the first reply item without a sec, but every reply item
                    // is still inserted at the top afterwards.
                    if (sec == null || sec.isEmpty()) {
                        break;
                    }

                    for (int j = 0; j < dataPost.size(); j++) {
                        IFListItem post1 = dataPost.get(j);
                        // sec is parsed as seconds and compared with the stamp taken when the
                        // request was sent. Only the first loaded item with the matching id is
                        // removed.
                        if (Long.parseLong(sec) <= myPostRefreshTimeToBe && post1.getId().equals(post2.getId())) {
                            dataPost.remove(j);
                            break;
                        }
                    }
                }

                dataPost.addAll(0, list2);
                myPostRefreshTime = myPostRefreshTimeToBe;
                mMainListView.stopRefresh();
                // A non-empty pull-down clears the no-more mark so paging can resume.
                if (list2.size() > 0) {
                    mMainListView.resetNoMoreData();
                }

                break;

            case NET_COLLECT_REFRESH:
                Getcollect collectData = (Getcollect) object;
                ArrayList<GetcollectList> listCollect = collectData.getListItem();
                dataCollect.clear();
                dataCollect.addAll(listCollect);
                isTopped = false;
                myCollectRefreshTime = myCollectRefreshTimeToBe;
                mMainListView.stopRefresh();
                if (listCollect.size() >= pageSize) {
                    mMainListView.setPullLoadEnable(true);
                    mMainListView.resetNoMoreData();
                } else if (listCollect.size() > 0) {
                    mMainListView.setPullLoadEnable(true);
                    mMainListView.notifyNoMoredata();
                } else {
                    mMainListView.setPullLoadEnable(false);
                }

                break;
            // Same merge as NET_HOME_PRE, done against dataCollect and the collections stamp and
            // matching on getId().
            case NET_COLLECT_PRE:
                Getcollect collectData3 = (Getcollect) object;
                ArrayList<GetcollectList> list3 = collectData3.getListItem();

                for (int i = 0; i < list3.size(); i++) {
                    GetcollectList post2 = list3.get(i);
                    String sec = post2.getSec();
                    if (sec == null || sec.isEmpty()) {
                        break;
                    }

                    for (int j = 0; j < dataCollect.size(); j++) {
                        IFListItem post1 = dataCollect.get(j);
                        if (Long.parseLong(sec) <= myCollectRefreshTimeToBe && post1.getId().equals(post2.getId())) {
                            dataCollect.remove(j);
                            break;
                        }
                    }
                }

                dataCollect.addAll(0, list3);
                myCollectRefreshTime = myCollectRefreshTimeToBe;
                mMainListView.stopRefresh();
                if (list3.size() > 0) {
                    mMainListView.resetNoMoreData();
                }

                break;
            // Appends the next page of collections. Fewer than 30 items marks the end.
            case NET_COLLECT_MORE:
                Getcollect collectData2 = (Getcollect) object;
                dataCollect.addAll(collectData2.getListItem());
                mMainListView.stopLoadMore();
                if (collectData2.getListItem().size() < pageSize) {
                    mMainListView.notifyNoMoredata();
                }

                break;
        }
        adapterPost.notifyDataSetChanged();
    }

    @Override
    public void onFailureReply(String string, int queryCode) {
        // Stops whichever indicator is running, so a failed pull leaves the lists as they were.
        // The failed query code is not used.
        if (mMainListView.isPullLoading()) {
            mMainListView.stopLoadMore();
        }
        if (mMainListView.isPullRefreshing()) {
            mMainListView.stopRefresh();
        }
    }
}
