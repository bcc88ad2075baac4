/*
 * Shows a pull-to-refresh list of News posts whose source is picked by the "type" argument, or
 * replaced outright by a "URL" argument. initListView puts the adapter, views, URL and request
 * parameters into a list configuration and hands it to a ListAction, which does the list loading.
 * For type 0 and the default types, setData also fetches one post detail and inserts it at the
 * head of the list. The same data list goes to both the adapter and the builder, and EventBus
 * handlers edit its posts in place and then redraw the adapter. The fragment registers with
 * EventBus when its view is created and unregisters in onDestroy.
 */
package com.welmelin.welmelin.activity.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.activity.IFNetworkFragment;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.all.NewsAdapter;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.CommentEvent;
import com.welmelin.welmelin.model.MessageEventBus;
import com.welmelin.welmelin.model.News;
import com.welmelin.welmelin.model.NewsList;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.PostDetail;
import com.welmelin.welmelin.model.PostTopEvent;
import com.welmelin.welmelin.model.ProfileUpdateEvent;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.model.User;
import com.welmelin.welmelin.model.UserList;
import com.welmelin.welmelin.util.GetFocus4Edit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FragmentDetailList extends IFNetworkFragment {
    /**
     * Request tags passed to getData and matched in the switch in onSuccessReply, so each reply is
     * routed to its own branch.
     */
    private final int NET_DETAIL = 3;
    private final int NET_FAV_LIST = 4;
    public static final int REQUEST_CODE_DETAIL = 1;
    private MU_XListView lv;
    private MU_TipView tip;
    private NewsAdapter adapter;
    private ListAction<News> action;
    private ListConfiguration<News> configuration;
    /**
     * Given to both the adapter and the list builder. refresh, the event handlers and the detail
     * reply read or edit it directly.
     */
    private ArrayList<News> data;
    /**
     * Picks the source URL, the title and the loading mode in initListView. 0 means single-post
     * detail mode, 999 means a fixed list of post ids.
     */
    private int tabType = 0;
    private View v;
    private String URL;
    private News news;
    private ArrayList<User> user_good_list;
    /**
     * Post id from the arguments. When it is empty, setData returns without a request and initUI
     * leaves the tip's default text.
     */
    private String id = "";

    /**
     * Set to true by the delete handler just before the hosting activity is finished;
     * setWillFinish can also set it.
     */
    private Boolean willFinish = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_home_list, container, false);
        // The default keeps id non-null, so the isEmpty checks in initUI and setData can't throw
        // on a missing argument.
        id = getArguments().getString("id", "");
        // getInt returns 0 for a missing key, so a fragment created without "type" runs in detail
        // mode.
        tabType = getArguments().getInt("type");
        // Order matters: the view must be inflated before initUI looks up lv and tip, and initUI
        // must run before initListView because the builder takes those two views.
        initUI();
        initListView();

        // This registration is balanced by the unregister call in onDestroy; a view made again
        // (back from the back stack) finds the fragment still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    private void initUI() {
        lv = (MU_XListView) v.findViewById(R.id.f_lv_home);
        tip = (MU_TipView) v.findViewById(R.id.f_tip_home);
        // The custom empty-content text is used only when a post id was supplied.
        if (!id.isEmpty()) {
            tip.setTipText("暂无内容,或者您查看的帖子已被删除");
        }
    }

    /**
     * Does nothing before the view exists. With an empty list only the tip shows its refreshing
     * state; otherwise the list's pull animation starts and the action reloads.
     */
    public void refresh() {
        if (v == null) return;
        if (data.size() <= 0) {
            tip.setOnRefresh(true);
        } else {
            lv.startRefresh();
            action.refresh();
        }
    }

    /**
     * Acts only when the list is still empty: it starts an action refresh and puts the tip in its
     * refreshing state; a non-empty list is left alone.
     */
    public void refreshIfNeeded() {
        if (v == null) return;
        if (data.size() <= 0 && lv != null) {
            action.refresh();
            tip.setOnRefresh(true);
        }
    }

    public void smoothScrollToTop() {
        lv.smoothScrollToPosition(0);
    }

    /**
     * Builds a new data list, adapter, configuration and ListAction each time it runs, so calling
     * it again (from refreshAttendtionData) swaps out all of them.
     */
    public void initListView() {
        data = new ArrayList<News>();
        adapter = new NewsAdapter(data, getActivity());
        // Maps each known type to a URL and a title. Types with no case, 0 among them, set
        // neither, and URL keeps any earlier value unless the "URL" argument supplies one.
        switch (tabType) {
            case 1:
                URL = ConstantUrl.WelmelinGetRecommendForListView;
                // The title is set only when the host is ActDetailWithFragment; any other host
                // gets the list without a title.
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(getResources().getString(R.string.recommend_title));
                }
                break;
            case 2:
                URL = ConstantUrl.WelmelinGetFollowingForListView;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(getResources().getString(R.string.following_title));
                }
                break;
            case 3:
                URL = ConstantUrl.WelmelinGetPostsByUserIdForListView;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.photo_gallery_title);
                }
                break;
            case 4:
                URL = ConstantUrl.WelmelinGetMyFavoriteForListView;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.Favorited_photo_title);
                }
                break;
            case 5:
                URL = ConstantUrl.MY_GETMYHIDEFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.my_hidden_photos_title);
                }
                break;
            case 6:
                URL = ConstantUrl.MY_GETMYSHOWFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.my_showing_photos_title);
                }
                break;
            case 7:
                URL = ConstantUrl.MY_GETMYEXPOSUREHIDEFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.my_exposed_photos_title);
                }
                break;
            case 8:
                URL = ConstantUrl.MY_GETNEARFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle("附近帖子");
                }
                break;
            case 9:
                URL = ConstantUrl.MY_GETOTHERUSERGALLERYFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.photo_gallery_title);
                }
                break;
            case 10:
                URL = ConstantUrl.MY_GETOTHERUSERSHOWFORLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.showing_photos_title);
                }
                break;
            case 11:
                URL = ConstantUrl.POST_GETEXPOSUREBYLOC;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.exposed_photos_by_me_title);
                }
                break;
            case 12:
                URL = ConstantUrl.SYSTEM_GETHISTORYAWARDS;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(R.string.history_won_photos_title);
                }
                break;
            case 999:
                URL = ConstantUrl.POST_POSTDETAILBYPOSTLIST;
                if (getActivity() instanceof ActDetailWithFragment) {
                    ((ActDetailWithFragment) getActivity()).setDetailTitle(getResources().getString(R.string.photo_detail));
                }
                break;
        }
        // A non-empty "URL" argument overrides the type's URL and also skips the type-specific
        // setup further down.
        String urlTmp = this.getArguments().getString("URL", "");
        if (!urlTmp.isEmpty()) {
            URL = urlTmp;
        }
        ListConfBuilder<News> builder = new ListConfBuilder<News>();
        configuration = builder
                .setAdapter(adapter, data)
                .setView(lv, tip)
                .setURL(URL)
                .setClass(NewsList.class, News.class)
                .setTypeHTTP(2)
                .setOnListNetworkListener(new IFOnListNetworkListener() {
                    @Override
                    public void onDataLoadSuccess() {
                        if (tabType == 999) {
                            int pos = getArguments().getInt("pos") + 1;
                            if (pos > data.size()) {
                                pos = data.size();
                            }
                            lv.setSelection(pos);
                        }
                    }

                    @Override
                    public void onDataLoadFailure() {
                    }
                }).build();
        // Defaults set after build: no auto refresh, no paging, not get-all, no toasts. Arguments
        // and the type branches below override some of these.
        configuration.typeAutoRefresh = false;
        configuration.typePage = false;
        configuration.typeGetAll = false;
        configuration.typeShowNoDataToast = false;
        configuration.typeShowSuccessToast = false;
        // One key per type, e.g. type 3 gives "fragmentDetailList3", so each type stores its
        // updated time separately.
        configuration.updatedTimeKey = "fragmentDetailList" + tabType;
        // Type 8 sends lat and lng with both refresh and load-more requests. Other types send
        // userid only when that argument exists.
        if (tabType == 8) {
            configuration.refreshParams.put("lat", getArguments().get("lat"));
            configuration.refreshParams.put("lng", getArguments().get("lng"));
            configuration.loadMoreParams.put("lat", getArguments().get("lat"));
            configuration.loadMoreParams.put("lng", getArguments().get("lng"));
        } else {
            // The cast needs "userid" to be a String or absent; any other value type throws
            // ClassCastException here.
            String userId = (String) getArguments().get("userid");
            if (userId != null) {
                configuration.refreshParams.put("userid", getArguments().get("userid"));
                configuration.loadMoreParams.put("userid", getArguments().get("userid"));
            }
        }
        // AutoRefresh defaults to false, and PageSize keeps the configuration's default when the
        // argument is absent.
        boolean autoRefresh = getArguments().getBoolean("AutoRefresh", false);
        configuration.typeAutoRefresh = autoRefresh;
        configuration.pageSize = getArguments().getInt("PageSize", configuration.pageSize);
        // Runs only without a URL override. 0 loads all and fetches the detail, 999 sends the id
        // list, 11 and 12 refresh automatically, and every other type pages by 15 and fetches the
        // detail too.
        if (urlTmp.isEmpty()) {
            if (tabType == 0) {
                configuration.typeGetAll = true;
                setData();
            } else if (tabType == 999) {
                ArrayList<String> ids = getArguments().getStringArrayList("ids");
                // Turns the list's text form into a comma-joined string, e.g. [a, b, c] becomes
                // "a,b,c". Type 999 needs the "ids" argument to be present.
                String s = ids.toString().replace("[", "").replace("]", "").replace(" ", "");
                MULog.d("ids", "" + s);
                configuration.refreshParams.add("idlist", s);
                configuration.typeGetAll = true;
                configuration.typeAutoRefresh = true;

            } else if (tabType == 11) {
                configuration.typeAutoRefresh = true;
                configuration.typeGetAll = true;
                configuration.refreshParams.put("id", id);
            } else if (tabType == 12) {
                configuration.typeAutoRefresh = true;
                configuration.pageSize = 15;
            } else {
                configuration.pageSize = 15;
                setData();
            }
        }
        // The adapter's automatic load-more is on only when the list isn't loaded all at once.
        if (configuration.typeGetAll) {
            adapter.autoLoadingMore = false;
        } else {
            adapter.autoLoadingMore = true;
        }
        // Both refresh and load-more requests carry the screen width as a string.
        int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
        configuration.refreshParams.add("screenWidth", "" + screenWidth);
        configuration.loadMoreParams.add("screenWidth", "" + screenWidth);
        // The action is created last, so initList gets a configuration that is fully filled in.
        action = new ListAction<News>(getActivity());
        action.initList(configuration);
    }

    /**
     * Asks for one post's detail with fixed parameters (page size 15, sec and inc 0, refresh page
     * type). The reply comes back through onSuccessReply tagged NET_DETAIL.
     */
    private void setData() {
        if (id != null && id.isEmpty()) return;
        // The tip shows its refreshing state until a reply arrives; onFailureReply turns it off.
        tip.setOnRefresh(true);
        RequestParams pDetail = new RequestParams();
        pDetail.put("id", "" + id);
        pDetail.put("pageSize", "" + 15);
        pDetail.put("sec", "" + 0);
        pDetail.put("inc", "" + 0);
        pDetail.put("pageType", "refresh");
        int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
        pDetail.put("screenWidth", "" + screenWidth);
        IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.POST_POSTDETAIL, pDetail, PostDetail.class, NET_DETAIL);
    }

    @Override
    public void onFailureReply(String info, int type) {
        super.onFailureReply(info, type);
        // Any failed request handled here ends the tip's refreshing state.
        tip.setOnRefresh(false);
    }

    @Override
    public void onSuccessReply(Object o, int type) {
        super.onSuccessReply(o, type);
        switch (type) {
            // The fetched post is inserted at index 0, ahead of any listed posts, and gets a liker
            // list that arrived earlier. Pull refresh and load-more are turned on only outside
            // type 0.
            case NET_DETAIL:
                PostDetail nl = (PostDetail) o;
                news = nl.data;
                if (user_good_list != null) {
                    news.user_good_list = user_good_list;
                }
                data.add(0, news);
                adapter.notifyDataSetChanged();
                if (tabType != 0) {
                    lv.setPullRefreshEnable(true);
                    lv.setPullLoadEnable(true);
                }
                break;
            // The liker list is kept and attached to the post if the detail has already arrived,
            // so either order of the two replies ends with it attached.
            case NET_FAV_LIST:
                UserList ul = (UserList) o;
                user_good_list = ul.getListItem();
                if (news != null) {
                    news.user_good_list = user_good_list;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the list when this fragment shows the attention tab (type 0).
     */
    public void refreshAttendtionData() {
        if (v == null) return;
        // Only type 0 rebuilds. That discards the current list and adapter and, through setData,
        // fetches the detail again.
        if (tabType == 0) {
            initListView();
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending HTTP requests tied to this activity, interrupting ones already running,
        // before the references are dropped.
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        adapter = null;
        action = null;
        configuration = null;
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Event 3 toggles the current user's like on the post whose id is the event payload, and event
     * 4 toggles its favourite flag. The adapter is redrawn for every event id.
     */
    public void onEvent(MessageEventBus<String> e) {
        if (e.eventId == 3) {
            String id = e.object;
            User user = new User();
            // The current user is built from stored preferences. The id matches the entry to
            // remove; the whole object is what gets inserted.
            user.user_id = ActionCommon.readPreference(getActivity(), "USERID", "");
            user.user_logo = ActionCommon.readPreference(getActivity(), "USERLOGO", "");
            if (adapter.data != null) {
                // Only the first post with a matching id is changed.
                for (News n : adapter.data) {
                    if (id.equals(n.id)) {
                        if (n.isGood == 1) {
                            n.isGood = 0;
                            if (n.user_good_list != null) {
                                for (User u : n.user_good_list) {
                                    if (u.user_id.equals(user.user_id)) {
                                        // The loop stops right after the remove, so the for-each
                                        // iterator is never advanced over the changed list.
                                        n.user_good_list.remove(u);
                                        break;
                                    }
                                }
                            }
                        } else {
                            n.isGood = 1;
                            // The current user goes to the front of the likers list, when the
                            // post has one.
                            if (n.user_good_list != null) {
                                n.user_good_list.add(0, user);
                            }
                        }
                        break;
                    }
                }
            }
        } else if (e.eventId == 4) {
            String id = e.object;
            if (adapter.data != null) {
                for (News n : adapter.data) {
                    if (id.equals(n.id)) {
                        // Any value other than 1 becomes 1; only 1 turns into 0.
                        if (n.isCollect == 1) {
                            n.isCollect = 0;
                        } else {
                            n.isCollect = 1;
                        }
                        break;
                    }
                }
            }
        } else if (e.eventId == 5) {
            String id = e.object;
            if (adapter.data != null) {
                for (News n : adapter.data) {
                    if (id.equals(n.id)) {
                        if (n.comment_num < 4) {
                        }
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Events whose comment has no id are ignored. An add replaces a reply with the same id, or an
     * id-less reply by the same author, in place and keeps the count; otherwise it appends and
     * increments comment_num. A delete removes by commentid and decrements.
     */
    public void onEvent(CommentEvent event) {
        String postId = event.postId;
        int eventType = event.type;
        String commentId = event.comment.commentid;
        if (commentId == null || commentId.equals("")) return;
        // Only the first post whose id matches is edited, then the outer loop stops.
        for (int i = 0; i < adapter.data.size(); i++) {
            News news = adapter.data.get(i);
            if (news.id.equals(postId)) {
                // A post delivered with no comment list gets one here.
                if (news.comment_list == null) {
                    news.comment_list = new ArrayList<Reply>();
                }
                if (eventType == CommentEvent.ADD_COMMENT) {
                    boolean isExist = false;
                    for (int j = 0; j < news.comment_list.size(); j++) {
                        Reply r = news.comment_list.get(j);
                        // Example: the list holds a reply with id "" from user U, and the event
                        // brings U's reply with id "c7"; it replaces the one at index j and
                        // comment_num stays the same.
                        if (r.getId().equals(event.comment.getId())
                                || (r.getId().isEmpty() && r.from_user_id.equals(event.comment.from_user_id))) {

                            // Removing and re-adding at j keeps the reply's position, and the
                            // break stops the loop once the list has changed.
                            news.comment_list.remove(r);
                            news.comment_list.add(j, event.comment);
                            isExist = true;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (!isExist) {
                        news.comment_list.add(event.comment);
                        news.comment_num++;
                        adapter.notifyDataSetChanged();
                    }
                } else if (eventType == CommentEvent.DEL_COMMENT) {
                    for (int j = 0; j < news.comment_list.size(); j++) {
                        Reply r = news.comment_list.get(j);
                        if (r.commentid != null && r.commentid.equals(commentId)) {
                            news.comment_list.remove(r);
                            news.comment_num--;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Drops the first post with the matching id. If that empties the list, the hosting activity is
     * finished instead of showing an empty list.
     */
    public void onEvent(PostDeleteEvent event) {
        String post_id = event.postId;
        for (int i = 0; i < data.size(); i++) {
            News news = data.get(i);
            if (news.id.equals(post_id)) {
                data.remove(i);
                if (data.size() == 0) {
                    willFinish = true;
                    getActivity().finish();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Moves the matching post to index 0 and marks the configuration as topped.
     */
    public void onEvent(PostTopEvent event) {
        String post_id = event.postId;
        for (int i = 0; i < data.size(); i++) {
            News news = data.get(i);
            if (news.id.equals(post_id)) {
                data.remove(i);
                data.add(0, news);
                configuration.isTopped = true;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Writes the new name and logo to posts by the user, their liker entries, and the from and to
     * fields of comments. Every post is scanned because one user can appear in many.
     */
    public void onEvent(ProfileUpdateEvent event) {
        String userName = event.userName;
        String userLogo = event.userLogo;
        String userId = event.userId;
        for (int i = 0; i < data.size(); i++) {
            News news = data.get(i);
            if (news.user_id.equals(userId)) {
                news.user_logo = userLogo;
                news.user_name = userName;
            }
            // Likers are walked only when good_num is positive, and comments only when comment_num
            // is positive, each when the post has its list.
            if (news.good_num > 0 && news.user_good_list != null) {
                for (int j = 0; j < news.user_good_list.size(); j++) {
                    User u = news.user_good_list.get(j);
                    if (u.user_id.equals(userId)) {
                        u.user_logo = userLogo;
                        u.user_name = userName;
                    }
                }
            }
            if (news.comment_num > 0 && news.comment_list != null) {
                for (int j = 0; j < news.comment_list.size(); j++) {
                    Reply reply = news.comment_list.get(j);
                    if (reply.from_user_id.equals(userId)) {
                        reply.from_user_logo = userLogo;
                        reply.from_user_name = userName;
                    }
                    // Replies with a null or empty to_user_id are left unchanged.
                    if (reply.to_user_id != null && !reply.to_user_id.isEmpty() && reply.to_user_id.equals(userId)) {
                        reply.to_user_logo = userLogo;
                        reply.to_user_name = userName;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The null check allows this to be called before the view exists.
     */
    public void setSelection(int position) {
        if (lv != null) {
            lv.setSelection(position);
        }
    }

    public void setWillFinish(Boolean finish) {
        this.willFinish = finish;
    }

}
