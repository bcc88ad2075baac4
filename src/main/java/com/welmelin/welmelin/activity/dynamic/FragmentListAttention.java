/*
 * Shows a scrolling feed of activity messages fetched page by page from the
 * MESSAGE_GETCONCERNEDMESS endpoint. onCreateView inflates the layout and finds the list, tip and
 * empty views, then builds an anonymous list adapter, wraps it with dataNewDynamic in a list
 * configuration and hands that to a ListAction, which runs the requests. Each row formats its text
 * by mess_type, turns the acting and target user names into clickable spans, and for a like of
 * several photos fills a nested five-column grid through PicsIvAdapter. After each successful
 * load, the post ids of every row are joined into an idlist parameter for the next refresh and
 * load-more requests. onDestroyView cancels requests and drops the view and list references.
 */
package com.welmelin.welmelin.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.action.list.ListConstant;
import com.tortemex.sdk.activity.IFNetworkFragment;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Newdynamic;
import com.welmelin.welmelin.model.Newdynamiclist;
import com.welmelin.welmelin.model.Newdynamicpostlist;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.EmojiParseMsgUtil;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import java.util.ArrayList;

public class FragmentListAttention extends IFNetworkFragment {

    /**
     * Anonymous adapter built in getNewDynamicList; it reads rows from dataNewDynamic and is
     * nulled again in onDestroyView.
     */
    private IFListAdapter<Newdynamiclist> adapterNewDynamic;
    /**
     * Replaced by a new list in getNewDynamicList; that new list is given to both the adapter and
     * the configuration builder, so they share one backing list.
     */
    private ArrayList<Newdynamiclist> dataNewDynamic = new ArrayList<Newdynamiclist>();
    private MU_XListView lvNewDynamic;
    private MU_TipView tipNewDynamic;
    private ListConfiguration<Newdynamiclist> configurationdyNewDynamic;
    private ListAction<Newdynamiclist> actionNewDynamic;
    /**
     * Scratch state that getView overwrites for each row it binds; only the multi-photo like
     * branch reads listpost and pic_num.
     */
    private ArrayList<Newdynamicpostlist> listpost = new ArrayList<Newdynamicpostlist>();
    private int messType;
    private int pic_num;
    private View v;
    private TextView emptyView;
    /**
     * Rebuilt on every successful load as a comma-separated list of post ids and sent as the
     * idlist request parameter.
     */
    private String message_id = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.act_newdynamic_attention, container,
                false);
        // Grid cell size: 50dp converted to pixels. It must be set before any row is built,
        // because the grid width, spacing and PicsIvAdapter cell size are all derived from it.
        itemWidth = GetFocus4Edit.dp2px(getActivity(), 50.0F);
        // initUI must run first, because getNewDynamicList passes lvNewDynamic and tipNewDynamic
        // to the configuration builder.
        initUI();
        getNewDynamicList();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still pending for this activity. onDataLoadSuccess also checks
        // lvNewDynamic, which is nulled below, so a late callback does nothing.
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        adapterNewDynamic = null;
        lvNewDynamic = null;
        configurationdyNewDynamic = null;
        actionNewDynamic = null;
        v = null;
    }

    private void initUI() {
        lvNewDynamic = (MU_XListView) v.findViewById(R.id.lv_newdynamic);
        tipNewDynamic = (MU_TipView) v.findViewById(R.id.tip_newdynamic);
        emptyView = (TextView) v.findViewById(R.id.tv_nomessage);
    }

    /**
     * 判断空字符串
     *
     * @param s
     * @return 空时返回空字符串，不为空返回原字符串
     */
    private String getIsNull(String s) {
        if (s == null || s.length() == 0) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Fallback of 10px until onCreateView replaces it with the 50dp pixel value.
     */
    int itemWidth = 10;

    /**
     * Builds the row adapter and the list configuration, then starts the list action. It reads
     * lvNewDynamic, tipNewDynamic and emptyView, so it needs initUI to have run.
     */
    private void getNewDynamicList() {
        dataNewDynamic = new ArrayList<Newdynamiclist>();
        adapterNewDynamic = new IFListAdapter<Newdynamiclist>(dataNewDynamic, getActivity()) {
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Requests the next page once a row within the last 8 is bound; with 20 rows,
                // binding position 12 or later calls startLoadMore, unless a load is already
                // running or the list reports no more data.
                if (position >= getCount() - 8) {// 剩余不足8条时触发加载更多
                    if (!lvNewDynamic.isPullLoading()
                            && !lvNewDynamic.inNoMoreState())//防止网络请求没有完成调用多次PullLoading
                        lvNewDynamic.startLoadMore();
                }
                // Reuses the holder stored in the tag of a recycled row; a new row gets a new
                // holder and its views are created in the block below.
                NDViewHolder ndholder;
                if (convertView == null) {
                    ndholder = new NDViewHolder();
                } else {
                    ndholder = (NDViewHolder) convertView.getTag();
                }
                if (convertView == null) {
                    convertView = LayoutInflater
                            .from(c.get()).inflate(
                                    R.layout.item_newdynamic_attention, parent, false);

                    ndholder.ivHeader = (ImageView) convertView
                            .findViewById(R.id.iv_comment_headpic);// 头像
                    ndholder.tvcontent = (TextView) convertView
                            .findViewById(R.id.tv_comment_pic);// 评论内容 对谁发生了什么
                    ndholder.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_comment_time);// 时间

                    ndholder.tvComment = (TextView) convertView
                            .findViewById(R.id.tv_comment_comment);// 评论内容
                    ndholder.ivPic = (ImageView) convertView
                            .findViewById(R.id.iv_comment_photo);// 单张图片

                    // The photo grid is not in the row layout; it is created in code and added to
                    // the row's RelativeLayout, below the content block and right of the avatar.
                    ndholder.gv_piclist = new NoScrollGridView(getActivity());
                    ndholder.adapterGvPics = new PicsIvAdapter(
                            new ArrayList<Newdynamicpostlist>());
                    ndholder.gv_piclist.setAdapter(ndholder.adapterGvPics);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, 10);
                    // Room for five cells plus their spacing; with itemWidth 150px the spacing is
                    // 15px and the width is (150 + 15) * 5 = 825px.
                    lp.width = (itemWidth + itemWidth / 10) * 5;
                    lp.addRule(RelativeLayout.BELOW, R.id.ll_comment_content);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_comment_headpic);
                    lp.setMargins(0, 0, 0, itemWidth / 10);
                    ndholder.gv_piclist.setNumColumns(5);
                    ndholder.gv_piclist.setHorizontalSpacing(itemWidth / 10);
                    ndholder.gv_piclist.setVerticalSpacing(itemWidth / 10);
                    ndholder.gv_piclist.setLayoutParams(lp);

                    RelativeLayout rl = (RelativeLayout) convertView
                            .findViewById((R.id.ll_comment));
                    rl.addView(ndholder.gv_piclist);
                    convertView.setTag(ndholder);
                }
                // Rows are recycled, so the grid and the main text are reset before each bind to
                // avoid showing the previous row's content.
                ndholder.gv_piclist.setVisibility(View.GONE);
                ndholder.tvcontent.setText("");
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ndholder.gv_piclist
                        .getLayoutParams();
                // Height goes back to the 10px placeholder on every bind; NoScrollGridView
                // replaces the height spec when it measures, so the grid still gets the full
                // height of its rows.
                lp.height = 10;
                ndholder.gv_piclist.setLayoutParams(lp);
                // An empty URI is set when there is no logo, so a recycled row does not keep the
                // previous user's avatar.
                if (getItem(position).user_logo != null
                        && !getItem(position).user_logo.equals("")) {
                    ndholder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
                } else {
                    ndholder.ivHeader.setImageURI(Uri.parse(""));
                }
                messType = getItem(position).mess_type;
                // mess_type: 1：赞过一张/多张照片 2：评论过一张照片
                // 3：关注一个用户 8：回复评论
                if (getItem(position).post_list != null) {
                    listpost = getItem(position).post_list;
                    pic_num = listpost.size();
                }
                // Each case sets the main text and the visibility of the comment, single photo and
                // grid; for any other mess_type, tvcontent stays empty and the grid stays hidden.
                switch (messType) {
                    case 1:
                        ndholder.tvcontent.setVisibility(View.VISIBLE);
                        ndholder.gv_piclist.setVisibility(View.GONE);
                        // With no post_list this is a like of a single photo, shown in ivPic;
                        // otherwise the liked photos fill the grid and pic_num goes into the text.
                        if (getItem(position).post_list == null) {
                            ndholder.tvcontent.setText(String.format(
                                    getString(R.string.activity_someone_liked_someone_photo),
                                    getItem(position).user_name,
                                    getItem(position).to_user_name));
                            ndholder.ivPic.setVisibility(View.VISIBLE);
                            if (getItem(position).pic_url != null
                                    && !getItem(position).pic_url.equals("")) {
                                ndholder.ivPic.setVisibility(View.VISIBLE);
                                ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
                            } else {
                                ndholder.ivPic.setImageURI(Uri.parse(""));
                            }
                            ndholder.tvComment.setVisibility(View.GONE);
                        } else {
                            ndholder.tvcontent.setText(String.format(
                                    getString(R.string.activity_someone_liked_some_photos),
                                    getItem(position).user_name,
                                    pic_num));
                            ndholder.ivPic.setVisibility(View.GONE);
                            ndholder.tvComment.setVisibility(View.GONE);

                            // The holder's grid adapter owns its own list, so the row's posts are
                            // copied into it rather than the list object being shared.
                            ndholder.adapterGvPics.data.clear();
                            ndholder.adapterGvPics.data.addAll(listpost);
                            ndholder.adapterGvPics.notifyDataSetChanged();
                            ndholder.gv_piclist.setVisibility(View.VISIBLE);
                            // A new listener is set on every bind so it captures this row's
                            // position; it opens the detail screen with every post id of the row
                            // and starts at the tapped grid cell.
                            ndholder.gv_piclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int clickPosition, long id) {
                                    Intent intent = new Intent(
                                            getActivity(),
                                            ActDetailWithFragment.class);
                                    ArrayList<String> ids = new ArrayList<String>();
                                    for (Newdynamicpostlist n : getItem(position).post_list) {
                                        ids.add(n.post_id);
                                    }
                                    intent.putExtra("ids", ids);
                                    intent.putExtra("type", 999);
                                    intent.putExtra("curIndex", clickPosition);
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                    case 2:
                        ndholder.gv_piclist.setVisibility(View.GONE);
                        ndholder.tvcontent.setText(String.format(
                                getString(R.string.activity_someone_commented_someone_photo),
                                getItem(position).user_name,
                                getItem(position).to_user_name));
                        ndholder.tvComment.setVisibility(View.VISIBLE);
                        // mess_content is turned into spanned text so emoji codes in the comment
                        // are shown as images.
                        ndholder.tvComment.setText(EmojiParseMsgUtil.getSpanByString(getActivity(), getItem(position).mess_content));
                        if (getItem(position).pic_url != null
                                && !getItem(position).pic_url.equals("")) {
                            ndholder.ivPic.setVisibility(View.VISIBLE);
                            ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
                        } else {
                            ndholder.ivPic.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        ndholder.gv_piclist.setVisibility(View.GONE);
                        ndholder.tvcontent.setText(String.format(
                                getString(R.string.activity_someone_started_following_someone),
                                getItem(position).user_name,
                                getItem(position).to_user_name));
                        ndholder.tvComment.setVisibility(View.GONE);
                        ndholder.ivPic.setVisibility(View.GONE);
                        break;
                    case 8:
                        ndholder.gv_piclist.setVisibility(View.GONE);
                        ndholder.tvcontent.setText(String.format(
                                getString(R.string.activity_someone_replied_someone_comment),
                                getItem(position).user_name,
                                getItem(position).to_user_name));
                        ndholder.tvComment.setVisibility(View.VISIBLE);
                        ndholder.tvComment.setText(EmojiParseMsgUtil.getSpanByString(getActivity(), getItem(position).mess_content));
                        if (getItem(position).pic_url != null
                                && !getItem(position).pic_url.equals("")) {
                            ndholder.ivPic.setVisibility(View.VISIBLE);
                            ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
                        } else {
                            ndholder.ivPic.setVisibility(View.GONE);
                        }
                        break;
                }
                // sec is the message time passed to DateFormat, which formats it for the time
                // label.
                ndholder.tvTime.setText(DateFormat.DateFormatByLong(getItem(position).sec,
                        getActivity()));

                // The formatted text is read back so the positions of the two user names can be
                // found in it.
                String displayContent = ndholder.tvcontent.getText().toString();
                SpannableString ss = new SpannableString(displayContent);
                // Null names become empty strings so the indexOf calls below never receive null;
                // an empty name gets no span.
                String fromUserName = getItem(position).user_name;
                if (fromUserName == null) {
                    fromUserName = "";
                }
                String toUserName = getItem(position).to_user_name;
                if (toUserName == null) {
                    toUserName = "";
                }
                if (!fromUserName.isEmpty()) {
                    // indexOf finds the first match only; for a text "Ann liked Bob's photo" with
                    // user_name "Ann", the span covers characters 0 to 3. If both names are the
                    // same, both spans cover the same range.
                    if (displayContent.indexOf(fromUserName) >= 0) {
                        ss.setSpan(new ClickableSpan() {
                                       public void onClick(View widget) {
                                           // When the stored USERID equals from_user_id, the tap
                                           // opens the user's own data screen; any other user
                                           // opens the person info screen with that user's id and
                                           // name.
                                           if (ActionCommon.readPreference(getActivity(), "USERID", "").equals(getItem(position).from_user_id)) {
                                               UtilJump.jump2Act(getActivity(), ActMeMydata.class,
                                                       new String[]{"fromFlag", "0",
                                                       "username",
                                                       getItem(position).user_name});
                                           } else {
                                               UtilJump.jump2Act(getActivity(), ActMePersoninfo.class,
                                                       new String[]{"userid", getItem(position).from_user_id,
                                                       "username", getItem(position).user_name});
                                           }
                                       }

                                       // Sets only the link colour; the rest of the paint stays as
                                       // the TextView set it.
                                       public void updateDrawState(TextPaint ds) {
                                           ds.setColor(getResources().getColor(R.color.blue_dark1));
                                       }
                                   },
                                displayContent.indexOf(fromUserName),
                                displayContent.indexOf(fromUserName) + fromUserName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Same as the acting-user span, but for to_user_id and to_user_name.
                if (!toUserName.isEmpty()) {
                    if (displayContent.indexOf(toUserName) >= 0) {
                        ss.setSpan(new ClickableSpan() {
                                       public void onClick(View widget) {
                                           if (ActionCommon.readPreference(getActivity(), "USERID", "").equals(getItem(position).to_user_id)) {
                                               UtilJump.jump2Act(getActivity(), ActMeMydata.class,
                                                       new String[]{"fromFlag", "0",
                                                       "username",
                                                       getItem(position).to_user_name});
                                           } else {
                                               UtilJump.jump2Act(getActivity(), ActMePersoninfo.class,
                                                       new String[]{"userid", getItem(position).to_user_id,
                                                       "username", getItem(position).to_user_name});
                                           }
                                       }

                                       public void updateDrawState(TextPaint ds) {
                                           ds.setColor(getResources().getColor(R.color.blue_dark1));
                                       }
                                   },
                                displayContent.indexOf(toUserName),
                                displayContent.indexOf(toUserName) + toUserName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                ndholder.tvcontent.setText(ss);
                // Without LinkMovementMethod, taps would not reach the ClickableSpans in
                // tvcontent.
                ndholder.tvcontent.setMovementMethod(LinkMovementMethod.getInstance());
                // The avatar always opens ActMePersoninfo for from_user_id; unlike the name spans,
                // it does not compare against the stored USERID.
                ndholder.ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ActMePersoninfo.class);
                        intent.putExtra("userid",
                                getItem(position).from_user_id);
                        intent.putExtra("username",
                                getItem(position).user_name);
                        startActivity(intent);
                    }
                });
                // The single photo opens the detail screen with one id, this row's post_id, at
                // index 0.
                ndholder.ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ActDetailWithFragment.class);
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(getItem(position).post_id);
                        intent.putExtra("ids", ids);
                        intent.putExtra("curIndex", 0);
                        intent.putExtra("type", 999);
                        startActivity(intent);
                    }
                });
                return convertView;
            }

            class NDViewHolder {
                public ImageView ivHeader;
                public TextView tvTime;
                public TextView tvComment;
                public ImageView ivPic;
                public TextView tvcontent;
                public NoScrollGridView gv_piclist;
                public PicsIvAdapter adapterGvPics;
            }
        };

        // The configuration ties the shared adapter and list to the list view, tip view, URL and
        // model classes; the listener below runs after each successful load.
        ListConfBuilder<Newdynamiclist> newdynamicbuilder = new ListConfBuilder<Newdynamiclist>();
        configurationdyNewDynamic = newdynamicbuilder.setAdapter(adapterNewDynamic, dataNewDynamic)
                .setView(lvNewDynamic, tipNewDynamic)
                .setURL(ConstantUrl.MESSAGE_GETCONCERNEDMESS)
                .setClass(Newdynamic.class, Newdynamiclist.class)
                .setTypeHTTP(2)
                .setOnListNetworkListener(new IFOnListNetworkListener() {
                    @Override
                    public void onDataLoadSuccess() {//可在回调中加载数据
                        // lvNewDynamic is null after onDestroyView, so a callback that arrives
                        // after the view is gone skips all view work.
                        if (lvNewDynamic != null) {
                            lvNewDynamic.setEmptyView(emptyView);
                            tipNewDynamic.setVisibility(View.GONE);
                            // Reset to null, so the first appended id produces a string that
                            // starts with "null,"; for ids 7 then 9 it becomes "null,7" and then
                            // "null,7,9".
                            message_id = null;
                            if (dataNewDynamic.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            for (int j = 0; j < dataNewDynamic.size(); j++) {
                                if (dataNewDynamic.get(j).post_list != null) {
                                    ArrayList<Newdynamicpostlist> posts = dataNewDynamic.get(j).post_list;
                                    int size = dataNewDynamic.get(j).post_list.size();
                                    for (int i = 0; i < size; i++) {
                                        message_id += "," + posts.get(i).id;
                                    }
                                }
                            }
                            // Strips the five-character "null," prefix, so "null,7,9" becomes
                            // "7,9". When no row has posts, message_id stays null and the null
                            // check skips this.
                            if (message_id != null && message_id.substring(0, 5).equals("null,")) {
                                message_id = message_id.substring(5);
                            }
                            // The same idlist goes into both the refresh and the load-more
                            // parameters, so the next request of either kind sends it.
                            configurationdyNewDynamic.refreshParams.put("idlist", message_id);
                            configurationdyNewDynamic.loadMoreParams.put("idlist", message_id);
                            adapterNewDynamic.notifyDataSetChanged();

                            // A partial page means the end of the data; with a page size of 20, 40
                            // rows keep load-more enabled, while 35 rows or 0 rows turn it off.
                            if (dataNewDynamic.size() == 0 || dataNewDynamic.size() % ListConstant.LIST_SIZE != 0) {
                                lvNewDynamic.setPullLoadEnable(false);
                            }
                        }
                    }

                    // Failures need no handling here; the tip and empty views are left as they
                    // are.
                    @Override
                    public void onDataLoadFailure() {

                    }
                }).build();

        // These flags are set on the built configuration before initList, which reads it.
        configurationdyNewDynamic.typeAutoRefresh = false;
        configurationdyNewDynamic.typeShowSuccessToast = false;
        configurationdyNewDynamic.typeShowNoDataToast = false;
        configurationdyNewDynamic.typeGetAll = false;
        configurationdyNewDynamic.typePage = false;
        // initList starts the list action with the finished configuration; getView's startLoadMore
        // calls and refreshIfNeeded depend on it.
        actionNewDynamic = new ListAction<Newdynamiclist>(getActivity());
        actionNewDynamic.initList(configurationdyNewDynamic);
    }

    /**
     * Does nothing when the view has been destroyed and lvNewDynamic is null.
     */
    public void setSelection(int position) {
        if (lvNewDynamic != null) {
            lvNewDynamic.setSelection(position);
        }
    }

    /**
     * Refreshes only when no rows have been loaded and the view and action still exist; the tip
     * view is put in its refreshing state before the request starts.
     */
    public void refreshIfNeeded() {
        if (dataNewDynamic.size() == 0 && tipNewDynamic != null
                && actionNewDynamic != null) {
            tipNewDynamic.setOnRefresh(true);
            actionNewDynamic.refresh();
        }
    }

    /**
     * A GridView that reports the full height of all its rows instead of scrolling, so it can sit
     * inside a list row.
     */
    class NoScrollGridView extends GridView {

        public NoScrollGridView(Context context) {
            super(context);
        }

        public NoScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits, because MeasureSpec keeps the
            // mode in the top two bits; AT_MOST lets the grid take all the height its rows need.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * 显示图片的GridView的adapter
     */
    private class PicsIvAdapter extends BaseAdapter {
        /**
         * The row binder clears and refills this list, then calls notifyDataSetChanged.
         */
        public ArrayList<Newdynamicpostlist> data;

        public PicsIvAdapter(ArrayList<Newdynamicpostlist> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Newdynamicpostlist getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view holder stores the image view in the cell's tag, so recycled cells skip
            // findViewById.
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_gv_pics, parent, false);
                // Each cell is made a square of itemWidth; if inflation gave no layout params, a
                // new square set is created, otherwise the existing ones are resized.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(itemWidth,
                            itemWidth);
                } else {
                    lp.width = lp.height = itemWidth;
                }

                convertView.setLayoutParams(lp);
                vh.iv = (SimpleDraweeView) convertView
                        .findViewById(R.id.iv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // A cell whose pic_url is null is not given a new image.
            if (getItem(position).pic_url != null)
                vh.iv.setImageURI(Uri.parse(getItem(position).pic_url));
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView iv;
        }
    }

}
