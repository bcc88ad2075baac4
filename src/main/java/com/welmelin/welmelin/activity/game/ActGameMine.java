/*
 * Shows the user's own posts in three tabs picked by a radio group: hidden, showing and exposed.
 * Each tab has its own data list, adapter, list configuration and saved scroll position, and all
 * three configurations drive the same list view and tip view. The hidden tab is configured and
 * loaded in onCreate. The other two configurations are built the first time their tab is chosen,
 * and a tab switch rebinds the list through a new ListAction. A single adapter class renders every
 * tab, choosing its row count and layout from the checked radio button. Row taps go to a listener
 * that opens detail, map or agreement screens, or sends a show request and drops the row.
 */
package com.welmelin.welmelin.activity.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_Toast;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Feedback;
import com.welmelin.welmelin.model.Mypost;
import com.welmelin.welmelin.model.MypostList;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * All three tabs share one MU_XListView, one MU_TipView and one empty-text view, so any load
 * callback must check which tab is checked before touching them.
 */
public class ActGameMine extends ActBase {

	private ImageView ibtnBack;
	private RadioGroup mRadioGroup;
	private MU_XListView lvMydata;
	private MU_TipView lvTip;
	private TextView tvName;
	private TextView tvEmptyView;
	private RelativeLayout mTopView;

	/**
	 * Each list is handed both to its adapter and to its configuration's setAdapter, so the
	 * adapter reads the same instance the list layer fills.
	 */
	private ArrayList<MypostList> dataHidden;
	private ArrayList<MypostList> dataShowing;
	private ArrayList<MypostList> dataExposed;

	private DataAdapter<MypostList> adapterHidden;
	private DataAdapter<MypostList> adapterShowing;
	private DataAdapter<MypostList> adapterExposed;
	
	private ListConfiguration<MypostList> configurationHidden;
	private ListConfiguration<MypostList> configurationShowing;
	private ListConfiguration<MypostList> configurationExposed;
	/**
	 * First visible row of each tab, saved when leaving the tab and restored with setSelection on
	 * return.
	 */
	private int positionHidden = 0;
	private int  positionShowing = 0;
	private int positionExposed = 0;
	/**
	 * Holds the tab that was checked before the current change, so OCHL knows whose scroll
	 * position to save. It starts at rb_hidden to match the tab loaded in onCreate.
	 */
	private int mCheckedId = R.id.rb_hidden;
	
	/**
	 * Query code sent with the show request and matched again in OCL.onSuccessReply.
	 */
	private final int NET_SHOWHIDEPIC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_mine);
		IFsetShowWaitingDialog(false);

		mTopView = (RelativeLayout) findViewById(R.id.top);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		tvName = (TextView) findViewById(R.id.tv_title);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_check);
		lvMydata = (MU_XListView) findViewById(R.id.lv_mydata);
		lvTip = (MU_TipView) findViewById(R.id.tip_view);
		tvEmptyView = (TextView) findViewById(R.id.tv_nomessage);

		// 标题
		tvName.setText(R.string.my_hidden_photos_title);

		// 后退
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActGameMine.this.finish();
			}
		});

		// 头部滚动到顶部
		mTopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvMydata.setSelection(0);
			}
		});
		// Tab switches save and restore scroll positions and rebind the list to the chosen
		// configuration.
		mRadioGroup.setOnCheckedChangeListener(new OCHL());

		// 适配器
		dataHidden = new ArrayList<MypostList>();
		dataShowing = new ArrayList<MypostList>();
		dataExposed = new ArrayList<MypostList>();

		// Every adapter wraps the same list instance that is later passed to its configuration.
		adapterHidden = new DataAdapter<MypostList>(dataHidden, this);
		adapterShowing = new DataAdapter<MypostList>(dataShowing, this);
		adapterExposed = new DataAdapter<MypostList>(dataExposed, this);

		// 列表配置与构建者
		ListConfBuilder<MypostList> builder = new ListConfBuilder<MypostList>();
		
		// All three tabs use the same URL and classes and differ only in the "type" request
		// parameter.
		configurationHidden = builder.setAdapter(adapterHidden, dataHidden)
				.setView(lvMydata, lvTip).setURL(ConstantUrl.MY_MYHOME)
				.setClass(Mypost.class, MypostList.class).setTypeHTTP(2)
				.setOnListNetworkListener(new IFOnListNetworkListener() {

					@Override
					public void onDataLoadSuccess() {
						// A load can finish after the user has switched tabs, so the shared empty
						// view is changed only while the hidden tab is still checked.
						if(dataHidden.size()<=0&&mRadioGroup.getCheckedRadioButtonId()==R.id.rb_hidden){
							lvTip.setVisibility(View.GONE);// 进度条
							tvEmptyView.setText(R.string.empty_hidden_photos);
							tvEmptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onDataLoadFailure() {

					}
				}).build();

		/**
		 * 列表配置
		 */
		configurationHidden.typeAutoRefresh = true;// 是否自动刷新
		configurationHidden.typePage = false;
		configurationHidden.typeGetAll = false;
		configurationHidden.typeShowNoDataToast = false;
		configurationHidden.typeShowSuccessToast = false;// 是否显示成功提示

		/**
		 * 网络请求参数
		 */
		configurationHidden.refreshParams.put("type", 2);
		configurationHidden.loadMoreParams.put("type", 2);
		ListAction<MypostList> action = new ListAction<MypostList>(this);
		// Binds the hidden configuration to the shared list view; OCHL creates a new ListAction on
		// every tab switch.
		action.initList(configurationHidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are detached before their views are dropped. Any later use of these fields,
		// such as a late load callback, would meet null.
		mTopView.setOnClickListener(null);
		mTopView = null;
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		mRadioGroup.setOnCheckedChangeListener(null);
		mRadioGroup = null;
		lvMydata = null;
		lvTip = null;
		configurationHidden = null;
		configurationExposed = null;
		configurationShowing = null;
		adapterExposed = null;
		adapterHidden = null;
		adapterShowing = null;
		dataHidden = null;
		dataExposed = null;
		dataShowing = null;
	}

	/**
	 * One adapter class serves every tab, and getCount and getView branch on the currently checked
	 * radio button rather than on which list the adapter holds.
	 */
	class DataAdapter<T> extends BaseAdapter {
		private ArrayList<MypostList> data;

		public DataAdapter(ArrayList<MypostList> data, Context c) {
			this.data = data;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (data != null) {
				if(mRadioGroup.getCheckedRadioButtonId()==R.id.rb_showing){
					if(data.size()==0){
						size = 0;
					}else{
						// In the showing tab each row holds three posts, so the count is a ceiling
						// division: 7 posts give 6/3+1 = 3 rows (3, 3, 1) and 6 posts give 5/3+1 =
						// 2. The zero case is separate because (0-1)/3+1 would truncate to 1 and
						// add an empty row.
						size = (data.size()-1) / 3 + 1;
					}
				}else{
					size= data.size();
				}
			}
			return size;
		}

		@Override
		public MypostList getItem(int position) {
			// Indexes the raw post list. In the showing tab, callers pass position*3+k instead of
			// the row index.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int screenWidth = 0;
			int itemWidth = 0;
			ViewHolder holder = null;
			// Starts a load-more when the row is among the last five, unless a pull-load is
			// running or the list is in its no-more state. With a count of 20, rows 15 to 19
			// trigger it; in the showing tab that is five rows, or up to 15 posts.
			if(position>=getCount()-5&&!lvMydata.isPullLoading()&&!lvMydata.inNoMoreState()){
				lvMydata.startLoadMore();
			}
			if (convertView == null) {
				holder = new ViewHolder();
				// The inflated row holds both the single-post layout and the three-thumbnail
				// layout, and the block that follows the tab branches shows only one of them.
				convertView = LayoutInflater.from(ActGameMine.this).inflate(
						R.layout.item_me_mycollection, parent, false);
				
				holder.ivPicture = (SimpleDraweeView) convertView.findViewById(R.id.iv_picture);
				
				holder.ivPic1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic1);
				holder.ivPic2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic2);
				holder.ivPic3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic3);
				holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tvNear = (TextView) convertView.findViewById(R.id.tv_near);
				holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
				holder.tvExpno = (TextView) convertView.findViewById(R.id.tv_expno);
				holder.btnShow = (TextView) convertView.findViewById(R.id.btn_show);
				
				// Draws a 2 px green outline with 5 px corners as the show button's background,
				// built once per inflated row.
				GradientDrawable drawable = new GradientDrawable();  
				drawable.setShape(GradientDrawable.RECTANGLE);  
				drawable.setStroke(2, 0xFF3EBF6F);  
				drawable.setCornerRadius(5);  
				drawable.setBounds(0,0,0,0);
				holder.btnShow.setBackgroundDrawable(drawable);
				
				holder.rlCollection = (RelativeLayout) convertView.findViewById(R.id.rl_collection);
				holder.llMydata = (RelativeLayout) convertView.findViewById(R.id.ll_mydata);
				// Makes each thumbnail square at a third of the screen width, for example 360 x
				// 360 on a 1080-wide screen. The width is measured only when a row is inflated.
				screenWidth = GetFocus4Edit.getScreenWidth(ActGameMine.this);
				itemWidth = screenWidth/3;
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(itemWidth, itemWidth);
				holder.ivPic1.setLayoutParams(lp);
				holder.ivPic2.setLayoutParams(lp);
				holder.ivPic3.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden tab: shows the post time, the address, a value that grows with elapsed time,
			// and how near other activity is, and offers the show button.
			if(mRadioGroup.getCheckedRadioButtonId()==R.id.rb_hidden){
				holder.btnShow.setVisibility(View.VISIBLE);
				holder.btnShow.setOnClickListener(new OCL(position));
				SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	// Post times are in seconds. The long literal keeps the product in long arithmetic
		    	// before it becomes milliseconds for Date.
		    	Date myTime = new Date(getItem(position).time*1000L);
		    	holder.tvDay.setText(matter.format(myTime));
		    	holder.tvPosition.setText(getItem(position).address);
		    	try {
		    		Date date = new Date(System.currentTimeMillis());
					// Converts now to seconds so it matches the post time passed to
					// DateFormat.timeDiff. If that throws, the exception is logged and tvMoney
					// keeps whatever text the recycled row had.
					long time = date.getTime()/1000;
					long gold = DateFormat.timeDiff(getItem(position).time, time);
					holder.tvMoney.setText("¥ "+gold);
				} catch (Exception e) {
					MULog.printException(e);
				}
		    	holder.tvMoney.setOnClickListener(new OCL(position));
		    	// Distance bands: 0 hides the line; values strictly between 1 and 1000 show
		    	// metres; every other value, including 1000 and above, shows whole kilometres
		    	// truncated. For example, 12345 becomes 12 km and takes color distance2, because 5
		    	// to 50 km use distance2, below 5 uses distance3 and above 50 uses distance1.
		    	if(getItem(position).distance == 0){
		    		holder.tvNear.setText("你的藏宝1米内有人活动");
		    		holder.tvNear.setTextColor(getResources().getColor(R.color.distance3));
		    		holder.tvNear.setVisibility(View.GONE);
		    	}else if(getItem(position).distance > 1&&getItem(position).distance<1000){
		    		holder.tvNear.setText(String.format(getResources().getString(R.string.activity_in_meters), getItem(position).distance));
		    		holder.tvNear.setTextColor(getResources().getColor(R.color.distance3));
		    		holder.tvNear.setVisibility(View.VISIBLE);
		    	}else{
		    		int distance = (int) (getItem(position).distance / 1000);
		    		if(distance<5)holder.tvNear.setTextColor(getResources().getColor(R.color.distance3));
		    		if(distance>=5&&distance<=50)holder.tvNear.setTextColor(getResources().getColor(R.color.distance2));
		    		if(distance>50)holder.tvNear.setTextColor(getResources().getColor(R.color.distance1));
		    		holder.tvNear.setText(String.format(getResources().getString(R.string.activity_in_kilometers), distance));
		    		holder.tvNear.setVisibility(View.VISIBLE);
		    	}
		    	holder.tvNear.setOnClickListener(new OCL(position));
		    	holder.tvPosition.setOnClickListener(new OCL(position));
		    	// The exposure count belongs only to exposed rows, and a recycled row may still
		    	// show it.
		    	holder.tvExpno.setVisibility(View.GONE);
		    	//图片
		    	holder.ivPicture.setImageURI(Uri.parse(getItem(position).pic_list.get(0).pic_url));
		    	//图片点击
		    	holder.ivPicture.setOnClickListener(new OCL(position));
		    	
			}else if(mRadioGroup.getCheckedRadioButtonId()==R.id.rb_exposed){
				SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	Date myTime = new Date(getItem(position).create_time*1000L);
		    	holder.tvDay.setText(String.format(getResources().getString(R.string.hidden_time), matter.format(myTime)));
		    	holder.tvDay.setTextColor(Color.BLACK);
		    	matter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	myTime = new Date(getItem(position).time*1000L);
		    	holder.tvNear.setVisibility(View.VISIBLE);
		    	holder.tvNear.setText(String.format(getResources().getString(R.string.exposed_time), matter.format(myTime)));
		    	holder.tvNear.setTextColor(Color.BLACK);
		    	// Comes after any listener set while the row was bound in the hidden tab, so the
		    	// distance line no longer reacts to taps here.
		    	holder.tvNear.setClickable(false);
		    	holder.tvPosition.setText(getItem(position).address);
		    	try {
					long gold = DateFormat.timeDiff(getItem(position).create_time, getItem(position).time);
					holder.tvMoney.setText("¥ -" + gold);
				} catch (Exception e) {
					MULog.printException(e);
				}
		    	//图片
		    	holder.ivPicture.setImageURI(Uri.parse(getItem(position).pic_list.get(0).pic_url));
		    	holder.ivPicture.setOnClickListener(new OCL(position));
		    	
		    	holder.tvExpno.setVisibility(View.VISIBLE);
		    	holder.tvExpno.setText(String.format(getResources().getString(R.string.exposed_photos_number),getItem(position).explode_num));
		    	holder.tvPosition.setOnClickListener(new OCL(position));
		    	// The show button is for hidden rows only, so it is hidden again in case the row
		    	// was recycled from that tab.
		    	holder.btnShow.setVisibility(View.GONE);
			}else{
				// Showing tab: row n covers posts 3n, 3n+1 and 3n+2. Slots past the end become
				// INVISIBLE instead of GONE so the remaining thumbnails keep their width and
				// place. With 7 posts, row 2 shows only post 6.
				if(data.size()>position*3){
					holder.ivPic1.setVisibility(View.VISIBLE);
					holder.ivPic1.setImageURI(Uri.parse(getItem(position*3).pic_list.get(0).pic_url));
				}else{
					holder.ivPic1.setVisibility(View.INVISIBLE);
				}
				if(data.size()>position*3+1){
					holder.ivPic2.setVisibility(View.VISIBLE);
					holder.ivPic2.setImageURI(Uri.parse(getItem(position*3+1).pic_list.get(0).pic_url));
				}else{
					holder.ivPic2.setVisibility(View.INVISIBLE);
				}
				if(data.size()>position*3+2){
					holder.ivPic3.setVisibility(View.VISIBLE);
					holder.ivPic3.setImageURI(Uri.parse(getItem(position*3+2).pic_list.get(0).pic_url));
				}else{
					holder.ivPic3.setVisibility(View.INVISIBLE);
				}
			}   
			
		    	// Rows are recycled across tabs in the shared list view, so every bind sets which
		    	// of the two sub-layouts is visible.
		    	if(mRadioGroup.getCheckedRadioButtonId()==R.id.rb_showing){
		    		holder.rlCollection.setVisibility(View.GONE);
		    		holder.llMydata.setVisibility(View.VISIBLE);
		    	}else{
		    		holder.rlCollection.setVisibility(View.VISIBLE);
		    		holder.llMydata.setVisibility(View.GONE);
		    	}
		    	
		    	// Thumbnail taps open the detail screen at the flattened post index. These
		    	// listeners are set in every tab, but the thumbnails are visible only in the
		    	// showing tab.
		    	holder.ivPic1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToDetail(position*3);
						
					}
				});
				holder.ivPic2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToDetail(position*3+1);
					}
				});
				holder.ivPic3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToDetail(position*3+2);
					}
				});
			return convertView;
		}
		
		/**
		 * Sends the ids of every post in this adapter's list with type 6 and the starting index,
		 * so the detail screen can page through all of them.
		 */
		private void jumpToDetail(int position){
			Intent i = new Intent(ActGameMine.this,ActDetailWithFragment.class);
			ArrayList<String> ids = new ArrayList<String>();
			for (MypostList n : data) {
				ids.add(n.id);
			}
			i.putExtra("type", 6);
			i.putExtra("ids", ids);
			i.putExtra("curIndex", position);
			ActGameMine.this.startActivity(i);
		}

		/**
		 * Click and network listener for one row. It captures the row position at bind time, and
		 * getView creates fresh instances on each bind, so the position matches the current data.
		 */
		public class OCL implements View.OnClickListener,IFOnNetworkListener{
			int position;
			
			public OCL(int position){
				this.position = position;
			}
			
			@Override
			public void onSuccessReply(Object object, int queryCode) {
				switch (queryCode) {
				case NET_SHOWHIDEPIC:
					MU_Toast.showDefaultToast(getApplicationContext(), "炫宝成功");
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onFailureReply(String string, int queryCode) {
				
			}
			
			@Override
			public void onClick(View v) {
				// One listener class is attached to several views of the row, so the view id picks
				// the action.
				switch (v.getId()) {
				case R.id.btn_show://炫宝
					RequestParams params = new RequestParams();
					params.put("id", getItem(position).id);
					// The request is sent and the row is removed from the list at once, without
					// waiting for the reply. The rebind that follows notifyDataSetChanged gives
					// later rows listeners with their shifted positions.
					IFNetworkGeneralAction.getData(ActGameMine.this, this, ConstantUrl.MY_SHOWHIDE, params, Feedback.class, NET_SHOWHIDEPIC);
					data.remove(position);
					adapterHidden.notifyDataSetChanged();
					break;
				case R.id.tv_money:
					UtilJump.jump2Act(ActGameMine.this, ActUserAgreement.class, "flag", "3");
					break;
				// This case has no break, so a tap on the address falls through to the same map
				// launch as the distance line.
				case R.id.tv_position://跳转到地图位置展示
					
				case R.id.tv_near:// 地图活动查看
					Intent mapIntent = new Intent(ActGameMine.this,ActMap.class);
					mapIntent.putExtra("isRefreshable", true);
					mapIntent.putExtra("lat",getItem(position).lat);// 纬度
					mapIntent.putExtra("lng", getItem(position).lng);// 经度
					// The map radius is passed as a double.
					mapIntent.putExtra("radius", 2000d);//半径
					mapIntent.putExtra("title", getItem(position).address);
					ActGameMine.this.startActivity(mapIntent);
					break;
				case R.id.iv_picture://炫宝查看大图
					Intent i = new Intent(ActGameMine.this,ActDetailWithFragment.class);
					ArrayList<String> ids = new ArrayList<String>();
					for (MypostList n : data) {
						ids.add(n.id);
					}
					// Type 5 is sent from the hidden tab and 7 from any other tab; the large
					// picture is visible only in the hidden and exposed tabs.
					i.putExtra("type", mRadioGroup.getCheckedRadioButtonId() == R.id.rb_hidden?5:7);
					i.putExtra("ids", ids);
					i.putExtra("curIndex", position);
					ActGameMine.this.startActivity(i);
					break;

				default:
					break;
				}
				
			}
		};

		/**
		 * Holds the views of both sub-layouts, because the same row can be bound in any tab.
		 */
		class ViewHolder {

			// 收藏页
			public SimpleDraweeView ivPicture;
			public TextView tvDay;
			public TextView tvPosition;
			public TextView tvMoney;
			public TextView tvExpno;
			public TextView tvNear;
			public TextView btnShow;
			//我的炫宝
			public SimpleDraweeView ivPic1;
			public SimpleDraweeView ivPic2;
			public SimpleDraweeView ivPic3;
			
			public RelativeLayout rlCollection;
			public RelativeLayout llMydata;
		}
	}
	
	/**
	 * First saves the scroll position of the tab being left, treating any id that is neither
	 * showing nor hidden as exposed. Then it records the new tab and rebinds the shared list to
	 * that tab's configuration.
	 */
	class OCHL implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int id = checkedId;
			if(mCheckedId==R.id.rb_showing){
				positionShowing = lvMydata.getFirstVisiblePosition();
			}else if(mCheckedId==R.id.rb_hidden){
				positionHidden = lvMydata.getFirstVisiblePosition();
			}else{
				positionExposed = lvMydata.getFirstVisiblePosition();
			}
			mCheckedId = id;
			if(id==R.id.rb_hidden){
				tvName.setText(R.string.my_hidden_photos_title);
				// Returning to a built configuration turns typeAutoRefresh off before
				// reinitialising, while a configuration built for the first time has it on.
				configurationHidden.typeAutoRefresh = false;
				ListAction<MypostList> action = new ListAction<MypostList>(ActGameMine.this);
				action.initList(configurationHidden);
				// The empty text is decided right away from the list already loaded, since the
				// load callback only covers fresh loads.
				if(dataHidden.size()<=0){
					lvTip.setVisibility(View.GONE);
					tvEmptyView.setVisibility(View.VISIBLE);
					tvEmptyView.setText(R.string.empty_hidden_photos);
				}else{
					lvTip.setVisibility(View.GONE);
					tvEmptyView.setVisibility(View.GONE);
				}
				lvMydata.setSelection(positionHidden);
			}else if(id==R.id.rb_showing){
				tvName.setText(R.string.my_showing_photos_title);
				tvEmptyView.setVisibility(View.GONE);
				// The showing configuration is built on the first visit only. The empty text for
				// that first load comes from its success callback, and the scroll position is
				// restored only on later visits.
				if(configurationShowing== null){
					ListConfBuilder<MypostList> builder = new ListConfBuilder<MypostList>();
					configurationShowing = builder.setAdapter(adapterShowing, dataShowing)
							.setView(lvMydata, lvTip).setURL(ConstantUrl.MY_MYHOME)
							.setClass(Mypost.class, MypostList.class).setTypeHTTP(2)
							.setOnListNetworkListener(new IFOnListNetworkListener() {

								@Override
								public void onDataLoadSuccess() {
									if(dataShowing.size()<=0&&mRadioGroup.getCheckedRadioButtonId()==R.id.rb_showing){
										lvTip.setVisibility(View.GONE);// 进度条
										tvEmptyView.setText(R.string.empty_showing_photos);
										tvEmptyView.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onDataLoadFailure() {

								}
							}).build();
					
					configurationShowing.typeAutoRefresh = true;
					configurationShowing.typePage = false;
					configurationShowing.typeGetAll = false;
					configurationShowing.typeShowNoDataToast = false;
					configurationShowing.typeShowSuccessToast = false;
					// Type 3 selects showing posts for both refresh and load-more.
					configurationShowing.refreshParams.put("type", 3);
					configurationShowing.loadMoreParams.put("type", 3);
					ListAction<MypostList> action = new ListAction<MypostList>(ActGameMine.this);
					action.initList(configurationShowing);
				}else{
					configurationShowing.typeAutoRefresh = false;
					ListAction<MypostList> action = new ListAction<MypostList>(ActGameMine.this);
					action.initList(configurationShowing);
					if(dataShowing.size()<=0){
						lvTip.setVisibility(View.GONE);
						tvEmptyView.setVisibility(View.VISIBLE);
						tvEmptyView.setText(R.string.empty_showing_photos);
					}else{
						tvEmptyView.setVisibility(View.GONE);
					}
					lvMydata.setSelection(positionShowing);
				}
			}else if(id==R.id.rb_exposed){
				tvName.setText(R.string.my_exposed_photos_title);
				tvEmptyView.setVisibility(View.GONE);
				if(configurationExposed== null){
					ListConfBuilder<MypostList> builder = new ListConfBuilder<MypostList>();
					configurationExposed = builder.setAdapter(adapterExposed, dataExposed)
							.setView(lvMydata, lvTip).setURL(ConstantUrl.MY_MYHOME)
							.setClass(Mypost.class, MypostList.class).setTypeHTTP(2)
							.setOnListNetworkListener(new IFOnListNetworkListener() {

								@Override
								public void onDataLoadSuccess() {
									if(dataExposed.size()<=0&&mRadioGroup.getCheckedRadioButtonId()==R.id.rb_exposed){
										lvTip.setVisibility(View.GONE);// 进度条
										tvEmptyView.setText(R.string.empty_exposed_photos);
										tvEmptyView.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onDataLoadFailure() {

								}
							}).build();
					configurationExposed.typeAutoRefresh = true;
					configurationExposed.typePage = false;
					configurationExposed.typeGetAll = false;
					configurationExposed.typeShowNoDataToast = false;
					configurationExposed.typeShowSuccessToast = false;
					// Type 4 selects exposed posts for both refresh and load-more.
					configurationExposed.refreshParams.put("type", 4);
					configurationExposed.loadMoreParams.put("type", 4);
					ListAction<MypostList> action = new ListAction<MypostList>(ActGameMine.this);
					action.initList(configurationExposed);
				}else{
					configurationExposed.typeAutoRefresh = false;
					ListAction<MypostList> action = new ListAction<MypostList>(ActGameMine.this);
					action.initList(configurationExposed);
					if(dataExposed.size()<=0){
						lvTip.setVisibility(View.GONE);
						tvEmptyView.setVisibility(View.VISIBLE);
						tvEmptyView.setText(R.string.empty_exposed_photos);
					}else{
						tvEmptyView.setVisibility(View.GONE);
					}
				}
				// Runs on first and later visits alike; on the first visit positionExposed is
				// still 0.
				lvMydata.setSelection(positionExposed);
			}
		}

	}

}
