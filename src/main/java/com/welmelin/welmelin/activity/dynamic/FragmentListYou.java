/*
 * Shows a list of messages about the current user, such as likes, comments, follows, bombs,
 * exposures, reports and replies, loaded from the user-message URL by the SDK's ListAction.
 * onCreateView inflates the layout, initUI finds the list, tip and empty views, and
 * getNewDynamicList builds the adapter and list configuration and hands them to ListAction. The
 * adapter draws each row by its mess_type and starts loading more rows near the end of the list. A
 * follow button in a row uses OCL, which changes isConcerned right away, sends a request, posts a
 * FollowingEvent on success and undoes the change on failure. dataNewDynamic is shared by the
 * adapter, the load listener, OCL and refreshIfNeeded.
 */
package com.welmelin.welmelin.activity.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tortemex.sdk.action.list.ListConstant;
import com.tortemex.sdk.activity.IFNetworkFragment;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.AttentionModel;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.Newdynamic;
import com.welmelin.welmelin.model.Newdynamiclist;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.EmojiParseMsgUtil;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 有关您的消息界面
 */
public class FragmentListYou extends IFNetworkFragment
{

	private View v;
	/**
	 * Replaced by getNewDynamicList. The same instance goes to the adapter and to the builder, and
	 * the load listener and OCL read it by row position.
	 */
	private ArrayList<Newdynamiclist> dataNewDynamic = new ArrayList<Newdynamiclist>();
	private ListAction<Newdynamiclist> actionNewDynamic;
	private IFListAdapter<Newdynamiclist> adapterNewDynamic;
	private MU_XListView lvNewDynamic;
	private MU_TipView tipNewDynamic;
	private ListConfiguration<Newdynamiclist> configurationdyNewDynamic;
	/**
	 * Set as the list's empty view only after a load succeeds. It is made visible when that load
	 * leaves no rows.
	 */
	private TextView emptyView;
	/**
	 * Written by getView for each row it binds, so it only holds the type of the row bound last.
	 */
	private int messType;
	/**
	 * Like messType, it is overwritten per row. It is only meaningful while one comment or reply
	 * row is being bound.
	 */
	private String content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.act_newdynamic_you, container, false);
		// initUI must run first, because the builder takes lvNewDynamic and tipNewDynamic and
		// would get nulls otherwise.
		initUI();
		getNewDynamicList();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the pending requests tied to this activity, and the fields are nulled below.
		// Load and follow callbacks check for null before touching them.
		IFNetworkManager.client.cancelRequests(getActivity(), true);//取消请求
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
	 * Builds a new data list and adapter, wires them with the views and URL into a
	 * ListConfiguration, then starts the list through ListAction.initList.
	 */
	private void getNewDynamicList() {
		dataNewDynamic = new ArrayList<Newdynamiclist>();
		adapterNewDynamic = new IFListAdapter<Newdynamiclist>(dataNewDynamic,
				getActivity()) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Starts the next page when any of the last 8 rows is bound, unless a load is
				// running or the list is in its no-more state. With 20 rows, binding position 12
				// or higher triggers it.
				if (position >= getCount() - 8
						&& !lvNewDynamic.isPullLoading()
						&& !lvNewDynamic.inNoMoreState()) {
					lvNewDynamic.startLoadMore();
				}
				NDViewHolder ndholder;
				// Reused rows carry their holder as the tag set below. Only a new row inflates the
				// layout and looks up its child views.
				if (convertView == null) {
					ndholder = new NDViewHolder();
				} else {
					ndholder = (NDViewHolder) convertView.getTag();
				}
				if (convertView == null) {
					convertView = LayoutInflater.from(c.get()).inflate(
							R.layout.item_newdynamic_you, parent, false);
					ndholder.ivHeader = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_comment_headpic);
					ndholder.tvName = (TextView) convertView
							.findViewById(R.id.tv_comment_name_set);
					ndholder.tvType = (TextView) convertView
							.findViewById(R.id.tv_comment_likeit);
					ndholder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_comment_time);
					ndholder.tvComment = (TextView) convertView
							.findViewById(R.id.tv_comment_comment);
					ndholder.ivPic = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_comment_photo);
					convertView.setTag(ndholder);
				}
				// A null or empty logo loads an empty Uri, so a reused row does not keep the
				// previous user's picture.
				if (getItem(position).user_logo != null
						&& !getItem(position).user_logo.equals("")) {
					ndholder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
				} else {
					ndholder.ivHeader.setImageURI(Uri.parse(""));
				}
				// Restored on every bind because case 6 hides the header, and that hidden state
				// would carry into a reused row.
				ndholder.ivHeader.setVisibility(View.VISIBLE);
				messType = getItem(position).mess_type;
				// A null name becomes "", so the span ranges below can use user_name.length().
				String user_name = getItem(position).user_name == null ? ""
						: getItem(position).user_name;
				String typeContent = "";
				ndholder.tvName.setText(user_name);
				// Each type sets the action text and decides whether the picture and comment views
				// are shown. Any other value leaves typeContent empty.
				switch (messType) {
				// 单击查看大图
				case 1:
					typeContent = getString(R.string.activity_liked_your_photo);
					ndholder.ivPic.setVisibility(View.VISIBLE);
					// The current layout params are copied to keep the picture's margins. Only the
					// size is changed, here to 50dp square, converted to pixels by dp2px.
					ViewGroup.MarginLayoutParams likeMargin = new ViewGroup.MarginLayoutParams(
							ndholder.ivPic.getLayoutParams());
					RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(
							likeMargin);
					likeParams.height = GetFocus4Edit.dp2px(getActivity(),
							50);
					likeParams.width = GetFocus4Edit.dp2px(getActivity(), 50);
					ndholder.ivPic.setLayoutParams(likeParams);
					if (getItem(position).pic_url != null
							&& !getItem(position).pic_url.equals("")) {
						ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
					} else {
						ndholder.ivPic
								.setImageURI(Uri
										.parse(""));
					}
					ndholder.tvComment.setVisibility(View.GONE);
					// Opens the detail screen with a one-item id list holding this row's post_id,
					// type 999 and start index 0.
					ndholder.ivPic
							.setOnClickListener((new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											getActivity(),
											ActDetailWithFragment.class);
									ArrayList<String> ids = new ArrayList<String>();
									ids.add(getItem(position).post_id);
									i.putExtra("type", 999);
									i.putExtra("ids", ids);
									i.putExtra("curIndex", 0);
									startActivity(i);
								}
							}));
					break;
				// message显示
				case 2:
					typeContent = getString(R.string.activity_commented_your_photo);
					ndholder.tvComment.setVisibility(View.VISIBLE);
					ndholder.ivPic.setVisibility(View.VISIBLE);
					// The comment text goes through EmojiParseMsgUtil, so emoji in it are shown as
					// spans.
					content = getItem(position).mess_content;
					ndholder.tvComment.setText(EmojiParseMsgUtil
							.getSpanByString(getActivity(), content));
					ViewGroup.MarginLayoutParams commentMargin = new ViewGroup.MarginLayoutParams(
							ndholder.ivPic.getLayoutParams());
					RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(
							commentMargin);
					commentParams.height = GetFocus4Edit.dp2px(getActivity(),
							50);
					commentParams.width = GetFocus4Edit.dp2px(getActivity(), 50);
					ndholder.ivPic.setLayoutParams(commentParams);
					if (getItem(position).pic_url != null
							&& !getItem(position).pic_url.equals("")) {
						ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
					} else {
						ndholder.ivPic
								.setImageURI(Uri
										.parse(""));
					}
					ndholder.ivPic
							.setOnClickListener((new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											getActivity(),
											ActDetailWithFragment.class);
									ArrayList<String> ids = new ArrayList<String>();
									ids.add(getItem(position).post_id);
									i.putExtra("type", 999);
									i.putExtra("ids", ids);
									i.putExtra("curIndex", 0);
									startActivity(i);
								}
							}));
					break;
				// 关注属性 显示对应状态
				case 3:
					typeContent = getString(R.string.activity_started_following_you);
					ndholder.tvComment.setVisibility(View.GONE);
					ndholder.ivPic.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams followMargin = new ViewGroup.MarginLayoutParams(
							ndholder.ivPic.getLayoutParams());
					RelativeLayout.LayoutParams followParams = new RelativeLayout.LayoutParams(
							followMargin);
					// The follow button is 44dp wide and 26dp high, smaller than the 50dp photo
					// used by the other types.
					followParams.height = GetFocus4Edit.dp2px(getActivity(),
							26);
					followParams.width = GetFocus4Edit.dp2px(getActivity(),
							44);
					ndholder.ivPic.setLayoutParams(followParams);
					// The listener keeps this row's position. Its click reads and changes
					// dataNewDynamic at that index.
					ndholder.ivPic
							.setOnClickListener(new OCL(
									position));
					// "0" (no relation) and "3" (they follow you only) show the follow icon; every
					// other state shows the other drawable.
					if (getItem(position).isConcerned.equals("0")
							|| getItem(position).isConcerned.equals("3")) {
						// The drawable is loaded through a "res" scheme Uri built from the
						// resource id, which SimpleDraweeView resolves like an image URL.
						ndholder.ivPic
								.setImageURI(new Uri.Builder()
										.scheme("res")
										.path(String
												.valueOf(R.drawable.addattention))
										.build());
					} else {
						ndholder.ivPic
								.setImageURI(new Uri.Builder()
										.scheme("res")
										.path(String
												.valueOf(R.drawable.a2wayfollow2))
										.build());
					}
					break;
				// 炸弹属性
				case 4:
					// A bomb row shows only the name, text and time. Both the picture and the
					// comment are hidden.
					typeContent = getString(R.string.activity_you_got_bomb);
					ndholder.tvComment.setVisibility(View.GONE);
					ndholder.ivPic.setVisibility(View.GONE);
					break;
				// 曝光属性 单击查看大图
				case 5:
					typeContent = getString(R.string.activity_exposed_your_photo);
					ViewGroup.MarginLayoutParams exposeMargin = new ViewGroup.MarginLayoutParams(
							ndholder.ivPic.getLayoutParams());
					RelativeLayout.LayoutParams exposeParams = new RelativeLayout.LayoutParams(
							exposeMargin);
					exposeParams.height = GetFocus4Edit.dp2px(getActivity(),
							50);
					exposeParams.width = GetFocus4Edit.dp2px(getActivity(), 50);
					// Visibility is set before the URL check, so the else branch below can still
					// hide it.
					ndholder.ivPic.setVisibility(View.VISIBLE);
					ndholder.ivPic.setLayoutParams(exposeParams);
					if (getItem(position).pic_url != null
							&& !getItem(position).pic_url.equals("")) {
						ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
					} else {
						// With no photo the view is hidden, unlike cases 1, 2, 6 and 8, which load an
						// empty Uri.
						ndholder.ivPic.setVisibility(View.GONE);
					}
					ndholder.tvComment.setVisibility(View.GONE);
					ndholder.ivPic
							.setOnClickListener((new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											getActivity(),
											ActDetailWithFragment.class);
									ArrayList<String> ids = new ArrayList<String>();
									ids.add(getItem(position).post_id);
									i.putExtra("type", 999);
									i.putExtra("ids", ids);
									i.putExtra("curIndex", 0);
									startActivity(i);
								}
							}));
					break;
				// 照片被举报 单击查看大图
				case 6:
					typeContent = getString(R.string.activity_your_photo_was_reported);
					ViewGroup.MarginLayoutParams reportMargin = new ViewGroup.MarginLayoutParams(
							ndholder.ivPic.getLayoutParams());
					RelativeLayout.LayoutParams reportParams = new RelativeLayout.LayoutParams(
							reportMargin);
					reportParams.height = GetFocus4Edit.dp2px(getActivity(),
							50);
					reportParams.width = GetFocus4Edit.dp2px(getActivity(), 50);
					// 不显示头像
					ndholder.ivHeader.setVisibility(View.GONE);
					// Only the user's header is hidden for a report. The reported photo still
					// shows and opens the detail screen.
					ndholder.ivPic.setVisibility(View.VISIBLE);
					ndholder.ivPic.setLayoutParams(reportParams);
					if (getItem(position).pic_url != null
							&& !getItem(position).pic_url.equals("")) {
						ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
					} else {
						ndholder.ivPic
								.setImageURI(Uri
										.parse(""));
					}
					ndholder.tvComment.setVisibility(View.GONE);
					ndholder.ivPic
							.setOnClickListener((new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											getActivity(),
											ActDetailWithFragment.class);
									ArrayList<String> ids = new ArrayList<String>();
									ids.add(getItem(position).post_id);
									i.putExtra("type", 999);
									i.putExtra("ids", ids);
									i.putExtra("curIndex", 0);
									startActivity(i);
								}
							}));
					break;
				// 评论被回复 message显示
				case 8:
					typeContent = getString(R.string.activity_replied_your_comment);
					// Same layout as a comment row (case 2): the reply text plus a 50dp photo that
					// opens the post.
					ndholder.tvComment.setVisibility(View.VISIBLE);
					ndholder.ivPic.setVisibility(View.VISIBLE);
					content = getItem(position).mess_content;
					ndholder.tvComment.setText(EmojiParseMsgUtil
							.getSpanByString(getActivity(), content));
					RelativeLayout.LayoutParams replyParams = new RelativeLayout.LayoutParams(
							new ViewGroup.MarginLayoutParams(ndholder.ivPic
									.getLayoutParams()));
					replyParams.height = GetFocus4Edit.dp2px(getActivity(),
							50);
					replyParams.width = GetFocus4Edit.dp2px(getActivity(), 50);
					ndholder.ivPic.setLayoutParams(replyParams);
					if (getItem(position).pic_url != null
							&& !getItem(position).pic_url.equals("")) {
						ndholder.ivPic.setImageURI(Uri.parse(getItem(position).pic_url));
					} else {
						ndholder.ivPic
								.setImageURI(Uri
										.parse(""));
					}
					ndholder.ivPic
							.setOnClickListener((new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											getActivity(),
											ActDetailWithFragment.class);
									ArrayList<String> ids = new ArrayList<String>();
									ids.add(getItem(position).post_id);
									i.putExtra("type", 999);
									i.putExtra("ids", ids);
									i.putExtra("curIndex", 0);
									startActivity(i);
								}
							}));
					break;
				default:
					break;
				}
				// The time text is formatted from the row's sec field by DateFormat.
				ndholder.tvTime.setText(DateFormat.DateFormatByLong(getItem(position).sec, getActivity()));

				String contentString = null;
				// user_name is never null here. For "Ann" the string is "Ann" plus typeContent,
				// and the name span covers 0 to 3 while the action span covers 3 to the end.
				if (user_name != null && !user_name.isEmpty()) {
					contentString = user_name + typeContent;
				} else {
					contentString = typeContent;
				}

				// user_name
				SpannableString ss = new SpannableString(contentString);
				// Tapping the name compares the stored USERID preference with from_user_id. It
				// opens ActMeMydata for the current user and ActMePersoninfo for anyone else.
				ss.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						// Copies tvName's paint so the name is drawn like the TextView's own text
						// rather than in the default link style.
						ds.set(ndholder.tvName.getPaint());
					}

					@Override
					public void onClick(View widget) {
						String s = ActionCommon.readPreference(
								getActivity(), "USERID", "");
						if (s.equals(getItem(position).from_user_id)) {
							UtilJump.jump2Act(getActivity(),
									ActMeMydata.class, new String[] { "fromFlag", "0", "username",
											getItem(position).user_name });
						} else {
							UtilJump.jump2Act(getActivity(),
									ActMePersoninfo.class, new String[] { "userid",
											getItem(position).from_user_id, "username",
											getItem(position).user_name });
						}
					}
				}, 0, user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// user_type
				ss.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.set(ndholder.tvType.getPaint());
					}

					// Clicking the action text does nothing.
					@Override
					public void onClick(View widget) {

					}
				}, user_name.length(), ss.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The spanned text replaces the plain name set before the switch.
				ndholder.tvName.setText(ss);
				// Without LinkMovementMethod the TextView would not pass taps to the
				// ClickableSpans.
				ndholder.tvName.setMovementMethod(LinkMovementMethod
						.getInstance());

				// The header always opens ActMePersoninfo, even for the user's own id. The name
				// span treats that case differently.
				ndholder.ivHeader.setOnClickListener(new View.OnClickListener() {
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
				return convertView;
			}

			// Holds the child views of one inflated row, so binding does not call findViewById
			// again.
			class NDViewHolder {
				public SimpleDraweeView ivHeader;
				public SimpleDraweeView ivPic;
				public TextView tvName;
				public TextView tvType;
				public TextView tvTime;
				public TextView tvComment;

			}
		};
		// The builder takes the adapter and its list, the list and tip views, the URL, and the
		// response and item classes used to parse replies.
		ListConfBuilder<Newdynamiclist> newdynamicbuilder = new ListConfBuilder<Newdynamiclist>();
		configurationdyNewDynamic = newdynamicbuilder
				.setAdapter(adapterNewDynamic, dataNewDynamic)
				.setView(lvNewDynamic, tipNewDynamic)
				.setURL(ConstantUrl.MESSAGE_GETUSERMESS)
				.setClass(Newdynamic.class, Newdynamiclist.class)
				.setTypeHTTP(1)
				.setOnListNetworkListener(new IFOnListNetworkListener() {

					@Override
					public void onDataLoadSuccess() {
						// A load can finish after onDestroyView has nulled the list, so nothing is
						// done then.
						if (lvNewDynamic != null) {
							lvNewDynamic.setEmptyView(emptyView);// 无数据显示空白图
							// The tip view is hidden once data arrives.
							tipNewDynamic.setVisibility(View.GONE);// 影藏返回提示图（返回失败才会用到）
							if (dataNewDynamic.size() <= 0) {
								emptyView.setVisibility(View.VISIBLE);
							}
							// More pages are turned off when the list is empty or its size is not
							// a multiple of the page size. With a page size of 10, 25 rows leave
							// 5, so no further page is asked for.
							if (dataNewDynamic.size() == 0
									|| dataNewDynamic.size()
											% ListConstant.LIST_SIZE != 0) {
								lvNewDynamic.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void onDataLoadFailure() {

					}
				}).build();
		// These flags are set on the built configuration after build(), and before initList reads
		// it.
		configurationdyNewDynamic.typeAutoRefresh = true;
		configurationdyNewDynamic.typeGetAll = false;
		configurationdyNewDynamic.typePage = false;
		configurationdyNewDynamic.typeShowSuccessToast = false;
		configurationdyNewDynamic.typeShowNoDataToast = false;
		actionNewDynamic = new ListAction<Newdynamiclist>(getActivity());
		// Until initList runs, nothing is requested and the list stays empty.
		actionNewDynamic.initList(configurationdyNewDynamic);
	}

	/**
	 * Query codes passed to getData and handed back to onSuccessReply and onFailureReply, telling
	 * them which request finished.
	 */
	private final int NET_ADDCONCERNEDPERSON = 1;
	private final int NET_CANCELCONCERNEDPERSON = 2;

	/**
	 * Click listener and network listener for the follow button of one row. The position is fixed
	 * when the row is bound.
	 */
	public class OCL implements View.OnClickListener,
			IFOnNetworkListener {
		int position;

		public OCL(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			// The request is sent for the user who sent this message.
			params.put("uid", dataNewDynamic.get(position).from_user_id);
			// 0：无关系 1：已关注 2：互相关注 3：我被对方关注

			if (dataNewDynamic.get(position).isConcerned.equals("0")
					|| dataNewDynamic.get(position).isConcerned.equals("3")) {
				IFNetworkGeneralAction.getData(getContext(), this,
						ConstantUrl.COMMON_ADDFOLLOWER, params,
						AttentionModel.class, NET_ADDCONCERNEDPERSON);
				if (dataNewDynamic.get(position).isConcerned.equals("0")) {
					dataNewDynamic.get(position).isConcerned = "1";
				} else {
					dataNewDynamic.get(position).isConcerned = "2";
				}
				// The row is redrawn before the server replies, so the button changes at once.
				// onFailureReply turns it back if the request fails.
				adapterNewDynamic.notifyDataSetChanged();

			} else {
				IFNetworkGeneralAction.getData(getContext(), this,
						ConstantUrl.COMMON_CANCELFOLLOWER, params,
						SimpleModel.class, NET_CANCELCONCERNEDPERSON);
				if (dataNewDynamic.get(position).isConcerned.equals("1")) {
					dataNewDynamic.get(position).isConcerned = "0";
				} else {
					dataNewDynamic.get(position).isConcerned = "3";
				}
				adapterNewDynamic.notifyDataSetChanged();
			}

		}

		@Override
		public void onSuccessReply(Object object, int queryCode) {
			switch (queryCode) {
			case NET_ADDCONCERNEDPERSON:
				// Posts on the default EventBus so other subscribers learn of the change: 0 after
				// a follow, 1 after an unfollow.
				EventBus.getDefault().post(new FollowingEvent(0));
				break;
			case NET_CANCELCONCERNEDPERSON:
				EventBus.getDefault().post(new FollowingEvent(1));
				break;
			}
		}

		@Override
		public void onFailureReply(String msg, int queryCode) {
			// A hint is shown, and isConcerned set in onClick is turned back.
			IFNetworkErrorHinter.hintError(getActivity(), msg);
			if (queryCode == NET_ADDCONCERNEDPERSON) {
				// Undoes the change from onClick. A failed follow moves 2 back to 3 and any other
				// state to 0. A failed unfollow moves 3 back to 2 and any other state to 1.
				dataNewDynamic.get(position).isConcerned = dataNewDynamic.get(position).isConcerned.equals("2") ? "3" : "0";
			} else if (queryCode == NET_CANCELCONCERNEDPERSON) {
				dataNewDynamic.get(position).isConcerned = dataNewDynamic.get(position).isConcerned.equals("3") ? "2" : "1";
			}
			// The adapter is gone once the view is destroyed.
			if (adapterNewDynamic != null) {
				adapterNewDynamic.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing before onCreateView or after onDestroyView, when the list view is null.
	 */
	public void setSelection(int pos) {
		if (lvNewDynamic != null) {
			lvNewDynamic.setSelection(pos);
		}
	}

	/**
	 * Reloads only when no rows are held and the tip view and action still exist. The tip is put
	 * into its refreshing state before the reload starts.
	 */
	public void refreshIfNeeded() {
		if (dataNewDynamic.size() == 0 && tipNewDynamic != null
				&& actionNewDynamic != null) {
			tipNewDynamic.setOnRefresh(true);
			actionNewDynamic.refresh();
		}
	}

}
