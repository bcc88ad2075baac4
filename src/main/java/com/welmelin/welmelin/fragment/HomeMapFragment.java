/*
 * Shows photo posts as clustered markers on a map, with two feeds, recommend and following, chosen
 * by a radio group at the top. Creating the view reads the local cache on a worker thread and then
 * asks the server for the shown feed, sending a refreshTime stamp so only newer items come back.
 * Each successful reply flags items as new, drops deleted ids, puts the new items at the front of
 * that feed's list, and redraws the map only if that feed is on screen. Tab switches, pager
 * visibility, lifecycle callbacks, marker taps and EventBus delete events all read and rewrite the
 * same two lists, their saved camera positions and their stamps. When the view is destroyed for a
 * logged-in user, both lists and their sizes are written back so the next loadData can split the
 * cache again.
 */
package com.welmelin.welmelin.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Dialog;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.UpdateManager;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActPhotoGrid;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Checkversion;
import com.welmelin.welmelin.model.FollowingHomeMap;
import com.welmelin.welmelin.model.HomeMap;
import com.welmelin.welmelin.model.HomeMapList;
import com.welmelin.welmelin.model.PhotoClusterItem;
import com.welmelin.welmelin.model.PhotoClusterRender;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.RecommendHomeMap;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * 地图页面
 */

public class HomeMapFragment extends Fragment implements IFOnNetworkListener,ClusterManager.OnClusterClickListener<PhotoClusterItem>, ClusterManager.OnClusterItemClickListener<PhotoClusterItem> {
    private MapView mMapView;//地图view
    private AMap mAMap;//地图管理器
    /**
     * Groups the PhotoClusterItem markers. It is created in setupCluster and nulled in
     * onDestroyView. Every redraw clears it first, so markers from the two feeds never share the
     * map.
     */
    private ClusterManager<PhotoClusterItem> mClusterManager;
    /**
     * Owns the drawn markers. Both click handlers ask it for the Marker of an item or cluster so
     * they can replace that marker's icon.
     */
    private PhotoClusterRender mPhotoClusterRender;
    private RadioGroup mRadioGroup;//地图页面顶部导航控件
    int mCheckedId = R.id.rb_recommend;//地图页面跟随winnertab切换,需要进行checkdId的切换

    private SimpleDraweeView mActivityIndicator;//地图上的等待动画
    /**
     * Tapping this area retries the request for the shown feed. Its listener is removed in
     * onDestroyView.
     */
    private LinearLayout mActivityIndicatorBackground;

    /**
     * Root of the inflated layout. The click handlers also use it to post delayed marker redraws.
     */
    private View mMainView;

    /**
     * Replies are inserted at index 0, so the newest items come first. The first element is where
     * the camera goes when no position is saved.
     */
    private ArrayList<HomeMap> mRecommendHomeMapList;//代表recommend模式下的地图数据集合
    private ArrayList<HomeMap> mFollowingHomeMapList;//代表following模式下的地图数据集合
    /**
     * These queryMode values go to getData and come back in the reply callbacks.
     */
    final int GET_RECOMMEND = 0;
    final int GET_FOLLOWING = 1;
    final int GET_VERSION = 2;
    /**
     * Last camera of each feed, saved when the user leaves that feed, pauses or the page is
     * hidden, and reapplied by setupDataOnMap. Null means the camera falls back to zoom 6 on the
     * first item.
     */
    private CameraPosition mRecommendCameraPosition=null;
    private CameraPosition mFollowingCameraPosition=null;

    /**
     * Refresh stamp in seconds that the next recommend request sends. loadData reads it from
     * preferences. It is replaced by recommendRefreshTimeToBe only after a successful reply, so a
     * failed request leaves the old stamp in place.
     */
    private long recommendRefreshTime=0;
    private long recommendRefreshTimeToBe=0;

    /**
     * The same stamp pair for the following feed, updated the same way.
     */
    private long followingRefreshTime=0;
    private long followingRefreshTimeToBe=0;

    /**
     * When true, the next check of that radio button asks the server even if the list already has
     * items. Recommend starts false, so its first selection fetches only when its list is empty.
     * Following starts true, so its first selection always fetches, even when the cache filled its
     * list.
     */
    private boolean mRecommendButtonFirstChecked = false;
    private boolean mFollowingButtonFristChecked = true;

    /**
     * While this is true, onResume skips its redraw and markNewFlag ignores the cached new list.
     * loadData sets it and its worker thread clears it.
     */
    private boolean mLoadingCacheThreadIsRunning = false;//是否正在加载本地数据库缓存的数据
    /**
     * In-flight flag for each feed. After a tab switch it decides whether the spinner runs, and it
     * stops a retry tap from sending a second request.
     */
    private boolean mRecommendIsLoading =false;
    private boolean mFollowingIsLoading =false;
    /**
     * Items that were flagged new in the database cache; it is filled only on the netType 1 path
     * of loadData. markNewFlag treats an id found here as new, and tapping a marker removes its
     * entry.
     */
    private ArrayList<HomeMap> mCachedNewHomeMapList =null;

    /**
     * setupCluster must run after mMapView.onCreate and before loadData, because loadData uses
     * mAMap and the cluster manager. The EventBus registration made here is undone in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);

        initTopMenu();
        mMapView = (MapView) mMainView.findViewById(R.id.mv_amapView);
        mMapView.onCreate(savedInstanceState);
        setupCluster();
        loadData();
        checkVersion();
        EventBus.getDefault().register(this);
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        // Cancels this context's pending requests before the map and views below are torn down.
        IFNetworkManager.client.cancelRequests(getContext(),true);
        mMapView.onDestroy();

        if(mAMap!=null){
            mAMap.clear();
        }
        mClusterManager.clearItems();
        // Nulling the renderer and indicator views lets them go with the destroyed view. The next
        // onCreateView builds new ones.
        mPhotoClusterRender = null;
        mClusterManager = null;

        mActivityIndicatorBackground.setOnClickListener(null);
        mActivityIndicatorBackground = null;
        mActivityIndicator = null;

        //处理地图数据
        MUSoftApplication mApplication = (MUSoftApplication)getActivity().getApplication();
        // Both counts and both lists are saved only for a logged-in user. loadData later reads the
        // rows back in order and splits them by these counts. Example: counts 3 and 2 give the
        // first three rows to recommend and the next two to following.
        if(mApplication.isLogin()){
            if(mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()>0){
                ActionCommon.writePreference(getActivity(),"CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP",mRecommendHomeMapList.size());
            }else{
                // An empty or null list stores 0, so the next loadData puts no cached rows into
                // that feed.
                ActionCommon.writePreference(getActivity(),"CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP",0);
            }
            if(mFollowingHomeMapList!=null&&mFollowingHomeMapList.size()>0){
                ActionCommon.writePreference(getActivity(),"CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP",mFollowingHomeMapList.size());
            }else{
                ActionCommon.writePreference(getActivity(),"CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP",0);
            }
            // Recommend rows are saved before following rows, matching the order in which loadData
            // hands rows to the two lists.
            if(mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()>0){
                for(int i = 0;i<mRecommendHomeMapList.size();i++){
                    HomeMap aRecommendHomeMap = mRecommendHomeMapList.get(i);
                    RecommendHomeMap.save(aRecommendHomeMap);
                }
            }
            if(mFollowingHomeMapList!=null&&mFollowingHomeMapList.size()>0){
                for(int i = 0;i<mFollowingHomeMapList.size();i++){
                    HomeMap aFollowingHomeMap = mFollowingHomeMapList.get(i);
                    FollowingHomeMap.save(aFollowingHomeMap);
                }
            }
        }

        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Redraws the shown feed from memory, but only after the cache thread has finished. A shown
     * following feed with no items is requested instead. The recommend branch redraws even an
     * empty list, which just leaves the map cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mMapView!=null){
            mMapView.onResume();
        }
        if(!mLoadingCacheThreadIsRunning&&mMapView!=null){
            if(mCheckedId==R.id.rb_recommend){
                setupDataOnMap(mRecommendHomeMapList,mRecommendCameraPosition);
            }else if(mCheckedId==R.id.rb_following){
                if(mFollowingHomeMapList==null||mFollowingHomeMapList.size()==0){
                    getFollowing();
                }else{
                    setupDataOnMap(mFollowingHomeMapList,mFollowingCameraPosition);
                }
            }
            // Items added by setupDataOnMap appear only after cluster() runs.
            mClusterManager.cluster();
        }
    }

    /**
     * Saves the camera of the shown feed only if that feed has items, so an empty feed leaves its
     * saved position unchanged. Then it empties the cluster manager; onResume adds the items
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mMapView!=null) {
            if (mCheckedId == R.id.rb_following) {
                if(mFollowingHomeMapList!=null&&mFollowingHomeMapList.size()!=0) {
                    mFollowingCameraPosition = mAMap.getCameraPosition();
                }
            } else {
                if(mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()!=0) {
                    mRecommendCameraPosition = mAMap.getCameraPosition();
                }
            }
            mClusterManager.clearItems();
            mMapView.onPause();
        }
    }

    /**
     * Forwards the saved state so the map view can restore itself in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView!=null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 当页面在viewpager中是否可见时会收到这个函数的回调
     * @param menuVisibile 当前页面在Viewpager中可不可见参数
     */
    @Override
    public void setMenuVisibility(boolean menuVisibile) {
        // getView is null before onCreateView, so a call made then only reaches super. When
        // hidden, the camera of the shown feed is saved whether or not it has items, and the
        // markers are cleared. When shown again, the feed is redrawn from memory, or requested if
        // it is empty.
        super.setMenuVisibility(menuVisibile);

        if (getView() != null) {
            //首先设置页面是否可见
            getView().setVisibility(menuVisibile ? View.VISIBLE : View.GONE);
            if(!menuVisibile&&mClusterManager!=null){
                if (mCheckedId == R.id.rb_recommend) {
                    mRecommendCameraPosition = mAMap.getCameraPosition();
                }else{
                    mFollowingCameraPosition = mAMap.getCameraPosition();
                }
                mClusterManager.clearItems();

            }else if(menuVisibile&&mClusterManager!=null) {
                mClusterManager.clearItems();
                if (mCheckedId == R.id.rb_recommend) {
                    if(mRecommendHomeMapList==null||mRecommendHomeMapList.size()==0){
                        getRecommend();
                    }else{
                        setupDataOnMap(mRecommendHomeMapList,mRecommendCameraPosition);
                    }

                } else if(mCheckedId==R.id.rb_following){
                    if(mFollowingHomeMapList==null||mFollowingHomeMapList.size()==0){
                        getFollowing();
                    }else{
                        setupDataOnMap(mFollowingHomeMapList,mFollowingCameraPosition);
                    }
                }
                mClusterManager.cluster();
            }
        }
    }

    /**
     * Asks the server for the latest version only if GetFocus4Edit.checkWifi passes and
     * DateFormat.timeDiff from the stored upgradeAlertTime to now, both in seconds, is at least 1.
     * The stored time starts at "0", and upgrade rewrites it when it shows the dialog.
     */
    private void checkVersion(){
        String currentVersion = ((MUSoftApplication) getActivity().getApplicationContext()).getAppVersion();
        if (GetFocus4Edit.checkWifi(getActivity())) {
            String alertTime = ActionCommon.readPreference(getActivity(), "upgradeAlertTime", "0");
            // Long.parseLong throws on a non-numeric value. Only digit strings are ever written to
            // this key here.
            long timeStamp = Long.parseLong(alertTime);
            long diffTime = DateFormat.timeDiff(timeStamp, System.currentTimeMillis() / 1000);
            if (diffTime >= 1) {
                RequestParams params = new RequestParams();
                params.put("platform", "Android");
                params.put("version", currentVersion);
                // The reply comes back through onSuccessReply with GET_VERSION. A failure falls
                // through both branches of onFailureReply and is ignored.
                IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.SYSTEM_CHECKVERSION, params, Checkversion.class, GET_VERSION);
            }
        }
    }

    /**
     * Index 0 selects recommend and any other index selects following. Before the view exists it
     * only records the id, and initTopMenu applies it later. Once the view exists it checks the
     * radio child at that index, which fires the radio listener, so select must be a valid child
     * position.
     */
    public void setChecked(int select){
        if(mRadioGroup!=null){
            RadioButton button = (RadioButton)(mRadioGroup.getChildAt(select));
            button.setChecked(true);
        }else{
            if(select==0){
                mCheckedId = R.id.rb_recommend;
            }else{
                mCheckedId = R.id.rb_following;
            }
        }

    }

    private void initTopMenu(){
        mActivityIndicatorBackground = (LinearLayout)mMainView.findViewById(R.id.activityIndicatorBackground);
        mActivityIndicator = (SimpleDraweeView)mMainView.findViewById(R.id.activityIndicator);

        mRadioGroup = (RadioGroup) mMainView.findViewById(R.id.mTopRadioGroup);
        LinearLayout llGrid = (LinearLayout) mMainView.findViewById(R.id.ll_grid);
        LinearLayout llMap = (LinearLayout) mMainView.findViewById(R.id.ll_map);
        // On this map screen the grid-switch button is shown and the map-switch button is hidden.
        llGrid.setVisibility(View.VISIBLE);
        llMap.setVisibility(View.GONE);
        llGrid.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The second argument passes the current tab along, so the grid opens on the same
                // feed.
                MainActivity parentActivity = (MainActivity)getActivity();
                if(mCheckedId == R.id.rb_recommend){
                    parentActivity.setLayoutMode(1,0);//切换成网格模式，跳转到recommend页面
                }else{
                    parentActivity.setLayoutMode(1,1);//切换成网格模式,跳转到following页面
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Markers are cleared first, so the previous feed never stays under the new one.
                // Each branch saves the old feed's camera, sets the spinner from the new feed's
                // loading flag, fetches if needed and redraws from memory. Both can happen in one
                // switch: the stored list shows at once and the reply is merged in later.
                mClusterManager.clearItems();

                if (checkedId == R.id.rb_recommend) {
                    mCheckedId = R.id.rb_recommend;
                    if(mRecommendIsLoading){
                        startAnimation();
                    }else{
                        stopAnimation();
                    }

                    if(mFollowingHomeMapList != null &&mFollowingHomeMapList.size()!=0) {//切换时：如果tab切换前的following列表存在，记录following列表的cameraPosition
                        mFollowingCameraPosition = mAMap.getCameraPosition();
                    }

                    if(mRecommendHomeMapList==null||mRecommendHomeMapList.size()==0||mRecommendButtonFirstChecked){//如果recommend列表本来就为空，或者recommend按钮第一次被点击，直接从后台请求数据填充
                        mRecommendButtonFirstChecked = false;
                        getRecommend();
                    }

                    if(mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()>0) {//切换时：如果recommend列表存在，则按记录的cameraPosition显示
                        setupDataOnMap(mRecommendHomeMapList, mRecommendCameraPosition);
                    }

                }else if(checkedId==R.id.rb_following){
                    mCheckedId = R.id.rb_following;
                    if(mFollowingIsLoading){
                        startAnimation();
                    }else{
                        stopAnimation();
                    }

                    if(mRecommendHomeMapList != null &&mRecommendHomeMapList.size()!=0) {//切换时:如果tab切换前的recommend列表存在，则记录cameraPosition参数。
                        mRecommendCameraPosition = mAMap.getCameraPosition();
                    }
                    if(mFollowingHomeMapList==null|| mFollowingHomeMapList.size()<=0 || mFollowingButtonFristChecked){//如果following列表为空，或者following按钮第一次被点击，从后台请求数据填充
                        mFollowingButtonFristChecked = false;
                        getFollowing();
                    }
                    if(mFollowingHomeMapList!=null&&mFollowingHomeMapList.size()>0) {
                        setupDataOnMap(mFollowingHomeMapList,mFollowingCameraPosition);
                    }

                }
                // Draws whatever setupDataOnMap added. If nothing was added, the map stays empty
                // until a reply arrives.
                mClusterManager.cluster();
            }
        });

        // Applies the saved tab, which is recommend by default or whatever setChecked stored
        // before the view existed.
        RadioButton rb = (RadioButton)mMainView.findViewById(mCheckedId);
        rb.setChecked(true);

        // The spinner is visible from the start, and loadData starts its rotation.
        mActivityIndicator.setVisibility(View.VISIBLE);
        mActivityIndicatorBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                MUSoftApplication mApplication =(MUSoftApplication)getActivity().getApplication();
                // A value of -1 only shows a toast. Any other value retries the shown feed, unless
                // a request for that feed is still in flight.
                int iNetType = mApplication.getNetType();
                if(iNetType==-1){//网络为空
                    MU_Toast.showDefaultToast(getActivity().getApplicationContext(),getString(R.string.no_network));
                }else{
                    if(mCheckedId==R.id.rb_recommend){
                        if(!mRecommendIsLoading){
                            getRecommend();//重新加载数据
                        }
                    }else{
                        if(!mFollowingIsLoading) {
                            getFollowing();//重新加载数据
                        }
                    }
                }
            }
        });
    }
    /**
     * Sends an incremental request. refreshTime is the last success stamp when the list already
     * has items, otherwise 0, so an empty list asks for everything. dimension is always 100. It
     * sets the loading flag and starts the spinner before sending.
     */
    private void getRecommend(){
        String URL;
        RequestParams param = new RequestParams();

        URL = ConstantUrl.WelmelinGetRecommendForMap;

        param.put("dimension",100);
        // Example: if the list has 20 items and recommendRefreshTime is 1700, the request carries
        // 1700. After a cache-less start the list is empty and the request carries 0.
        if((mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()>0)){
            param.put("refreshTime", recommendRefreshTime);
        }else {
            param.put("refreshTime", 0);
        }
        // The send time in seconds, the same unit as the stored stamp. It becomes
        // recommendRefreshTime only in onSuccessReply.
        recommendRefreshTimeToBe = new Date().getTime()/1000;
        mRecommendIsLoading =true;
        startAnimation();
        IFNetworkGeneralAction.getData(getContext(), this, URL, param, HomeMapList.class, GET_RECOMMEND);
    }

    /**
     * Works like getRecommend but uses the following list, URL, stamps, loading flag and reply
     * mode.
     */
    private void getFollowing(){
        String URL="";
        RequestParams param = new RequestParams();
        URL = ConstantUrl.WelmelinGetFollowingForMap;
        param.put("dimension",100);
        if((mFollowingHomeMapList!=null&&mFollowingHomeMapList.size()>0)){
            param.put("refreshTime", followingRefreshTime);
        }else {
            param.put("refreshTime", 0);
        }
        //记录本次请求的时间戳，以便在返回成功之后记录到配置文件里
        followingRefreshTimeToBe = new Date().getTime()/1000;
        mFollowingIsLoading =true;
        startAnimation();
        IFNetworkGeneralAction.getData(getContext(), this, URL, param, HomeMapList.class, GET_FOLLOWING);
    }

    /**
     * The cluster manager becomes the map's camera-change and marker-click listener. It reclusters
     * as the camera moves and routes taps to onClusterClick or onClusterItemClick through the
     * listeners set just above.
     */
    private void setupCluster(){
        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图自带的缩放按钮
        mClusterManager = new ClusterManager<PhotoClusterItem>(getActivity(),mAMap);
        mPhotoClusterRender = new PhotoClusterRender(getActivity(), mAMap, mClusterManager);
        mClusterManager.setRenderer(mPhotoClusterRender);

        //设置相关监听器
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mAMap.setOnCameraChangeListener(mClusterManager);
        mAMap.setOnMarkerClickListener(mClusterManager);
    }

    /**
     * Starts from three empty lists and reads the stamps and cache counts on the UI thread, then
     * reads the database on a worker thread. Unless netType is 1, the cache is split into the two
     * feeds, and the shown feed is drawn and requested on the UI thread. When netType is 1, only
     * rows stored as new are kept, and the shown feed is requested from scratch after 200 ms. In
     * both cases the cached table is emptied afterwards. If mAMap is null, only the spinner
     * starts.
     */
    private void loadData() {
        startAnimation();

        if(mAMap!=null){
            mAMap.clear();

            mRecommendHomeMapList = new ArrayList<HomeMap>();
            mFollowingHomeMapList = new  ArrayList<HomeMap>();
            mCachedNewHomeMapList = new ArrayList<HomeMap>();

            MUSoftApplication mApplication = (MUSoftApplication) getActivity().getApplication();
            // Captured as a final local so that the worker thread and the delayed request see the
            // same value.
            final int netType = mApplication.getNetType();
            mLoadingCacheThreadIsRunning = true;
            // Missing keys default to "0". A stamp of 0 makes markNewFlag skip its time test.
            recommendRefreshTime = Long.parseLong(ActionCommon.readPreference(getActivity(), "RECOMMEND_MAP_REFRESH_TIME", "0"));
            followingRefreshTime = Long.parseLong(ActionCommon.readPreference(getActivity(),"FOLLOWING_MAP_REFRESH_TIME","0"));
            //从配置文件里面动态获取cached元素number
            final int cachedNumberForRecommend = ActionCommon.readPreference(getActivity(),"CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP",0);
            final int cachedNumberForFollowing = ActionCommon.readPreference(getActivity(),"CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP",0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(netType!=1) {
                        //从缓存中读出之前的建立的地图数据，前一部分属于recommend，后一部分属于following
                        Iterator<HomeMap> homeMapIterator = HomeMap.findAll(HomeMap.class);
                        int i=0;
                        // The first cachedNumberForRecommend rows go to recommend. The same
                        // iterator carries on, so the following loop starts where this one
                        // stopped. Example: with counts 3 and 2 and five rows, rows 1-3 go to
                        // recommend and rows 4-5 to following. With fewer rows, the following list
                        // comes up short.
                        while(homeMapIterator.hasNext() && i<cachedNumberForRecommend){
                            HomeMap aHomeMap = homeMapIterator.next();
                            mRecommendHomeMapList.add(aHomeMap);
                            i++;
                        }
                        // Map work must run on the UI thread. The camera after drawing is stored
                        // as the feed's position. The request is sent even when the cache gave no
                        // items, but only if recommend is the shown tab.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {//主线程中加载recommend数据
                                if (mCheckedId == R.id.rb_recommend) {
                                    if(mRecommendHomeMapList!=null&&mRecommendHomeMapList.size()>0) {
                                        setupDataOnMap(mRecommendHomeMapList, null);
                                        mRecommendCameraPosition = mAMap.getCameraPosition();
                                    }
                                    // A non-empty cached list makes this request incremental,
                                    // using the stamp read above.
                                    getRecommend();
                                }
                            }
                        });
                        // The counter restarts, but the iterator keeps its position.
                        i=0;
                        while(homeMapIterator.hasNext() && i<cachedNumberForFollowing){
                            HomeMap aHomeMap = homeMapIterator.next();
                            mFollowingHomeMapList.add(aHomeMap);
                            i++;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {//主线程中加载following数据
                                if (mCheckedId == R.id.rb_following) {
                                    if(mFollowingHomeMapList.size()>0) {
                                        setupDataOnMap(mFollowingHomeMapList, null);
                                        mFollowingCameraPosition = mAMap.getCameraPosition();
                                    }
                                    getFollowing();
                                }
                            }
                        });
                        // Cleared on the worker thread right after the UI work is posted. From
                        // then on, onResume redraws and markNewFlag uses the cached new list.
                        mLoadingCacheThreadIsRunning = false;

                        //删除从缓存中读出的已经建立的地图数据
                        HomeMap.deleteAll(HomeMap.class);
                    }else{//wifi模式下
                        // Only rows stored with is_New 1 are kept, as a lookup for markNewFlag.
                        // Both feeds stay empty and are fetched fresh.
                        mCachedNewHomeMapList.addAll(HomeMap.find(HomeMap.class, "is_New = ?", "1"));
                        mLoadingCacheThreadIsRunning = false;

                        //删除从缓存中读出的已经建立的地图数据
                        HomeMap.deleteAll(HomeMap.class);
                    }
                }
            }).start();

            // The request waits 200 ms and is posted through the map view, so it runs on the UI
            // thread.
            if(netType==1){
                mMapView.postDelayed(new Runnable( ) {
                    @Override
                    public void run() {
                        int URLMode = 0;
                        String URL = "";
                        RequestParams param = new RequestParams();
                        long tempRefreshTimeStamp = 0;
                        // Picks the URL, reply mode and send time for the shown tab. The default
                        // case leaves the URL empty and the mode at 0.
                        switch (mCheckedId) {
                            case R.id.rb_recommend:
                                URL = ConstantUrl.WelmelinGetRecommendForMap;
                                URLMode = GET_RECOMMEND;
                                recommendRefreshTimeToBe = new Date().getTime()/1000;
                                tempRefreshTimeStamp = recommendRefreshTime;
                                break;

                            case R.id.rb_following:
                                URL = ConstantUrl.WelmelinGetFollowingForMap;
                                URLMode = GET_FOLLOWING;
                                followingRefreshTimeToBe = new Date().getTime()/1000;
                                tempRefreshTimeStamp = followingRefreshTime;
                                break;

                            default:
                                break;
                        }

                        param.put("dimension", 100);
                        // This runs only inside the netType 1 branch, so refreshTime is 0 and the
                        // reply brings the full feed.
                        if(netType==1) {
                            param.put("refreshTime", 0);
                        }else{
                            param.put("refreshTime", tempRefreshTimeStamp);
                        }
                        IFNetworkGeneralAction.getData(getContext(), HomeMapFragment.this, URL, param, HomeMapList.class, URLMode);
                    }
                },200);
            }
        }
    }

    /**
     * Rotates the indicator a full turn every 800 ms around its centre and repeats until
     * stopAnimation. Each call builds a new animation, which replaces any that is already running.
     */
    private void startAnimation() {
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        if(mActivityIndicator!=null){
            mActivityIndicator.startAnimation(rotateAnimation);
        }
    }

    private void stopAnimation() {
        if (mActivityIndicator != null) {
            // Removing the animation stops the spinning and leaves the indicator at rest.
            mActivityIndicator.setAnimation(null);
        }
    }

    /**
     * Shows the dialog only if checkWifi passes, the reply state equals "20011", and the reported
     * version is non-empty and differs from the installed one. The current time in seconds is
     * stored as upgradeAlertTime before showing, and checkVersion checks against it. Choosing
     * upgrade gives the version URL to UpdateManager; any exception there is only logged.
     */
    private void upgrade(final Checkversion data) {
        if (GetFocus4Edit.checkWifi(getActivity())) {
            if (data.state.equals("20011")) {
                if (!data.getVersion().equals("") && !data.getVersion().equals(((MUSoftApplication) getActivity().getApplicationContext()).getAppVersion())) {
                    ActionCommon.writePreference(getActivity(), "upgradeAlertTime", "" + System.currentTimeMillis() / 1000);
                    // The upgrade_message string is filled with the new version and its
                    // description, in that order.
                    String message = String.format(getActivity().getString(R.string.upgrade_message), data.getVersion(), data.getVersionDescription());
                    MU_Dialog.showDoneCancelDialog(getActivity(), message, null, getActivity().getString(R.string.upgrade_button_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        UpdateManager mUpdateManager = new UpdateManager(getActivity(), data.getVersionUrl());
                                        mUpdateManager.checkUpdateInfo();
                                    } catch (Exception e) {
                                        MULog.printException(e);
                                    }
                                }

                            }, getActivity().getString(R.string.cancel_button_title), null
                    );
                }
            }
        }
    }

    /**
     * Sets isNew on each incoming item. An item whose time is after a non-zero stamp is new.
     * Otherwise, once the cache thread is done and the cached new list has entries, the item is
     * new only if its id is in that list. Otherwise it is old. Example: stamp 1000 and item time
     * 1005 give new. Stamp 0 never uses the time test, so a full load relies only on the cached
     * list.
     */
    private void markNewFlag(ArrayList<HomeMap> newHomeMapList,long refreshTimeStamp){
        if (newHomeMapList != null ) {
            Iterator<HomeMap> it = newHomeMapList.iterator();
            while (it.hasNext()) {
                HomeMap aHomeMap = it.next();
                // getTimeStamp must hold a whole number, or Long.parseLong throws.
                if(refreshTimeStamp!=0&&Long.parseLong(aHomeMap.getTimeStamp())>refreshTimeStamp) { //如果大于系统记录的上次更新的时间戳,不用各种其他条件，直接作为新数据。
                    aHomeMap.isNew = true;
                }else if(!mLoadingCacheThreadIsRunning&&mCachedNewHomeMapList!=null&&mCachedNewHomeMapList.size()>0){//否则查看是否属于缓存中记录的新数据
                    boolean isNew = false;
                    Iterator<HomeMap> itNew =  mCachedNewHomeMapList.iterator();
                    while(itNew.hasNext()){
                        HomeMap aCachedNewHomeMap = itNew.next();
                        if(aCachedNewHomeMap.getId().equals(aHomeMap.getId())){
                            isNew=true;
                            break;
                        }
                    }
                    aHomeMap.isNew = isNew;
                }else{//不满足上面的所有条件，就认为是旧数据啦
                    aHomeMap.isNew = false;
                }
            }
        }
    }

    /**
     * For each deleted id, finds the first match in recommend and then in following, and removes
     * that object from originalHomeMapList, the feed the reply belongs to. Removing an object not
     * held there leaves that list unchanged. A PostDeleteEvent is posted for every id, matched or
     * not, and this fragment's own onEvent receives it too.
     */
    private void deleteHomeMap(ArrayList<String> delListItem,ArrayList<HomeMap> originalHomeMapList){
        Iterator<String> it = delListItem.iterator();
        while(it.hasNext()) {
            String deletedHomeMapId = it.next();
            boolean isOK = false;

            Iterator<HomeMap> recommendHomeMapListIt =  mRecommendHomeMapList.iterator();
            while(recommendHomeMapListIt.hasNext()){
                HomeMap aMapForRecommend = recommendHomeMapListIt.next();
                if(aMapForRecommend.getId().equals(deletedHomeMapId)){
                    originalHomeMapList.remove(aMapForRecommend);
                    isOK = true;
                }
                // Breaking right after the removal matters when originalHomeMapList is the list
                // being iterated: the iterator is never advanced after the change.
                if(isOK){
                    break;
                }
            }
            isOK = false;
            Iterator<HomeMap> followingHomeMapListIt =  mFollowingHomeMapList.iterator();
            while(followingHomeMapListIt.hasNext()){
                HomeMap aMapForFollowing = followingHomeMapListIt.next();
                if(aMapForFollowing.getId().equals(deletedHomeMapId)){
                    originalHomeMapList.remove(aMapForFollowing);
                    isOK = true;
                }
                if(isOK){
                    break;
                }
            }

            PostDeleteEvent delEvent = new PostDeleteEvent();
            delEvent.postId = deletedHomeMapId;
            EventBus.getDefault().post(delEvent);//删除网格上的对应元素
        }

    }

    @Override
    public void onSuccessReply(Object object, int queryMode) {
        if(queryMode == GET_VERSION){
            Checkversion data = (Checkversion) object;
            upgrade(data);
        }else {
            HomeMapList mapList = (HomeMapList) object;
            ArrayList<String> delListItem = mapList.getDelListItem();

            CameraPosition cameraPosition = null;	// 地图视角，缩放等参数
            //第一步：合并数据
            if(queryMode == GET_RECOMMEND){
                mRecommendIsLoading =false;
                if(mCheckedId==R.id.rb_recommend){
                    stopAnimation();
                }

                // Must run before the stamp is replaced, because it compares against the stamp of
                // the previous successful request.
                markNewFlag(mapList.getListItem(),recommendRefreshTime);//标记网络请求结束后，数据是否有新的
                deleteHomeMap(delListItem, mRecommendHomeMapList);
                // addAll at index 0 keeps the reply's own order ahead of the older items. Example:
                // list [C, D] plus reply [A, B] gives [A, B, C, D].
                mRecommendHomeMapList.addAll(0, mapList.getListItem());
                cameraPosition = mRecommendCameraPosition;
                recommendRefreshTime = recommendRefreshTimeToBe;
                // Saved as a string, matching the read in loadData, so the next launch resumes
                // from this stamp.
                ActionCommon.writePreference(getActivity(),"RECOMMEND_MAP_REFRESH_TIME", Long.toString(recommendRefreshTime));
            }else if(queryMode==GET_FOLLOWING){

                mFollowingIsLoading =false;
                if(mCheckedId==R.id.rb_following) {
                    stopAnimation();
                }

                markNewFlag(mapList.getListItem(),followingRefreshTime);//标记网络请求结束后，数据是否有新的
                deleteHomeMap(delListItem, mFollowingHomeMapList);
                mFollowingHomeMapList.addAll(0, mapList.getListItem());
                cameraPosition = mFollowingCameraPosition;
                followingRefreshTime = followingRefreshTimeToBe;
                ActionCommon.writePreference(getActivity(),"FOLLOWING_MAP_REFRESH_TIME", Long.toString(followingRefreshTime));

            }
            //第二步：填充数据
            //根据当前处于的模式来判断是否加载数据
            if ((mCheckedId == R.id.rb_following && queryMode == GET_FOLLOWING) || (mCheckedId == R.id.rb_recommend && queryMode == GET_RECOMMEND) ) {
                // A reply for a tab that is not shown only updates its list, and the list is drawn
                // when that tab is selected.
                Double lat_to_move = 0.0;
                Double lng_to_move = 0.0;

                // When ids were deleted, the map is rebuilt from the whole list. The saved zoom,
                // tilt and bearing are kept, but the camera is centred on the first new item. When
                // nothing was deleted, only the new items are added to the markers already in the
                // cluster manager.
                if (delListItem.size() > 0) {//如果存在删除的元素的id，重新填充整个列表
                    if(mapList.getListItem().size() > 0 && cameraPosition != null) {//以第一条新数据的位置为中心
                        Double lat = mapList.getListItem().get(0).lat;
                        Double lng = mapList.getListItem().get(0).lng;
                        cameraPosition = new CameraPosition(new LatLng(lat, lng), cameraPosition.zoom,cameraPosition.tilt,cameraPosition.bearing);
                    }
                    if(mCheckedId == R.id.rb_following) {
                        setupDataOnMap(mFollowingHomeMapList,cameraPosition);
                    }else{
                        setupDataOnMap(mRecommendHomeMapList,cameraPosition);
                    }
                    mClusterManager.cluster();
                }else {
                    //否则再加第一条新闻作为新视角
                    if (mapList.getListItem().size() > 0) {
                        Double lat = mapList.getListItem().get(0).lat;
                        Double lng = mapList.getListItem().get(0).lng;
                        for (HomeMap item : mapList.getListItem())   //把新数据添加到地图上
                        {
                            // The item's time is parsed from its timestamp string. The cluster
                            // comparator and the latest-photo search in onClusterClick use it.
                            PhotoClusterItem mClusterItem = new PhotoClusterItem(item.lat, item.lng, item.pic_url, item.id,Long.parseLong(item.getTimeStamp()));
                            if (item.isNew) {
                                mClusterItem.setIsNew(true);
                            }
                            mClusterManager.addItem(mClusterItem);
                        }
                        //如果地图上原本就有数据并且有记录的视角，只把镜头移到第一个新元素处；否则按默认缩放级别移到第一个元素处
                        if (cameraPosition == null || mClusterManager.getItems().size() == mapList.getListItem().size()) {
                            // With no saved camera, or when every clustered item came from this
                            // reply (for example 5 on the map and 5 received), the camera jumps to
                            // the first new item at zoom 6. Otherwise it only pans there and keeps
                            // the user's zoom.
                            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 6));
                        } else {
                            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                        }
                        mClusterManager.cluster();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every marker from the list. It clears the cluster manager and the map, then adds
     * one item per entry with its new flag. It then centres on the first entry at zoom 6 when no
     * position is given, or moves straight to the saved one. Callers must call cluster()
     * afterwards for markers to appear. An empty list only clears, and the list must not be null.
     */
    private void setupDataOnMap(ArrayList<HomeMap> homeMapList,CameraPosition targetCameraPosition){
        mClusterManager.clearItems();
        // Clearing the map removes every overlay, including markers the cluster manager drew for
        // earlier items.
        mAMap.clear();

        if(homeMapList.size()!=0){
            Iterator<HomeMap> it = homeMapList.iterator();
            while(it.hasNext()) {
                HomeMap item =it.next();
                PhotoClusterItem mClusterItem = new PhotoClusterItem(item.lat, item.lng, item.pic_url,item.id,Long.parseLong(item.getTimeStamp()));
                mClusterItem.setIsNew(item.isNew);
                mClusterManager.addItem(mClusterItem);
            }
            Double lat = homeMapList.get(0).lat;
            Double lng = homeMapList.get(0).lng;
            if( targetCameraPosition == null) {
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 6));
            }else{
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(targetCameraPosition));
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later merges and deletions.
     */
    public ArrayList<HomeMap> getRecommendData()
    {
        return mRecommendHomeMapList;
    }

    public ArrayList<HomeMap> getFollowingData()
    {
        return mFollowingHomeMapList;
    }

    @Override
    public void onFailureReply(String desc, int queryMode) {
        //请求失败时结束加载状态
        if(queryMode==GET_RECOMMEND){
            mRecommendIsLoading =false;
            if(mCheckedId==R.id.rb_recommend){
                stopAnimation();
            }
        }else if(queryMode==GET_FOLLOWING){
            mFollowingIsLoading =false;
            if(mCheckedId==R.id.rb_following){
                stopAnimation();
            }
        }
    }

    @Override
    public boolean onClusterItemClick(PhotoClusterItem item) {
        if(item.getIsNew()) {

            item.setIsNew(false);
            boolean hasDone = false;
                Iterator<HomeMap> recommendItsIt = mRecommendHomeMapList.iterator();
                while(recommendItsIt.hasNext()){
                    HomeMap aMapForRecommend = recommendItsIt.next();
                    if(aMapForRecommend.getId().equals(item.getId())){
                        aMapForRecommend.isNew = false;
                        hasDone = true;
                    }
                    if(hasDone){
                        break;
                    }
                }
                hasDone = false;
                Iterator<HomeMap> followingItsIt = mFollowingHomeMapList.iterator();
                while(followingItsIt.hasNext()){
                    HomeMap aMapForFollowing = followingItsIt.next();
                    if(aMapForFollowing.getId().equals(item.getId())){
                        aMapForFollowing.isNew = false;
                        hasDone = true;
                    }
                    if(hasDone){
                        break;
                    }
                }
                hasDone = false;
                // The entry is removed during iteration and the loop breaks at once, so the
                // iterator never advances over the changed list.
                Iterator<HomeMap> cachedItsIt = mCachedNewHomeMapList.iterator();
                while(cachedItsIt.hasNext()){
                    HomeMap aMapForCached = cachedItsIt.next();
                    if(aMapForCached.getId().equals(item.getId())){
                        mCachedNewHomeMapList.remove(aMapForCached);
                        hasDone = true;
                    }
                    if(hasDone){
                        break;
                    }
                }
            // Inflates a fresh photo_cluster_item view with the single-photo background bg_mark1
            // and fetches the decoded photo through Fresco. On the UI thread it renders that view
            // to a bitmap and sets it as the marker icon. The marker is looked up when the delayed
            // task runs. If the fetch fails, the old icon stays.
            mMainView.postDelayed(new Runnable(){
                @Override
                public void run(){
                    LinearLayout mContainerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.photo_cluster_item, null);
                    //单个元素layout的构造
                    RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
                    ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);
                    Marker marker = mPhotoClusterRender.getMarker(item);
                    mBackgroundView.setBackgroundResource(R.drawable.bg_mark1);
                    Uri uri = Uri.parse(item.getPhotoUrl());
                    //获取下载后的图片bitmap
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .build();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,this);
                    //直接根据请求的数据资源得到结果判断请求是否准备就绪
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // A null or recycled bitmap cannot be drawn, so the icon is left as it
                            // was.
                            if(bitmap!=null&&!bitmap.isRecycled()){
                                mImageView.setImageBitmap(bitmap);
                                //生成动态marker
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView));
                                marker.setIcon(icon);
                                marker.setVisible(true);
                            }
                        }
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            dataSource.getFailureCause();
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
                }
            },200);
        }
        // The detail screen gets a list holding only this id, type 0 and index 0.
        Intent intent = new Intent(getActivity(), ActDetailWithFragment.class);
        ArrayList<String> photoIdList = new ArrayList<>();
        photoIdList.add(item.getId());
        intent.putExtra("type",0);
        intent.putExtra("ids",photoIdList);
        intent.putExtra("curIndex",0);
        startActivity(intent);

        // Returning true tells the cluster manager the tap was handled.
        return true;
    }

    @Override
    public boolean onClusterClick(final Cluster<PhotoClusterItem> cluster) {



        ArrayList<String> photoIdList = new ArrayList<>();
        ArrayList<String> photoUrlList = new ArrayList<>();
        Boolean refreshMarkers = false;
        final Marker marker = mPhotoClusterRender.getMarker(cluster);


        //如果有new图标则更换图标并且刷新
        if(cluster.getItems().getClass().getName().equals("java.util.ArrayList")) {
            ArrayList<PhotoClusterItem> photoClusterItemList = (ArrayList) cluster.getItems();
            Collections.sort(photoClusterItemList, new Comparator<PhotoClusterItem>() {
                public int compare(PhotoClusterItem one, PhotoClusterItem other) {
                    // Sorts by time, largest first. Example: times 5, 9, 7 sort to 9, 7, 5, and
                    // equal times compare as 0.
                    return one.getTime() > other.getTime() ? -1:one.getTime()<other.getTime()?1:0;
                }
            });
            Iterator<PhotoClusterItem> it = photoClusterItemList.iterator();
            while (it.hasNext()) {
                PhotoClusterItem aPhotoCluster = it.next();
                photoIdList.add(aPhotoCluster.getId());
                photoUrlList.add(aPhotoCluster.getPhotoUrl());
                if (aPhotoCluster.getIsNew()) {

                    aPhotoCluster.setIsNew(false);
                    refreshMarkers = true;
                    boolean hasDone = false;
                    Iterator<HomeMap> recommendItsIt = mRecommendHomeMapList.iterator();
                    while(recommendItsIt.hasNext()){
                        HomeMap aMapForRecommend = recommendItsIt.next();
                        if(aMapForRecommend.getId().equals(aPhotoCluster.getId())){
                            aMapForRecommend.isNew = false;
                            hasDone = true;
                        }
                        if(hasDone){
                            break;
                        }
                    }
                    hasDone = false;
                    Iterator<HomeMap> followingItsIt = mFollowingHomeMapList.iterator();
                    while(followingItsIt.hasNext()){
                        HomeMap aMapForFollowing = followingItsIt.next();
                        if(aMapForFollowing.getId().equals(aPhotoCluster.getId())){
                            aMapForFollowing.isNew = false;
                            hasDone = true;
                        }
                        if(hasDone){
                            break;
                        }
                    }
                    hasDone = false;
                    Iterator<HomeMap> cachedItsIt = mCachedNewHomeMapList.iterator();
                    while(cachedItsIt.hasNext()){
                        HomeMap aMapForCached = cachedItsIt.next();
                        if(aMapForCached.getId().equals(aPhotoCluster.getId())){
                            mCachedNewHomeMapList.remove(aMapForCached);
                            hasDone = true;
                        }
                        if(hasDone){
                            break;
                        }
                    }
                }

            }
        }else{
            // Same collection and flag clearing as above, but over the unsorted collection,
            // updating the recommend and following lists.
            Iterator<PhotoClusterItem> it = cluster.getItems().iterator();
            while (it.hasNext()) {
                PhotoClusterItem aPhotoCluster = it.next();
                photoIdList.add(aPhotoCluster.getId());
                photoUrlList.add(aPhotoCluster.getPhotoUrl());

                if (aPhotoCluster.getIsNew()) {
                    aPhotoCluster.setIsNew(false);
                    refreshMarkers = true;

                    boolean hasDone = false;
                    Iterator<HomeMap> recommendItsIt = mRecommendHomeMapList.iterator();
                    while(recommendItsIt.hasNext()){
                        HomeMap aMapForRecommend = recommendItsIt.next();
                        if(aMapForRecommend.getId().equals(aPhotoCluster.getId())){
                            aMapForRecommend.isNew = false;
                            hasDone = true;
                        }
                        if(hasDone){
                            break;
                        }
                    }
                    hasDone = false;
                    Iterator<HomeMap> followingItsIt = mFollowingHomeMapList.iterator();
                    while(followingItsIt.hasNext()){
                        HomeMap aMapForFollowing = followingItsIt.next();
                        if(aMapForFollowing.getId().equals(aPhotoCluster.getId())){
                            aMapForFollowing.isNew = false;
                            hasDone = true;
                        }
                        if(hasDone){
                            break;
                        }
                    }
                }
            }
        }

        // Only a cluster that had at least one new item gets a redrawn icon, 150 ms later.
        if(refreshMarkers){//如果需要更新marker
            mMainView.postDelayed(new Runnable(){
                @Override
                public void run(){
                    LinearLayout mContainerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.photo_cluster_item, null);
                    //单个元素layout的构造
                    RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
                    RelativeLayout mClusterBase = (RelativeLayout) mContainerView.findViewById(R.id.clusterBase);
                    ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);
                    // The badge is attached to the clusterBase view and shows the item count.
                    BadgeView badgeView = new BadgeView(getActivity(),mClusterBase);

                    badgeView.setTextSize(11);
                    badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_color_on_map));
                    badgeView.setBadgePosition(2);
                    badgeView.setBadgeMargin(0,0);
                    // Example: size 12345 shows 10k+, 1500 shows 1k+ and 42 shows 42.
                    if(cluster.getSize()>9999){//如果当前数目大于9999，则直接显示10k+
                        badgeView.setText("10k+");
                    }else if(cluster.getSize()>999){//如果当前数目大于999，则直接显示1k+
                        badgeView.setText("1k+");
                    }else{
                        badgeView.setText("" + cluster.getSize());
                    }
                    badgeView.show();
                    // More than two items use bg_mark3; two or fewer use bg_mark2.
                    if(cluster.getSize()>2){
                        mBackgroundView.setBackgroundResource(R.drawable.bg_mark3);
                    }else {
                        mBackgroundView.setBackgroundResource(R.drawable.bg_mark2);
                    }
                    Iterator<PhotoClusterItem> it = cluster.getItems().iterator();
                    // Starts from the first item and keeps the one with the largest time, so the
                    // icon shows the newest photo. On a tie the earlier item stays.
                    PhotoClusterItem latestPhotoCluster = it.next();

                    //找出当前最新的一张图片
                    Iterator<PhotoClusterItem> it2 = cluster.getItems().iterator();
                    while (it2.hasNext()) {
                        PhotoClusterItem aPhotoCluster = it2.next();
                        if(aPhotoCluster.getTime()>latestPhotoCluster.getTime()){
                            latestPhotoCluster = aPhotoCluster;
                        }
                    }
                    // The marker stays hidden until the new icon is set in the fetch callback.
                    marker.setVisible(false);
                    Uri uri = Uri.parse(latestPhotoCluster.getPhotoUrl());
                    //获取下载后的图片bitmap
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .build();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,this);
                    //直接根据请求的数据资源得到结果判断请求是否准备就绪
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if(bitmap!=null&&!bitmap.isRecycled()){
                                mImageView.setImageBitmap(bitmap);
                                //生成动态marker
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView));
                                marker.setIcon(icon);
                                marker.setVisible(true);
                            }
                        }
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            dataSource.getFailureCause();
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
                }
            }, 150);
        }

        //跳转到图片网格页面
        Intent intent = new Intent(getActivity(), ActPhotoGrid.class);
        // Ids and URLs go as two parallel lists, so index i in each refers to the same photo.
        intent.putStringArrayListExtra("PhotoIdList", photoIdList);
        intent.putStringArrayListExtra("PhotoUrlList", photoUrlList);
        startActivity(intent);
        return true;
    }
    /**
     * EventBus calls this for each PostDeleteEvent, including the ones deleteHomeMap posts. The
     * matching entry is removed from each feed by id. If that feed is shown, the map is rebuilt at
     * the current camera and reclustered.
     */
    public void onEvent(PostDeleteEvent event){//图片被删除后，从地图数据中移除
        String id = event.postId;
        if(mFollowingHomeMapList!=null){
            for (int i = 0; i < mFollowingHomeMapList.size(); i++) {
                HomeMap model = mFollowingHomeMapList.get(i);
                if (model.id.equals(id)) {
                    mFollowingHomeMapList.remove(model);
                    if (mCheckedId == R.id.rb_following) {
                        // Passing the current camera keeps the view still instead of jumping to
                        // the first item.
                        setupDataOnMap(mFollowingHomeMapList,mAMap.getCameraPosition());
                        mClusterManager.cluster();
                    }
                }
            }
        }
        if(mRecommendHomeMapList!=null){
            for (int i = 0; i < mRecommendHomeMapList.size(); i++) {
                HomeMap model = mRecommendHomeMapList.get(i);
                if (model.id.equals(id)) {
                    mRecommendHomeMapList.remove(model);
                    if (mCheckedId == R.id.rb_recommend) {
                        setupDataOnMap(mRecommendHomeMapList,mAMap.getCameraPosition());
                        mClusterManager.cluster();
                    }
                }
            }
        }
    }

}
