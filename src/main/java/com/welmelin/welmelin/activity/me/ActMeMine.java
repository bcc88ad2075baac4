/*
 * Shows one of four follow lists in a single list view, chosen once in onCreate from the intent's
 * style extra: the user's own followings or followers, or the followings or followers of another
 * user whose id and name also come from the intent. Each list has its own data array, adapter,
 * configuration and ListAction, but only the chosen set is built and the other three stay null.
 * Every adapter binds the same row layout and asks the list view to load more as it nears the end.
 * Follow buttons send add or cancel requests through OCL, which keeps the clicked row's position
 * and list type, updates that row's follow status when the reply comes and posts a FollowingEvent.
 */
package com.welmelin.welmelin.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.AttentionModel;
import com.welmelin.welmelin.model.Cancelconcernedperson;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.Myattention;
import com.welmelin.welmelin.model.MyattentionList;
import com.welmelin.welmelin.model.Myfans;
import com.welmelin.welmelin.model.MyfansList;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ActMeMine extends ActBase {
	private RelativeLayout mTopView;
	private ImageView ibtnBack;
	private TextView tvTitle;
	private MU_XListView lvMine;
	private MU_TipView tipMine;

	/**
	 * State for the own-following list, built only for style "0"; its rows are MyattentionList,
	 * whose isConcerned is compared as a number, not a string.
	 */
	private ListAction<MyattentionList> actionAttention;
	private ListConfiguration<MyattentionList> configurationAttention;
	private IFListAdapter<MyattentionList> adapterAttention;
	private ArrayList<MyattentionList> dataAttention;

	/**
	 * State for another user's followings, built only for style "2"; it shares the numeric
	 * isConcerned of MyattentionList.
	 */
	private ListAction<MyattentionList> actionPersonAttention;
	private ListConfiguration<MyattentionList> configurationPersonAttention;
	private IFListAdapter<MyattentionList> adapterPersonAttention;
	private ArrayList<MyattentionList> dataPersonAttention;

	/**
	 * State for the own-follower list, built for every style other than "0", "2" and "3";
	 * MyfansList keeps isConcerned as a string, so its checks use equals.
	 */
	private ListAction<MyfansList> actionFans;
	private ListConfiguration<MyfansList> configurationFans;
	private IFListAdapter<MyfansList> adapterFans;
	private ArrayList<MyfansList> dataFans;

	/**
	 * State for another user's followers, built only for style "3".
	 */
	private ListAction<MyfansList> actionPersonFans;
	private ListConfiguration<MyfansList> configurationPersonFans;
	private IFListAdapter<MyfansList> adapterPersonFans;
	private ArrayList<MyfansList> dataPersonFans;

	private String style; // 0：我的关注，2：他人的关注，3：他人的粉丝，其他：我的粉丝
	/**
	 * name is only used to prefix the titles of the other-user lists; id is sent as the uid
	 * parameter of those two lists.
	 */
	private String name, id;

	/**
	 * Query codes passed with each follow request and matched in both onSuccessReply switches to
	 * tell a cancel reply from an add reply.
	 */
	private final int NET_CANCELCONCERNEDPERSON = 0x1;
	private final int NET_ADDCONCERNEDPERSON = 0x2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mine);
		mTopView = (RelativeLayout) findViewById(R.id.top);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvMine = (MU_XListView) findViewById(R.id.lv_mine);
		tipMine = (MU_TipView) findViewById(R.id.tip_mine);

		Intent intentInit = getIntent();
		style = intentInit.getStringExtra("style");
		name = intentInit.getStringExtra("name");
		id = intentInit.getStringExtra("id");
		// The style tests here and in the item click handler must stay in step, since each branch
		// reads only the data array that its own branch built; a style such as "1" falls through
		// to the own-follower list.
		if (style.equals("0")) {
			tvTitle.setText(getResources().getString(R.string.my_following_title));
			getAttentionList();
		} else if (style.equals("2")) {
			tvTitle.setText(name + getResources().getString(R.string.other_following_title));
			getPersonAttentionList();
		} else if (style.equals("3")) {
			tvTitle.setText(name + getResources().getString(R.string.other_follower_title));
			getPersonFansList();
		} else {
			tvTitle.setText(getResources().getString(R.string.my_follower_title));
			getFansList();
		}

		// 触摸顶部回滚顶部
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvMine.setSelection(0);
			}
		});

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result intent carries no extras.
				ActMeMine.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		lvMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Position 0 is never mapped to data; every other row reads element position - 1,
				// so a click at position 3 opens element 2 of the array for the current style.
				if (position > 0) {
					String uid;
					String uname;
					String logo;
					if (style.equals("0")) {
						uid = dataAttention.get(position - 1).user_id;
						uname = dataAttention.get(position - 1).user_name;
						logo = dataAttention.get(position - 1).user_logo;
					} else if (style.equals("2")) {
						uid = dataPersonAttention.get(position - 1).user_id;
						uname = dataPersonAttention.get(position - 1).user_name;
						logo = dataPersonAttention.get(position - 1).user_logo;
					} else if (style.equals("3")) {
						uid = dataPersonFans.get(position - 1).user_id;
						uname = dataPersonFans.get(position - 1).user_name;
						logo = dataPersonFans.get(position - 1).user_logo;
					} else {
						uid = dataFans.get(position - 1).user_id;
						uname = dataFans.get(position - 1).user_name;
						logo = dataFans.get(position - 1).user_logo;
					}
					// The stored USERID, read with an empty default, decides the screen: a row
					// whose id matches opens ActMeMydata, any other opens ActMePersoninfo, both
					// with the same three extras.
					if (ActionCommon.readPreference(ActMeMine.this, "USERID", "").equals(uid)) {
						UtilJump.jump2Act(ActMeMine.this, ActMeMydata.class, "userid", uid, "username", uname, "userlogo", logo);
					} else {
						UtilJump.jump2Act(ActMeMine.this, ActMePersoninfo.class, "userid", uid, "username", uname, "userlogo", logo);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Clearing the listeners and nulling the views and adapters after super drops the
		// references they keep to this activity and its anonymous classes.
		super.onDestroy();
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		mTopView.setOnClickListener(null);
		mTopView = null;
		lvMine.setOnItemClickListener(null);
		lvMine = null;
		adapterAttention = null;
		adapterFans = null;
		adapterPersonAttention = null;
		adapterPersonFans = null;
	}

	// 反馈消息处理
	@Override
	public void onSuccessReply(Object object, int queryCode) {
		// In this class only the cancel request from the own-following list is sent through
		// IFGetNetworkData; add and cancel requests sent by OCL pass OCL itself as listener and
		// are handled in its own onSuccessReply.
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		// Cancel requests from the style "0" list arrive here. That row has already been removed
		// when the click happened; the profile's following count is told, as the other lists do.
		case NET_CANCELCONCERNEDPERSON:
			EventBus.getDefault().post(new FollowingEvent(1));
			break;
		case NET_ADDCONCERNEDPERSON:
			break;
		default:
			break;
		}
	}

	/**
	 * Maps null to the empty string and returns any other string unchanged.
	 */
	private String getIsNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Builds the own-follower list: data array, adapter, then a configuration tied to that
	 * adapter, the list view and the tip view, and finally a ListAction started with that
	 * configuration.
	 */
	private void getFansList() {
		// 粉丝列表
		dataFans = new ArrayList<MyfansList>();
		// 粉丝列表数据适配器
		adapterFans = new IFListAdapter<MyfansList>(dataFans, ActMeMine.this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Asks for the next page once a row within the last eight positions is bound: with
				// getCount() at 20, positions 12 to 19 call startLoadMore, unless a pull load is
				// running or the list is in its no-more state.
				if (position >= getCount() - 8) {
					if (!lvMine.isPullLoading() && !lvMine.inNoMoreState()) {
						lvMine.startLoadMore();
					}
				}
				final FansViewHolder fansholder;
				// A row view is inflated and its children looked up only when no recycled view is
				// offered; the holder rides in the view's tag so a recycled view skips
				// findViewById.
				if (convertView == null) {
					fansholder = new FansViewHolder();
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, null);
					fansholder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
					fansholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					fansholder.tvSignature = (TextView) convertView.findViewById(R.id.tv_no);
					fansholder.btnAttention = (Button) convertView.findViewById(R.id.btn_attention);
					convertView.setTag(fansholder);
				} else {
					fansholder = (FansViewHolder) convertView.getTag();
				}

				fansholder.tvName.setText(dataFans.get(position).user_name);
				if (getItem(position).user_sign != null) {
					fansholder.tvSignature.setText(getItem(position).user_sign);
				} else {
					fansholder.tvSignature.setText("");
				}
				// A null or empty logo still gets setImageURI with an empty Uri, so a recycled row
				// never keeps the previous user's picture.
				if (dataFans.get(position).user_logo != null && !dataFans.get(position).user_logo.equals("")) {
					fansholder.ivHeader.setImageURI(Uri.parse(dataFans.get(position).user_logo));
				} else {
					fansholder.ivHeader.setImageURI(Uri.parse(""));
				}
				// A new OCL is attached on every bind so that a recycled button carries the
				// position it now shows; type 1 makes OCL read dataFans, and status "0" or "3"
				// shows addattention, "1" acheck2, anything else a2wayfollow2.
				fansholder.btnAttention.setOnClickListener(new OCL(position, 1));
				// 0:未关注,1:已关注,2:相互关注,3:关注我的
				if (dataFans.get(position).isConcerned.equals("0") || dataFans.get(position).isConcerned.equals("3")) {
					fansholder.btnAttention.setBackgroundResource(R.drawable.addattention);
				} else if (dataFans.get(position).isConcerned.equals("1")) {
					fansholder.btnAttention.setBackgroundResource(R.drawable.acheck2);
				} else {
					fansholder.btnAttention.setBackgroundResource(R.drawable.a2wayfollow2);
				}
				return convertView;
			}

			class FansViewHolder {
				public SimpleDraweeView ivHeader;
				public TextView tvName, tvSignature;
				public Button btnAttention;
			}

		};
		// 粉丝列表基础数据配置
		ListConfBuilder<MyfansList> builderFans = new ListConfBuilder<MyfansList>();
		// The flags are set on the built configuration before initList receives it; this list
		// sends no uid, unlike the two other-user lists.
		configurationFans = builderFans.setAdapter(adapterFans, dataFans).setView(lvMine, tipMine).setURL(ConstantUrl.MY_MYFANS)
				.setClass(Myfans.class, MyfansList.class).setTypeHTTP(1).build();
		configurationFans.typeAutoRefresh = true;
		configurationFans.typePage = true;
		configurationFans.typeShowNoDataToast = false;
		configurationFans.typeShowSuccessToast = false;

		actionFans = new ListAction<MyfansList>(this);
		actionFans.initList(configurationFans);
	}

	/**
	 * Builds the own-following list in the same order as getFansList, but its button cancels the
	 * follow directly instead of going through OCL.
	 */
	private void getAttentionList() {
		// 关注列表
		dataAttention = new ArrayList<MyattentionList>();

		// 关注列表数据适配器
		adapterAttention = new IFListAdapter<MyattentionList>(dataAttention, ActMeMine.this) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (position >= getCount() - 8) {
					if (!lvMine.isPullLoading() && !lvMine.inNoMoreState()) {
						lvMine.startLoadMore();
					}
				}

				final AttentionViewHolder attentionholder;
				if (convertView == null) {
					attentionholder = new AttentionViewHolder();
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, null);
					attentionholder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
					attentionholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					attentionholder.tvSignature = (TextView) convertView.findViewById(R.id.tv_no);
					attentionholder.btnAttention = (Button) convertView.findViewById(R.id.btn_attention);
					convertView.setTag(attentionholder);
				} else {
					attentionholder = (AttentionViewHolder) convertView.getTag();
				}
				attentionholder.tvName.setText(getItem(position).user_name);
				if (getItem(position).user_sign != null) {
					attentionholder.tvSignature.setText(getItem(position).user_sign);
				} else {
					attentionholder.tvSignature.setText("");
				}
				if (getItem(position).user_logo != null && !getItem(position).user_logo.equals("")) {
					attentionholder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
				} else {
					attentionholder.ivHeader.setImageURI(Uri.parse(""));
				}

				// 0:未关注,1:已关注,2:相互关注,3:关注我的
				if (getItem(position).isConcerned == 1) {
					attentionholder.btnAttention.setBackgroundResource(R.drawable.acheck2);
				} else {
					attentionholder.btnAttention.setBackgroundResource(R.drawable.a2wayfollow2);
				}
				// The listener captures the final position of this bind; the cancel request
				// carries that row's user_id under uid and its reply goes to the activity's
				// onSuccessReply.
				attentionholder.btnAttention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消关注并从列表中移除
						RequestParams params = new RequestParams();
						params.put("uid", getItem(position).user_id);
						ActMeMine.this.IFGetNetworkData(ConstantUrl.COMMON_CANCELFOLLOWER, params, Cancelconcernedperson.class,
								NET_CANCELCONCERNEDPERSON);
						// The row is dropped right after the request is sent, without waiting for
						// the reply, and the rows after it shift up by one before the list
						// redraws.
						dataAttention.remove(position);
						adapterAttention.notifyDataSetChanged();
					}
				});
				return convertView;
			}

			class AttentionViewHolder {
				public SimpleDraweeView ivHeader;
				public TextView tvName, tvSignature;
				public Button btnAttention;
			}

		};
		// 关注列表基础数据配置
		ListConfBuilder<MyattentionList> builderAttention = new ListConfBuilder<MyattentionList>();
		configurationAttention = builderAttention.setAdapter(adapterAttention, dataAttention).setView(lvMine, tipMine)
				.setURL(ConstantUrl.MY_MYFOLLOWERS).setClass(Myattention.class, MyattentionList.class)
				.setTypeHTTP(1).build();

		configurationAttention.typeAutoRefresh = true;
		configurationAttention.typePage = true;
		configurationAttention.typeShowNoDataToast = false;
		configurationAttention.typeShowSuccessToast = false;

		actionAttention = new ListAction<MyattentionList>(this);
		actionAttention.initList(configurationAttention);
	}

	/**
	 * Builds another user's following list; the same id is put into both loadMoreParams and
	 * refreshParams, so whichever map the list action sends carries the viewed user's uid.
	 */
	private void getPersonAttentionList() {
		// 个人关注列表
		dataPersonAttention = new ArrayList<MyattentionList>();

		// 个人关注列表数据适配器
		adapterPersonAttention = new IFListAdapter<MyattentionList>(dataPersonAttention, ActMeMine.this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (position >= getCount() - 8) {
					if (!lvMine.isPullLoading() && !lvMine.inNoMoreState()) {
						lvMine.startLoadMore();
					}
				}

				final PersonAttentionViewHolder attentionholder;
				if (convertView == null) {
					attentionholder = new PersonAttentionViewHolder();
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, null);
					attentionholder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
					attentionholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					attentionholder.tvSignature = (TextView) convertView.findViewById(R.id.tv_no);
					attentionholder.btnFollow = (Button) convertView.findViewById(R.id.btn_attention);
					convertView.setTag(attentionholder);
				} else {
					attentionholder = (PersonAttentionViewHolder) convertView.getTag();
				}
				attentionholder.tvName.setText(getItem(position).user_name);
				if (getItem(position).user_sign != null) {
					attentionholder.tvSignature.setText(getItem(position).user_sign);
				} else {
					attentionholder.tvSignature.setText("");
				}
				if (getItem(position).user_logo != null && !getItem(position).user_logo.equals("")) {
					attentionholder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
				} else {
					attentionholder.ivHeader.setImageURI(Uri.parse(""));
				}

				// The button is hidden on the row of the signed-in user, read with a default of
				// "-1"; a row with a null user_id keeps its button visible.
				if (getItem(position).user_id != null
						&& getItem(position).user_id.equals(ActionCommon.readPreference(ActMeMine.this,
								"USERID", "-1"))) {
					attentionholder.btnFollow.setVisibility(View.GONE);
				} else {
					attentionholder.btnFollow.setVisibility(View.VISIBLE);
					// 0 or 3 shows addattention, 1 shows acheck2, and 2 or any other value shows
					// a2wayfollow2.
					if (getItem(position).isConcerned == 0 || getItem(position).isConcerned == 3) {
						attentionholder.btnFollow.setBackgroundResource(R.drawable.addattention);
					} else if (getItem(position).isConcerned == 1) {
						attentionholder.btnFollow.setBackgroundResource(R.drawable.acheck2);
					} else {
						attentionholder.btnFollow.setBackgroundResource(R.drawable.a2wayfollow2);
					}
				}
				// The OCL is attached even when the button is gone, so a later bind that shows it
				// again already has the current position; type 2 selects dataPersonAttention.
				attentionholder.btnFollow.setOnClickListener(new OCL(position, 2));
				return convertView;
			}

			class PersonAttentionViewHolder {
				public SimpleDraweeView ivHeader;
				public TextView tvName, tvSignature;
				public Button btnFollow;
			}

		};
		// 个人关注列表基础数据配置
		ListConfBuilder<MyattentionList> builderPersonAttention = new ListConfBuilder<MyattentionList>();
		configurationPersonAttention = builderPersonAttention.setAdapter(adapterPersonAttention, dataPersonAttention).setView(lvMine, tipMine)
				.setURL(ConstantUrl.COMMON_GETFOLLOWERSBYUSERID).setClass(Myattention.class, MyattentionList.class)
				.setTypeHTTP(1).build();

		configurationPersonAttention.typeAutoRefresh = true;
		configurationPersonAttention.typePage = true;
		configurationPersonAttention.typeShowNoDataToast = false;
		configurationPersonAttention.typeShowSuccessToast = false;
		configurationPersonAttention.loadMoreParams.put("uid", id);
		configurationPersonAttention.refreshParams.put("uid", id);

		actionPersonAttention = new ListAction<MyattentionList>(this);
		actionPersonAttention.initList(configurationPersonAttention);
	}

	/**
	 * Builds another user's follower list, with the viewed user's id as uid in both parameter
	 * maps, like getPersonAttentionList.
	 */
	private void getPersonFansList() {
		// 个人粉丝列表
		dataPersonFans = new ArrayList<MyfansList>();
		// 个人粉丝列表数据适配器
		adapterPersonFans = new IFListAdapter<MyfansList>(dataPersonFans, ActMeMine.this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (position >= getCount() - 8) {
					if (!lvMine.isPullLoading() && !lvMine.inNoMoreState()) {
						lvMine.startLoadMore();
					}
				}
				final PersonFansViewHolder fansholder;
				if (convertView == null) {
					fansholder = new PersonFansViewHolder();
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, null);
					fansholder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
					fansholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					fansholder.tvSignature = (TextView) convertView.findViewById(R.id.tv_no);
					fansholder.btnFollow = (Button) convertView.findViewById(R.id.btn_attention);
					convertView.setTag(fansholder);
				} else {
					fansholder = (PersonFansViewHolder) convertView.getTag();
				}
				fansholder.tvName.setText(getItem(position).user_name);
				if (getItem(position).user_sign != null) {
					fansholder.tvSignature.setText(getItem(position).user_sign);
				} else {
					fansholder.tvSignature.setText("");
				}
				if (getItem(position).user_logo != null && !getItem(position).user_logo.equals("")) {
					fansholder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));
				} else {
					fansholder.ivHeader.setImageURI(Uri.parse(""));
				}
				// The button shows only when user_id is non-null and differs from the stored
				// USERID, so unlike the following list a row with a null user_id hides it.
				if (getItem(position).user_id != null
						&& !getItem(position).user_id.equals(ActionCommon.readPreference(ActMeMine.this, "USERID",
								"-1"))) {
					fansholder.btnFollow.setVisibility(View.VISIBLE);
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (getItem(position).isConcerned.equals("0") || getItem(position).isConcerned.equals("3")) {
						fansholder.btnFollow.setBackgroundResource(R.drawable.addattention);
					} else if (getItem(position).isConcerned.equals("1")) {
						fansholder.btnFollow.setBackgroundResource(R.drawable.acheck2);
					} else {
						fansholder.btnFollow.setBackgroundResource(R.drawable.a2wayfollow2);
					}
				} else {
					fansholder.btnFollow.setVisibility(View.GONE);
				}
				// Type 3 tells OCL to read dataPersonFans.
				fansholder.btnFollow.setOnClickListener(new OCL(position, 3));
				return convertView;
			}

			class PersonFansViewHolder {
				public SimpleDraweeView ivHeader;
				public TextView tvName, tvSignature;
				public Button btnFollow;
			}

		};
		// 个人粉丝列表基础数据配置
		ListConfBuilder<MyfansList> builderPersonFans = new ListConfBuilder<MyfansList>();
		configurationPersonFans = builderPersonFans.setAdapter(adapterPersonFans, dataPersonFans).setView(lvMine, tipMine)
				.setURL(ConstantUrl.COMMON_GETFANSBYUSERID).setClass(Myfans.class, MyfansList.class)
				.setTypeHTTP(1).build();
		configurationPersonFans.typeAutoRefresh = true;
		configurationPersonFans.typeShowNoDataToast = false;
		configurationPersonFans.typeShowSuccessToast = false;
		configurationPersonFans.typePage = true;
		configurationPersonFans.loadMoreParams.put("uid", id);
		configurationPersonFans.refreshParams.put("uid", id);
		actionPersonFans = new ListAction<MyfansList>(this);
		actionPersonFans.initList(configurationPersonFans);
	}

	/**
	 * One click listener per bound row that also receives that row's network reply: position
	 * indexes the array picked by type, with 1 for dataFans, 2 for dataPersonAttention and any
	 * other value for dataPersonFans.
	 */
	public class OCL implements View.OnClickListener, IFOnNetworkListener {
		int position;
		int type;

		public OCL(int p, int t) {
			this.position = p;
			this.type = t;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the clicked view is btn_attention, the button every adapter attaches
			// OCL to.
			if (v.getId() == R.id.btn_attention) {
				RequestParams params = new RequestParams();
				if (type == 1) {
					params.put("uid", dataFans.get(position).user_id);
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (dataFans.get(position).isConcerned.equals("0") || dataFans.get(position).isConcerned.equals("3")) {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class,
								NET_ADDCONCERNEDPERSON);
					} else {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_CANCELFOLLOWER, params, SimpleModel.class,
								NET_CANCELCONCERNEDPERSON);
					}
				} else if (type == 2) {
					params.put("uid", dataPersonAttention.get(position).user_id);
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (dataPersonAttention.get(position).isConcerned == 0 || dataPersonAttention.get(position).isConcerned == 3) {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class,
								NET_ADDCONCERNEDPERSON);
					} else {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_CANCELFOLLOWER, params, SimpleModel.class,
								NET_CANCELCONCERNEDPERSON);
					}
				} else {
					params.put("uid", dataPersonFans.get(position).user_id);
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (dataPersonFans.get(position).isConcerned.equals("0") || dataPersonFans.get(position).isConcerned.equals("3")) {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class,
								NET_ADDCONCERNEDPERSON);
					} else {
						IFNetworkGeneralAction.getData(ActMeMine.this, this, ConstantUrl.COMMON_CANCELFOLLOWER, params, SimpleModel.class,
								NET_CANCELCONCERNEDPERSON);
					}
				}
			}
		}

		@Override
		public void onSuccessReply(Object response, int queryCode) {
			// Updates only the captured row and redraws its adapter; the status the row ends up in
			// is what decides the next click, so an add reply turns the button into a cancel and a
			// cancel reply turns it back.
			switch (queryCode) {
			case NET_CANCELCONCERNEDPERSON:
				if (type == 1) {
					// Rows of the own-follower list always become "3" after a cancel, whatever
					// they held before.
					dataFans.get(position).isConcerned = "3";
					adapterFans.notifyDataSetChanged();
				} else if (type == 2) {
					// A cancel moves 1 to 0 and 2 to 3, and leaves any other status unchanged.
					if (dataPersonAttention.get(position).isConcerned == 1) {
						dataPersonAttention.get(position).isConcerned = 0;
					} else if (dataPersonAttention.get(position).isConcerned == 2) {
						dataPersonAttention.get(position).isConcerned = 3;
					}
					adapterPersonAttention.notifyDataSetChanged();
				} else {
					if (dataPersonFans.get(position).isConcerned.equals("1")) {
						dataPersonFans.get(position).isConcerned = "0";
					} else if (dataPersonFans.get(position).isConcerned.equals("2")) {
						dataPersonFans.get(position).isConcerned = "3";
					}
					adapterPersonFans.notifyDataSetChanged();
				}
				// Posted after every cancel reply, for all three types.
				EventBus.getDefault().post(new FollowingEvent(1));
				break;
			case NET_ADDCONCERNEDPERSON:
				if (type == 1) {
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					dataFans.get(position).isConcerned = "2";
					adapterFans.notifyDataSetChanged();
				} else if (type == 2) {
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (dataPersonAttention.get(position).isConcerned == 3) {
						dataPersonAttention.get(position).isConcerned = 2;
					} else {
						dataPersonAttention.get(position).isConcerned = 1;
					}
					adapterPersonAttention.notifyDataSetChanged();
				} else {
					// 0:未关注,1:已关注,2:相互关注,3:关注我的
					if (dataPersonFans.get(position).isConcerned.equals("3")) {
						dataPersonFans.get(position).isConcerned = "2";
					} else {
						dataPersonFans.get(position).isConcerned = "1";
					}
					adapterPersonFans.notifyDataSetChanged();
				}
				// Posted after every add reply, for all three types.
				EventBus.getDefault().post(new FollowingEvent(0));
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailureReply(String msg, int code) {
			// Only shows the message; the row keeps its status, no event is posted and the button
			// can be clicked again.
			IFNetworkErrorHinter.hintError(getApplicationContext(), msg);
		}
	};

}
