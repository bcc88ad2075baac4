/*
 * Shows the award winners of one post, whose id comes from the "id" intent extra. getAwardList
 * builds an adapter and a list configuration, puts that id into the refresh and load-more
 * parameters, and hands them to ListAction, which fills dataAward. Each row shows the winner's
 * name, the award amount, an avatar and a follow button. The inner OCL class handles the button
 * tap and is also the network listener for the follow request it sends, so the reply handlers see
 * the same row. A row tap opens the user's own data page or another person's profile.
 */
package com.welmelin.welmelin.activity.detail;

import android.annotation.SuppressLint;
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
import com.welmelin.welmelin.model.AwardItem;
import com.welmelin.welmelin.model.AwardList;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ActAwardDetail  extends ActBase{

	/**
	 * Query codes that tell the two follow replies apart in OCL's shared callbacks.
	 */
	private final int NET_CANCELCONCERNEDPERSON = 1;
	private final int NET_ADDCONCERNEDPERSON = 2;

	private MU_XListView							lvAwardlist;

	private ArrayList<AwardItem>				dataAward;

	private IFListAdapter<AwardItem>			adapterAward;

	private ListConfiguration<AwardItem>		configurationAward;
	private ListAction<AwardItem>				actionAward;
	private ImageView			ibtnBack;
	private MU_TipView							tipAwardlist;

	/**
	 * Post id, sent as "postId" with every list request.
	 */
	private String id;




	private RelativeLayout								mTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_award_detail);
		ibtnBack = (ImageView)findViewById(R.id.ibtn_back);
		lvAwardlist = (MU_XListView)findViewById(R.id.lv_goodlist);
		tipAwardlist = (MU_TipView)findViewById(R.id.tip_goodlist);
		mTopView = (RelativeLayout) findViewById(R.id.top);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.photo_winners_title));
		 // Tapping the top bar scrolls the list back to the first item.
		 mTopView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lvAwardlist.setSelection(0);
				}
			});
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActAwardDetail.this.finish();
			}
		});
		// The id must be read before getAwardList, which copies it into the request parameters.
		id = getIntent().getStringExtra("id");
		getAwardList();
	}

	@Override
	public void onDestroy() {
		// Listeners are cleared and views released before the parent teardown.
		lvAwardlist.setOnItemClickListener(null);
		lvAwardlist = null;
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		mTopView.setOnClickListener(null);
		mTopView = null;
		super.onDestroy();
	}

	public void getAwardList() {
		dataAward = new ArrayList<AwardItem>();
		adapterAward = new IFListAdapter<AwardItem>(dataAward,this){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Prefetches once a row within the last eight is bound; with 20 rows this starts
				// at position 12.
				if(position >= getCount() - 8 && !lvAwardlist.isPullLoading()
						&& !lvAwardlist.inNoMoreState()){
					lvAwardlist.startLoadMore();
				}
				AwardActivityViewHolder holder = null;
				if (convertView == null) {
					holder = new AwardActivityViewHolder();

					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_listfriend, null);
					holder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvNo = (TextView) convertView.findViewById(R.id.tv_no);
					holder.btnAttention = (Button) convertView.findViewById(R.id.btn_attention);
					convertView.setTag(holder);
				} else {
					holder = (AwardActivityViewHolder) convertView.getTag();
				}
				holder.tvName.setText(getItem(position).userName);
				// The ".0" pattern always prints one decimal place and no forced integer digit: 12
				// becomes "12.0" and 0.5 becomes ".5".
				DecimalFormat df = new DecimalFormat(".0");
				holder.tvNo.setText("￥"+df.format(getItem(position).award));
				holder.tvNo.setVisibility(View.VISIBLE);
			    // A null or blank logo sets an empty Uri instead.
			    if (getItem(position).userLogo != null && !getItem(position).userLogo.trim().equals("")) {
			    	holder.ivHeader.setImageURI(Uri.parse(getItem(position).userLogo));
				}else {
					holder.ivHeader.setImageURI(Uri.parse(""));
				}
				// The signed-in user's id is read from preferences, defaulting to "-1"; on the
				// user's own row the follow button is hidden.
				if(getItem(position).userId.equals(ActionCommon.readPreference(ActAwardDetail.this, "USERID", "-1"))){
					holder.btnAttention.setVisibility(View.GONE);

				}else {
					holder.btnAttention.setVisibility(View.VISIBLE);

					// A new OCL on every bind, so the listener always holds the row's current
					// index.
					holder.btnAttention.setOnClickListener(new OCL(position));
				}


				// 0 and 3 (followed by them only) show the add icon, 1 the checked icon, and
				// every other value the mutual-follow icon.
				if(getItem(position).relationShip == 0 || getItem(position).relationShip == 3){

					holder.btnAttention.setBackgroundResource(R.drawable.addattention);

				} else if(getItem(position).relationShip == 1){

					holder.btnAttention.setBackgroundResource(R.drawable.acheck2);

				} else{
					holder.btnAttention.setBackgroundResource(R.drawable.a2wayfollow2);
				}


				return convertView;
			}


			class AwardActivityViewHolder {
				public TextView tvName, tvNo;
				public SimpleDraweeView ivHeader;
				public Button btnAttention;
			}
		};

		ListConfBuilder<AwardItem> builder = new ListConfBuilder<AwardItem>();
		configurationAward = builder.setAdapter(adapterAward,dataAward)
				.setView(lvAwardlist,tipAwardlist)
				.setURL(ConstantUrl.POST_GETAWARDDETAIL)
				.setClass(AwardList.class, AwardItem.class)
				.setTypeHTTP(2)
				.setOnListNetworkListener(new IFOnListNetworkListener() {
					@Override
					public void onDataLoadSuccess() {
					}

					@Override
					public void onDataLoadFailure() {
					}
				})
				.build();
		lvAwardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position>0){
					// List positions run one ahead of dataAward indexes, so position 0 does
					// nothing and position p maps to item p-1.
					if(ActionCommon.readPreference(ActAwardDetail.this, "USERID", "").equals(dataAward.get(position-1).userId)){
						UtilJump.jump2Act(ActAwardDetail.this, ActMeMydata.class,"userid",dataAward.get(position-1).userId,"username",dataAward.get(position-1).userName,"userlogo",dataAward.get(position-1).userLogo);
					}else{
						UtilJump.jump2Act(ActAwardDetail.this, ActMePersoninfo.class,"userid",dataAward.get(position-1).userId,"username",dataAward.get(position-1).userName,"userlogo",dataAward.get(position-1).userLogo);
					}
				}
			}
		});
		configurationAward.typeAutoRefresh = true;
		configurationAward.typeGetAll = true;
		configurationAward.typePage = false;
		configurationAward.typeShowNoDataToast =false;
		// The same postId in both parameter sets makes refresh and load-more ask for the same
		// post's winners.
		configurationAward.loadMoreParams.put("postId",id);
		configurationAward.refreshParams.put("postId",id);
		actionAward = new ListAction<AwardItem>(this);
		actionAward.initList(configurationAward);
	}

	/**
	 * Holds a dataAward index, not a list position.
	 */
	public class OCL implements View.OnClickListener,IFOnNetworkListener{
		int position;
		public OCL(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_attention){
				RequestParams params = new RequestParams();
				// The request names the target user by "uid"; the current relation picks whether
				// to add or cancel.
				params.put("uid", dataAward.get(position).userId);
				if(dataAward.get(position).relationShip == 0 || dataAward.get(position).relationShip == 3){//交互状态（0：未关注，1：已关注，2：相互关注，3：被关注），此时添加关注
					IFNetworkGeneralAction.getData(ActAwardDetail.this, this, ConstantUrl.COMMON_ADDFOLLOWER,
							params, AttentionModel.class, NET_ADDCONCERNEDPERSON);
					// The row is updated before the reply arrives: add turns 0 into 1 and 3 into
					// 2, cancel turns 1 into 0 and 2 into 3. A failed reply shows an error hint
					// and turns the row back.
					if(dataAward.get(position).relationShip == 0){
						dataAward.get(position).relationShip = 1;
					}else{
						dataAward.get(position).relationShip = 2;
					}
					adapterAward.notifyDataSetChanged();
				}else{
					IFNetworkGeneralAction.getData(ActAwardDetail.this, this, ConstantUrl.COMMON_CANCELFOLLOWER,
							params, SimpleModel.class, NET_CANCELCONCERNEDPERSON);
					if(dataAward.get(position).relationShip == 1){
						dataAward.get(position).relationShip = 0;
					}else{
						dataAward.get(position).relationShip = 3;
					}
					adapterAward.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onSuccessReply(Object object, int queryCode) {
			// Success of a cancel posts FollowingEvent(1), and success of an add posts
			// FollowingEvent(0).
			switch (queryCode) {
				case NET_CANCELCONCERNEDPERSON:
					EventBus.getDefault().post(new FollowingEvent(1));
					break;
				case NET_ADDCONCERNEDPERSON:
					EventBus.getDefault().post(new FollowingEvent(0));
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailureReply(String errormessage, int queryCode) {
			IFNetworkErrorHinter.hintError(
					ActAwardDetail.this.getApplicationContext(),
					errormessage);
			// The row is put back from its current value: a failed add from 3 left 2, so it
			// returns to 3, and a failed add from 0 returns to 0. A failed cancel returns 3 to 2
			// and 0 to 1.
			if (queryCode == NET_ADDCONCERNEDPERSON) {
				dataAward.get(position).relationShip = dataAward.get(position).relationShip == 2 ? 3 : 0;
			} else if (queryCode == NET_CANCELCONCERNEDPERSON) {
				dataAward.get(position).relationShip = dataAward.get(position).relationShip == 3 ? 2 : 1;
			}
			adapterAward.notifyDataSetChanged();
		}

	}

}
