/*
 * Shows the replies under one post in a list and lets the user post new replies or delete their
 * own. onCreate reads the post id, any replies passed in the intent and an optional reply target,
 * then initlist builds the row adapter and hands it, with the list view, to a list action that
 * loads replies by post id. Tapping a row or its text sets replyUserId and replyUserName, which
 * btnClk sends with the typed text; onSuccessReply appends the returned reply and clears the
 * target. Adds and deletes are also posted as CommentEvent objects on the default EventBus. An
 * emoji panel, toggled from btnClk and wired in initFace, shares the isVisbilityFace flag with the
 * keyboard and back-key handling.
 */
package com.welmelin.welmelin.activity.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConstant;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Comment;
import com.welmelin.welmelin.model.CommentEvent;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.util.EmojiFaceUtils;
import com.welmelin.welmelin.util.EmojiParseMsgUtil;
import com.welmelin.welmelin.util.EmojiSelectFaceHelper;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NET_REPLY and NET_DELETE tag this screen's network calls, so onSuccessReply and onFailureReply
 * can tell the responses apart.
 */
public class ActReplies extends ActBase {
    /**
     * 评论
     */
    private static final int NET_REPLY = 6;

    /**
     * 删除回复
     */
    private static final int NET_DELETE = 7;

    /**
     * Reply list; onItemClick treats its position 0 as a non-reply row and subtracts one from
     * other positions to index replyList.
     */
    private com.tortemex.sdk.widget.MU_XListView lv;

    /**
     * Empty-state view; it gets the empty_comments text in onCreate and is passed to the list
     * configuration.
     */
    private com.tortemex.sdk.widget.MU_TipView tip;
    /**
     * 回复内容
     */
    private EditText et_reply;

    /**
     * 回复按钮
     */
    private Button btnReply;

    /**
     * 被回复者id
     */
    private String replyUserId = "";

    /**
     * Name shown for the reply target, kept in step with replyUserId; both empty means no person
     * is addressed and the reply goes to the post.
     */
    private String replyUserName = "";

    /**
     * 帖子的id
     */
    private String postid;

    // 新浪表情、图片添加部分-start
    private EmojiSelectFaceHelper mFaceHelper;

    /**
     * Keyboard service, taken in initFace and used by btnClk to bring the keyboard back when the
     * emoji panel closes.
     */
    private InputMethodManager imm;

    // 表情
    private EmojiSelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener;

    // 点击添加表情，图片等触发的布局
    private View addFaceToolView;

    /**
     * Backing list shared by the adapter and the list configuration; it starts with the replies
     * passed in the intent, or empty.
     */
    private ArrayList<Reply> replyList;

    private RelativeLayout mTopView;

    private IFListAdapter<Reply> adapter;

    private ImageView ibtnBack;

    /**
     * Current user's id read from preferences; it decides which rows show the delete button and
     * where avatar taps lead.
     */
    private String myUserId;

    /**
     * 话题的发布者id
     */
    private String postUserId = "";

    private com.tortemex.sdk.action.list.ListConfiguration<Reply> configuration;

    private com.tortemex.sdk.action.list.ListAction<Reply> action;

    /**
     * Copied from the intent's reload extra, default true; it chooses whether the list refreshes
     * automatically on start.
     */
    private boolean reload = true;

    /**
     * Raised for 100 ms after a name or link in a row is tapped, so the content view's own click
     * listener, which fires for the same tap, skips retargeting the reply.
     */
    private boolean spannableClicked = false;

    // 表情选择框是否显示
    private boolean isVisbilityFace = false;

    /**
     * Views and the emoji panel are set up first; intent extras then fill the post id, the initial
     * replies and any reply target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_replies);
        mTopView = (RelativeLayout) findViewById(R.id.top);
        ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
        lv = (com.tortemex.sdk.widget.MU_XListView) findViewById(R.id.lv);
        tip = (com.tortemex.sdk.widget.MU_TipView) findViewById(R.id.tip);
        tip.setTipText(getString(R.string.empty_comments));
        et_reply = (EditText) findViewById(R.id.et_reply);
        btnReply = (Button) findViewById(R.id.btn_reply);
        // initFace has to run before any btnClk or touch handling, since it assigns
        // addFaceToolView, imm and the face listener those handlers use.
        initFace(et_reply);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.photo_comments_title));
        ibtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the title bar scrolls the list back to its first row.
        mTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lv.setSelection(0);
            }
        });
        Intent intent = getIntent();
        postid = intent.getStringExtra("id");
        // The caller may hand over replies already loaded; a null list is replaced with an empty
        // one in initlist.
        replyList = intent.getParcelableArrayListExtra("replyList");
        reload = intent.getBooleanExtra("reload", true);
        initlist();
        // The empty default keeps the equals checks against row ids working when no user id is
        // stored.
        myUserId = com.tortemex.sdk.action.ActionCommon.readPreference(this, "USERID", "");
        String userid = getIntent().getStringExtra("userid");
        String username = getIntent().getStringExtra("username");
        postUserId = getIntent().getStringExtra("postUserId");
        if (postUserId == null) {
            postUserId = "";
        }

        // A userid and username passed in preselect the reply target, unless that user is the
        // current user, in which case the hint stays on the plain placeholder and the target stays
        // empty; the field is then focused and the keyboard toggled while the emoji panel is
        // hidden.
        if (userid != null && username != null) {
            if (!com.tortemex.sdk.action.ActionCommon.readPreference(this, "USERID", "").equals(userid)) {
                et_reply.setHint(String.format(getString(R.string.reply_someone_comments), username));
                replyUserName = username;
                replyUserId = userid;
            } else {
                et_reply.setHint(R.string.comments_placeholder);
            }
            et_reply.setFocusable(true);
            et_reply.requestFocus();
            if (!isVisbilityFace) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            // With no target in the intent, the showKey extra alone decides whether the field is
            // focused and the keyboard opened.
            boolean showKey = getIntent().getBooleanExtra("showKey", false);
            if (showKey) {
                et_reply.setFocusable(true);
                et_reply.requestFocus();
                if (!isVisbilityFace) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }


    }

    /**
     * Drops the listeners and references held by this screen once the base class has torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ibtnBack.setOnClickListener(null);
        mTopView.setOnClickListener(null);

        ibtnBack = null;
        mTopView = null;
        mFaceHelper = null;
        mOnFaceOprateListener = null;
        adapter = null;

        btnReply.setOnClickListener(null);
        btnReply = null;
    }

    /**
     * 按钮的点击事件。
     *
     * @param v
     */
    public void btnClk(View v) {
        switch (v.getId()) {
            case R.id.btn_face: // 点击插入表情

                // The emoji helper is created on first use, bound to the panel view and to the
                // listener built in initFace.
                if (mFaceHelper == null) {
                    mFaceHelper = new EmojiSelectFaceHelper(this, addFaceToolView);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }

                // Toggles the panel: closing it toggles the keyboard back, opening it hides the
                // keyboard, so the panel takes the keyboard's place.
                if (isVisbilityFace) {// 隐藏表情选择框
                    isVisbilityFace = false;
                    addFaceToolView.setVisibility(View.GONE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {// 显示表情选择框
                    isVisbilityFace = true;
                    addFaceToolView.setVisibility(View.VISIBLE);
                    GetFocus4Edit.hideInputManager(this);
                }
                break;
            case R.id.btn_reply: // 点击回复按钮
                // Whitespace-only input counts as empty and only shows a toast.
                if (et_reply.getText().toString().trim().equals("")) {
                    com.tortemex.sdk.widget.MU_Toast.showDefaultToast(getApplicationContext(),
                            getString(R.string.reply_empty_comments));
                } else {
                    // The button stays disabled until onSuccessReply or onFailureReply re-enables
                    // it, so repeated taps do not send the same reply while the request is
                    // pending.
                    btnReply.setEnabled(false);
                    GetFocus4Edit.hideIMM(this);
                    if (isVisbilityFace) {// 隐藏表情选择框
                        isVisbilityFace = false;
                        addFaceToolView.setVisibility(View.GONE);
                    }
                    // The post id, the current target (empty strings when no person is addressed)
                    // and the trimmed text are sent; the response is parsed as a Comment and
                    // routed by NET_REPLY.
                    RequestParams pReply = new RequestParams();
                    pReply.put("id", "" + postid);
                    pReply.put("toUserId", replyUserId);
                    pReply.put("toUserName", replyUserName);
                    pReply.put("content", et_reply.getText().toString().trim());
                    IFGetNetworkData(com.welmelin.welmelin.constant.ConstantUrl.POST_ADDCOMMENT, pReply, Comment.class,
                            NET_REPLY);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when the panel is
        // already hidden.
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the row adapter over replyList, configures the list action that loads replies for
     * postid, and installs the row click handler.
     */
    public void initlist() {
        if (replyList == null) {
            replyList = new ArrayList<Reply>();
        }
        adapter = new IFListAdapter<Reply>(replyList, this) {

            // Holds a row's child views and is stored on the row with setTag, so recycled rows
            // skip findViewById.
            class ViewHolder {
                SimpleDraweeView iv;

                TextView tv_from_name, // 来自
                        tv_time, // 时间
                        tv_content; // 内容
                TextView btn_delete;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder vh;
                // A recycled convertView already carries its holder; a new row is inflated and
                // tagged below.
                if (convertView == null)
                    vh = new ViewHolder();
                else
                    vh = (ViewHolder) convertView.getTag();
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_detail_reply, parent, false);
                    vh.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
                    vh.tv_from_name = (TextView) convertView.findViewById(R.id.tv_from_name);
                    vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    vh.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
                    convertView.setTag(vh);
                }

                vh.tv_from_name.setText((getItem(position)).from_user_name);

                // Final copy so the click listeners below can post on this row's content view.
                final ViewHolder holder = vh;

                // Listeners are set again on every bind, so each captures the current position
                // rather than the one the recycled row showed before.
                vh.tv_from_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Raises spannableClicked for 100 ms so the content click handler skips
                        // this tap, then opens the own-profile screen when the author is the
                        // current user and that user's profile screen otherwise.
                        spannableClicked = true;
                        holder.tv_content.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                spannableClicked = false;
                            }
                        }, 100);
                        if (com.tortemex.sdk.action.ActionCommon.readPreference(ActReplies.this, "USERID", "").equals(
                                getItem(position).from_user_id)) {
                            UtilJump.jump2Act(ActReplies.this, ActMeMydata.class,
                                    new String[]{"fromFlag", "0", "username", getItem(position).from_user_name});
                        } else {
                            UtilJump.jump2Act(ActReplies.this, ActMePersoninfo.class,
                                    new String[]{"userid", getItem(position).from_user_id, "username",
                                            getItem(position).from_user_name});
                        }

                    }
                });

                String content = getItem(position).content;

                // The target name is used only when to_user_id is non-null; a non-empty name then
                // puts the reply_someone_comments text, formatted with that name, in front of the
                // reply text.
                String toName = getItem(position).to_user_id == null ? "" : getItem(position).to_user_name;

                if (!toName.isEmpty()) {
                    content = String.format(getString(R.string.reply_someone_comments), getItem(position).to_user_name)
                            + content;
                }

                // Emoji markup in the composed text is turned into image spans, then copied into a
                // new SpannableString that the name and hashtag links are added to.
                SpannableString spanContent = EmojiParseMsgUtil.getSpanByString(ActReplies.this, content);

                SpannableString span = new SpannableString(spanContent);

                // Tokens written as [e]...[/e], matched lazily and case-insensitively, are handled
                // by dealExpression; a failure is only logged, so the row still shows its text.
                Pattern emojiPattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE);
                try {
                    EmojiParseMsgUtil.dealExpression(ActReplies.this, span, emojiPattern, 0);

                } catch (Exception e) {
                    com.tortemex.sdk.util.MULog.e("a", e.getMessage());
                }
                // The name link covers the first occurrence of the target name in the composed
                // text, from that index to index plus name length; tapping it opens the target's
                // profile, or the own-profile screen for the current user, and it is drawn in
                // location_color.
                if (!toName.isEmpty()) {
                    span.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            spannableClicked = true;
                            holder.tv_content.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    spannableClicked = false;
                                }
                            }, 100);
                            if (com.tortemex.sdk.action.ActionCommon.readPreference(ActReplies.this, "USERID", "").equals(
                                    getItem(position).to_user_id)) {
                                UtilJump.jump2Act(ActReplies.this, ActMeMydata.class,
                                        new String[]{"fromFlag", "0", "username", getItem(position).to_user_name});
                            } else {
                                UtilJump.jump2Act(ActReplies.this, ActMePersoninfo.class,
                                        new String[]{"userid", getItem(position).to_user_id, "username",
                                                getItem(position).to_user_name});
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.location_color));
                        }
                    }, content.indexOf(toName), content.indexOf(toName) + toName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Full-width hash signs become ASCII ones before matching, so both forms start a
                // tag; the span offsets below come from this string.
                content = content.replaceAll("＃", "#");
                // A tag is a hash, one or more non-hash characters and a closing hash; in look
                // #cat# here the match covers #cat#, and tapping it opens the grid with
                // hashtagName=cat (hashes removed, trimmed, URL-encoded) and the title #cat#.
                Pattern pattern = Pattern.compile("(#[^#]+#)");
                Matcher m = pattern.matcher(content);

                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    final CharSequence tagText = content.subSequence(start, end);

                    // Set click listener for each span found
                    span.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            spannableClicked = true;
                            holder.tv_content.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    spannableClicked = false;
                                }
                            }, 100);
                            Intent intent = new Intent(ActReplies.this, ActDetailWithFragment.class);
                            intent.putExtra("viewType", 1);
                            intent.putExtra("url",
                                    String.format(
                                            "%s?hashtagName=%s",
                                            ConstantUrl.WelmelinGetLatestForGridView,
                                            URLEncoder.encode(tagText.toString().replaceAll("#", "").trim())));
                            intent.putExtra("title", tagText.toString());
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.hashtag_color));
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                // LinkMovementMethod makes the clickable spans respond to taps; without it the
                // name and tag links would not react.
                vh.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                vh.tv_content.setText(span);
                // Tapping the text itself, unless a link was just tapped, targets the reply at
                // this row's author, or clears the target when the author is the current user,
                // then focuses the field and opens the keyboard while the emoji panel is hidden.
                vh.tv_content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!spannableClicked) {
                            if (!com.tortemex.sdk.action.ActionCommon.readPreference(ActReplies.this, "USERID", "").equals(
                                    replyList.get(position).from_user_id)) {
                                et_reply.setHint(String.format(getString(R.string.reply_someone_comments),
                                        replyList.get(position).from_user_name));
                                replyUserId = replyList.get(position).from_user_id;
                                replyUserName = replyList.get(position).from_user_name;
                            } else {
                                et_reply.setHint(R.string.comments_placeholder);
                                replyUserId = replyUserName = "";
                            }
                            et_reply.setFocusable(true);
                            et_reply.requestFocus();
                            if (!isVisbilityFace) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                });

                // Only the current user's own replies show the delete button.
                if (!(getItem(position).from_user_id.equals(myUserId))) {
                    vh.btn_delete.setVisibility(View.GONE);
                } else {
                    vh.btn_delete.setVisibility(View.VISIBLE);
                }
                vh.btn_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // After confirmation the delete request is sent and the row is removed
                        // from replyList at once, without waiting for the response; a DEL_COMMENT
                        // event carries the removed reply to other subscribers.
                        new AlertDialog.Builder(ActReplies.this).setTitle(null)
                                .setMessage(R.string.confirm_delete_comment_message)
                                .setPositiveButton(R.string.delete_button_title, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        RequestParams pReply = new RequestParams();
                                        pReply.put("commentid", getItem(position).commentid);
                                        pReply.put("postid", postid);
                                        IFGetNetworkData(com.welmelin.welmelin.constant.ConstantUrl.POST_DELCOMMENT, pReply,
                                                Comment.class, NET_DELETE);
                                        Reply removedReply = replyList.get(position);
                                        replyList.remove(position);
                                        adapter.notifyDataSetChanged();
                                        CommentEvent event = new CommentEvent();
                                        event.postId = postid;
                                        event.type = CommentEvent.DEL_COMMENT;
                                        event.comment = removedReply;
                                        de.greenrobot.event.EventBus.getDefault().post(event);
                                    }
                                }).setNegativeButton(R.string.no_button_title, null).show();
                    }
                });
                vh.tv_time.setText(com.welmelin.welmelin.util.DateFormat.DateFormatByLong((getItem(position)).time,
                        c.get()));
                // A missing avatar URL becomes an empty Uri, so the recycled view's previous image
                // is replaced.
                if (getItem(position).from_user_logo != null) {
                    vh.iv.setImageURI(Uri.parse(getItem(position).from_user_logo));
                } else {
                    vh.iv.setImageURI(Uri.parse(""));
                }
                // Avatar taps route like name taps but compare with myUserId and do not raise
                // spannableClicked.
                vh.iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (myUserId.equals(getItem(position).from_user_id)) {
                            UtilJump.jump2Act(ActReplies.this, ActMeMydata.class,
                                    new String[]{"fromFlag", "0", "username", getItem(position).from_user_name});
                        } else {
                            UtilJump.jump2Act(ActReplies.this, ActMePersoninfo.class,
                                    new String[]{"userid", getItem(position).from_user_id, "username",
                                            getItem(position).from_user_name});
                        }

                    }
                });

                return convertView;
            }

        };
        // ALWAYS_SCROLL keeps the list at its end when data changes, so a newly appended reply
        // comes into view.
        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The configuration binds adapter, list and tip view to the comments-by-post URL and
        // parses each response as a ReplyList of Reply items.
        ListConfBuilder<Reply> builder = new ListConfBuilder<Reply>();
        configuration = builder
                .setAdapter(adapter, replyList)
                .setView(lv, tip)
                .setURL(com.welmelin.welmelin.constant.ConstantUrl.POST_GETCOMMENTSBYPOSTID)
                .setClass(com.welmelin.welmelin.model.ReplyList.class, Reply.class)
                .setTypeHTTP(1)
                .setOnListNetworkListener(new IFOnListNetworkListener() {

                    @Override
                    public void onDataLoadSuccess() {
                        // Pull-to-load-more is switched off when nothing came back or the count is
                        // not a whole number of pages; with a page size of 20, 35 replies leave 15
                        // over and disable it, while 40 keep it on.
                        if (replyList.size() == 0 || replyList.size() % ListConstant.LIST_SIZE != 0)
                            lv.setPullLoadEnable(false);
                    }

                    @Override
                    public void onDataLoadFailure() {

                    }
                }).build();

        // reload sets typeAutoRefresh; isShowTipView is set false right after, whatever this
        // branch chose.
        if (reload) {
            configuration.typeAutoRefresh = true;
            configuration.isShowTipView = true;
        } else {
            configuration.typeAutoRefresh = false;
            configuration.isShowTipView = false;
        }
        configuration.typeGetAll = true;
        configuration.isShowTipView = false;
        configuration.typeShowNoDataToast = false;
        // Both refresh and load-more requests carry the post id, so each page is fetched for this
        // post.
        configuration.loadMoreParams.put("id", postid);
        configuration.refreshParams.put("id", postid);
        // The action is created and started only after all configuration fields above are set.
        action = new com.tortemex.sdk.action.list.ListAction<Reply>(this);
        action.initList(configuration);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and other positions are shifted down by one to index
                // replyList; the targeting then matches the content click handler.
                if (position != 0) {
                    int index = position - 1;

                    if (!com.tortemex.sdk.action.ActionCommon.readPreference(ActReplies.this, "USERID", "").equals(
                            replyList.get(index).from_user_id)) {
                        et_reply.setHint(String.format(getString(R.string.reply_someone_comments),
                                replyList.get(index).from_user_name));
                        replyUserId = replyList.get(index).from_user_id;
                        replyUserName = replyList.get(index).from_user_name;
                    } else {
                        et_reply.setHint(R.string.comments_placeholder);
                        replyUserId = replyUserName = "";
                    }
                    et_reply.setFocusable(true);
                    et_reply.requestFocus();
                    if (!isVisbilityFace) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

        });
    }

    /**
     * On a posted reply the button is re-enabled, the target and text are reset, the returned
     * reply is appended and shown, and an ADD_COMMENT event is posted with it.
     */
    @Override
    public void onSuccessReply(Object object, int queryCode) {
        super.onSuccessReply(object, queryCode);
        switch (queryCode) {
            case NET_REPLY: /** 评论 **/
                btnReply.setEnabled(true);
                et_reply.setHint(R.string.comments_placeholder);
                replyUserId = replyUserName = "";
                et_reply.setText("");
                Comment comment = (Comment) object;
                Reply reply = comment.data;
                replyList.add(reply);
                adapter.notifyDataSetChanged();
                CommentEvent event = new CommentEvent();
                event.postId = postid;
                event.type = CommentEvent.ADD_COMMENT;
                event.comment = reply;
                de.greenrobot.event.EventBus.getDefault().post(event);
                break;
            default:
                break;
        }
    }

    /**
     * A failed reply only re-enables the button, keeping the typed text and the target for another
     * try.
     */
    @Override
    public void onFailureReply(String string, int queryCode) {
        super.onFailureReply(string, queryCode);
        switch (queryCode) {
            case NET_REPLY: /** 评论 **/
                btnReply.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the emoji panel to the given field: takes the keyboard service and panel view and
     * builds the listener that inserts or deletes emoji text.
     */
    private void initFace(final EditText et) {
        imm = (InputMethodManager) et.getContext().getSystemService(INPUT_METHOD_SERVICE);
        addFaceToolView = (View) findViewById(R.id.add_tool);
        mOnFaceOprateListener = new EmojiSelectFaceHelper.OnFaceOprateListener() {

            @Override
            public void onFaceSelected(SpannableString spanEmojiStr) {
                // A selected emoji goes in at the cursor; with no selection (negative index) or
                // the cursor at the end, it is appended instead.
                if (spanEmojiStr != null) {
                    int index = et.getSelectionStart();
                    Editable edit = et.getEditableText();
                    if (index < 0 || index >= edit.length()) {
                        edit.append(spanEmojiStr);
                    } else {
                        edit.insert(index, spanEmojiStr);
                    }
                }
            }

            @Override
            public void onFaceDeleted() {
                // Backspace removes two characters when the two before the cursor equal an entry
                // of faceImgNamesCode, otherwise one; with the cursor at 5 and a matching code at
                // 3 to 5 both go, and at position 0 nothing is removed.
                int selection = et.getSelectionStart();
                String text = et.getText().toString();
                if (selection >= 2) {
                    String tmp = text.substring(selection - 2, selection);
                    for (int i = 0; i < EmojiFaceUtils.faceImgNamesCode.length; i++) {
                        if (tmp.equals(EmojiFaceUtils.faceImgNamesCode[i])) {
                            et.getText().delete(selection - 2, selection);
                            return;
                        }
                    }
                    et.getText().delete(selection - 1, selection);
                } else if (selection > 0) {
                    et.getText().delete(selection - 1, selection);
                }
            }
        };
        // Touching the field closes the emoji panel and gives the field focus; returning false
        // lets the EditText still handle the touch itself.
        et.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                et_reply.setFocusable(true);
                et_reply.setFocusableInTouchMode(true);
                et_reply.requestFocus();
                return false;
            }
        });

    }

}
