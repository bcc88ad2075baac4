/*
 * Shows a list of posts as a three-column photo grid that ListAction fills from the URL given in
 * the "url" argument. For the recommend and following URLs, when the net type is not 1, the grid
 * is first seeded from the lists the HomeMapFragment already holds. The list `data` is shared by
 * the adapter, the list configuration, the click handler and the EventBus handlers. Registration
 * on EventBus in onCreate is undone in onDestroy, and the delete and top events edit `data` in
 * place before the grid is redrawn.
 */
package com.welmelin.welmelin.activity.all;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.fragment.HomeMapFragment;
import com.welmelin.welmelin.model.HomeMap;
import com.welmelin.welmelin.model.ListPic;
import com.welmelin.welmelin.model.PhotoDescriptor;
import com.welmelin.welmelin.model.PhotoDescriptorList;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.PostTopEvent;
import com.welmelin.welmelin.util.GetFocus4Edit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentGrid extends Fragment {
	
	private MU_XListView mMainListView;
	private DataAdapter adapter;
	private ListConfiguration<PhotoDescriptor> configuration;
	/**
	 * Starts empty so the equals checks in isRecommendOrFollowing and jumpToDetail never run on
	 * null.
	 */
	private String URL="";
	/**
	 * The one list passed to both the adapter and the configuration, so rows added by ListAction
	 * show through the adapter.
	 */
	private ArrayList<PhotoDescriptor> data;
	private boolean typeCacheInDB=false;
	private MU_TipView mTipView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_grid, container, false);
		mMainListView=(MU_XListView) v.findViewById(R.id.lv_grid);
		mTipView=(MU_TipView) v.findViewById(R.id.tip_grid);
		// The fragment must be created with an arguments Bundle; if the "url" key is absent, URL
		// stays empty.
		Object tmpObject=getArguments().get("url");
		if(tmpObject!=null){
			URL=(String) tmpObject;
		}
		initListView();
		return v;
	}
	
	/**
	 * 当前fragment是不是推荐与关注模块的fragment
	 */
	private boolean isRecommendOrFollowing(){
		// Only an exact match with one of the two grid constants counts.
		return URL.equals(ConstantUrl.WelmelinGetRecommendForGridView)||URL.equals(ConstantUrl.WelmelinGetFollowingForGridView);
	}
	
	private void initListView() {
		data=new ArrayList<PhotoDescriptor>();
		if(isRecommendOrFollowing()){
			//非该网络类型时，先用地图模块已加载的数据填充列表
			if (((MUSoftApplication)getActivity().getApplication()).getNetType() != 1) {
				MainActivity mainActivity=(MainActivity) getActivity();
				HomeMapFragment mapFragment=(HomeMapFragment) mainActivity.getHomeMapFragment().get();
				ArrayList<HomeMap> mapItems;
				if(URL.equals(ConstantUrl.WelmelinGetRecommendForGridView)){
					mapItems=mapFragment.getRecommendData();
				}else {
					mapItems=mapFragment.getFollowingData();
				}
				if(null!=mapItems&&mapItems.size()!=0){
					// Each map item becomes a descriptor holding only the id and a one-entry
					// pic_list, which is all getView and jumpToDetail read.
					for (HomeMap item:mapItems) {
						PhotoDescriptor photo=new PhotoDescriptor();
						ListPic pic=new ListPic();
						pic.pic_url=item.pic_url;
						photo.id=item.id;
						photo.pic_list=new ArrayList<ListPic>();
						photo.pic_list.add(pic);
						data.add(photo);
					}
				}
			}
		}else {
			// Reads the argument again with the same rule as onCreateView, so URL ends up either
			// the passed string or empty.
			Object tmpObject=getArguments().get("url");
			if(tmpObject!=null){
				URL=(String) tmpObject;
			}else {
				URL="";
			}
		}
		adapter=new DataAdapter(data);
		ListConfBuilder<PhotoDescriptor> builder=new ListConfBuilder<PhotoDescriptor>();
		configuration=builder
				.setAdapter(adapter, data)
				.setView(mMainListView, mTipView)
				.setURL(URL)
				.setClass(PhotoDescriptorList.class, PhotoDescriptor.class)
				.setTypeHTTP(2)
				.build();
		configuration.typeAutoRefresh = true;
		configuration.typePage	=	false;
		configuration.typeGetAll = false;
		configuration.typeShowNoDataToast=false;
		configuration.typeShowSuccessToast=false;
		// Keying by URL gives each grid URL its own update-time record.
		configuration.updatedTimeKey=URL;
		configuration.typeCacheInDB=typeCacheInDB;
		configuration.isShowTipView=true;
		// hasDB is set only when seeding put items in the list; otherwise it keeps the builder's
		// value.
		if(data.size()>0){
			configuration.hasDB=1;
		}
		new ListAction<PhotoDescriptor>(getActivity()).initList(configuration);
	}
	
	/**
	 * 跳转到详情页
	 */
	private void jumpToDetail(int position){
		// `position` is an index into data, not a grid row; getView passes row*3 plus the cell
		// offset.
		Intent i=new Intent(getActivity(), ActDetailWithFragment.class);
		ArrayList<String> ids=new ArrayList<String>();
		ids.add(data.get(position).id);
		// A one-id list with curIndex 0 opens the detail page on exactly this post.
		i.putExtra("ids", ids);
		i.putExtra("curIndex",0);
		// Type 1 marks recommend and 2 following; any other URL sends no "type" extra.
		if(URL.equals(ConstantUrl.WelmelinGetRecommendForGridView)){
			i.putExtra("type", 1);
		}
		else if(URL.equals(ConstantUrl.WelmelinGetFollowingForGridView)){
			i.putExtra("type", 2);
		}
		getActivity().startActivity(i);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy, because the onEvent methods below
		// receive events only while registered.
		EventBus.getDefault().register(FragmentGrid.this);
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
		// Pending requests tied to the activity are dropped before the fields below are cleared.
		IFNetworkManager.client.cancelRequests(getActivity(), true);
		EventBus.getDefault().unregister(FragmentGrid.this);
		adapter=null;
		data=null;
		configuration=null;
		// setSelection and refresh check this field for null, so they are no-ops after
		// destruction.
		mMainListView=null;
	}
	
	/**
	 * 切换fragment刷新
	 */
	@Override
	public void setMenuVisibility(boolean menuVisibile) {
		super.setMenuVisibility(menuVisibile);
		// This can be called before the view exists; a refresh starts only when the view is there,
		// the grid is empty and it is becoming visible.
		if (getView() == null) {
        } else if(data.size()==0&&menuVisibile){
            mMainListView.startRefresh();
        }
	}
	
	/**
	 * 帖子删除事件
	 */
	public void onEvent(PostDeleteEvent event){
		String postId=event.postId;
		// Only the first item with a matching id is removed; the loop stops there.
		for (int i=0;i<data.size();i++) {
			PhotoDescriptor temp=data.get(i);
			if(temp.id.equals(postId)){
				data.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 帖子置顶事件
	 */
	public void onEvent(PostTopEvent event){
		String postId=event.postId;
		// The matching item moves to index 0 and the configuration is marked as topped; with no
		// match, the list is only redrawn.
		for (int i=0;i<data.size();i++) {
			PhotoDescriptor temp=data.get(i);
			if(temp.id.equals(postId)){
				data.remove(i);
				data.add(0, temp);
				configuration.isTopped=true;
				adapter.notifyDataSetChanged();
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	class DataAdapter extends IFListAdapter<PhotoDescriptor>{

		public DataAdapter(List<PhotoDescriptor> data) {
            super(data, getActivity());
        }
		
		@Override
		public int getCount() {
			// Rows equal the item count divided by three, rounded up; for 7 items, 7/3 is 2 with a
			// remainder, so 3 rows.
			if(data.size()==0){
				return 0;
			}else {
				if(data.size()%3==0){
					return data.size()/3;
				}else {
					return data.size()/3+1;
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		    // Once one of the last five rows is requested, and no load is running and the list is
		    // not at its end, the next page is requested; with 10 rows, this starts at row 5.
		    if(position >= getCount() - 5 && !mMainListView.isPullLoading()
                    && !mMainListView.inNoMoreState()){
                mMainListView.startLoadMore();
            }
		    if (convertView == null) {
		    	holder=new ViewHolder();
		        convertView = LayoutInflater.from(c.get()).inflate(R.layout.profile_content_grid, mMainListView, false);
		        holder.ivPic1=(SimpleDraweeView) convertView.findViewById(R.id.iv_pic1);
		        holder.ivPic2=(SimpleDraweeView) convertView.findViewById(R.id.iv_pic2);
		        holder.ivPic3=(SimpleDraweeView) convertView.findViewById(R.id.iv_pic3);
		        int width=GetFocus4Edit.getScreenWidth(c.get());
		        int sideGap=GetFocus4Edit.dp2px(c.get(), 0.5f);
		        int bottomGap=GetFocus4Edit.dp2px(c.get(), 0.5f);
		        // Each cell gets a third of the screen width; with 1080 px that is 360. Each
		        // cell's width plus its margins is 360, because the middle cell gives up two gaps
		        // and each outer cell one, so the row adds up to 1080.
		        int picWidth=(width)/3;
		        int picHeight=picWidth;
		        LinearLayout.LayoutParams leftParams=new LinearLayout.LayoutParams(picWidth-sideGap, picHeight-bottomGap);
		        leftParams.bottomMargin=bottomGap;
		        leftParams.leftMargin=sideGap;
		        leftParams.rightMargin=0;
		        LinearLayout.LayoutParams middleParams=new LinearLayout.LayoutParams(picWidth-2*sideGap, picHeight-bottomGap);
		        middleParams.bottomMargin=bottomGap;
		        middleParams.leftMargin=sideGap;
		        middleParams.rightMargin=sideGap;
		        LinearLayout.LayoutParams rightParams=new LinearLayout.LayoutParams(picWidth-sideGap, picHeight-bottomGap);
		        rightParams.bottomMargin=bottomGap;
		        rightParams.leftMargin=0;
		        rightParams.rightMargin=sideGap;
		        holder.ivPic1.setLayoutParams(leftParams);
		        holder.ivPic2.setLayoutParams(middleParams);
		        holder.ivPic3.setLayoutParams(rightParams);
		        convertView.setTag(holder);
		    } else {
		    	holder=(ViewHolder) convertView.getTag();
		    }
		    // Row n shows items 3n, 3n+1 and 3n+2; with 7 items, row 2 shows item 6 and hides the
		    // other two cells. INVISIBLE keeps their space so the row's layout holds. Every shown
		    // item must have at least one picture.
		    if(data.size()>0){
		    	if(data.size()>position*3){
			    	holder.ivPic1.setVisibility(View.VISIBLE);
			    	holder.ivPic1.setImageURI(Uri.parse(data.get(position*3).pic_list.get(0).pic_url));
			    }else {
			    	holder.ivPic1.setVisibility(View.INVISIBLE);
				}
				if(data.size()>position*3+1){
					holder.ivPic2.setVisibility(View.VISIBLE);
					holder.ivPic2.setImageURI(Uri.parse(data.get(position*3+1).pic_list.get(0).pic_url));
				}else {
					holder.ivPic2.setVisibility(View.INVISIBLE);
				}
				if(data.size()>position*3+2){
					holder.ivPic3.setVisibility(View.VISIBLE);
					holder.ivPic3.setImageURI(Uri.parse(data.get(position*3+2).pic_list.get(0).pic_url));
				}else {
					holder.ivPic3.setVisibility(View.INVISIBLE);
				}
		    	// Listeners are set again on each bind because recycled row views keep listeners
		    	// from earlier rows.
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
		    }
		    return convertView;
		}
		
		class ViewHolder{
			public SimpleDraweeView ivPic1;
			public SimpleDraweeView ivPic2;
			public SimpleDraweeView ivPic3;
		}
	}
	
	public void setSelection(int position) {
		if(mMainListView!=null){
			mMainListView.setSelection(position);
		}
	}
	
	/**
	 * 刷新
	 */
	public void refresh(){
		if(mMainListView!=null){
			mMainListView.startRefresh();
		}
	}
	
}
