/*
 * Shows a map of photo posts as clustered markers and opens a post or a photo grid when a marker
 * is tapped. Intent extras set the start position and the data source, and loadData fetches the
 * first batch. When the screen is refreshable, a bottom bar can fetch more posts around the
 * current view or follow the visible area. Server replies return through onSuccessReply and
 * onFailureReply, keyed by the request codes below. All posts received are kept in homeMapList,
 * and the cluster items are rebuilt from that list when a post is deleted elsewhere.
 */
package com.welmelin.welmelin.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.VisibleRegion;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActPhotoGrid;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.HomeMap;
import com.welmelin.welmelin.model.HomeMapList;
import com.welmelin.welmelin.model.PhotoClusterItem;
import com.welmelin.welmelin.model.PhotoClusterRender;
import com.welmelin.welmelin.model.PlaceId;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Acts as the cluster manager's click listener for both whole clusters and single photo items, so
 * marker taps land in onClusterClick and onClusterItemClick.
 */
public class ActMap extends ActBase implements
        ClusterManager.OnClusterClickListener<PhotoClusterItem>,
        ClusterManager.OnClusterItemClickListener<PhotoClusterItem> {

    private MapView mMapView = null;
    private AMap mAMap = null;
    /**
     * Owns the photo items and regroups them on camera changes, because setupCluster routes the
     * map's camera and marker callbacks to it.
     */
    private ClusterManager<PhotoClusterItem> mClusterManager;
    /**
     * Draws the markers, and is also used to look up the marker of an item or cluster so its icon
     * can be redrawn after a click.
     */
    private PhotoClusterRender mPhotoClusterRender;

    private ImageView mBtnBack;
    private TextView mTitle;

    /**
     * The defaults 91 and 181 lie outside valid latitude and longitude, so every range check fails
     * when the intent carries no coordinate.
     */
    private double lat = 91;
    private double lng = 181;
    /**
     * Search radius in meters; setupCluster replaces zero or negative values with 2000.
     */
    private double radius = 2000;
    private String mapUrl = null;
    private String userId = "";

    private LinearLayout mBottomView;
    private RelativeLayout mRefreshLayout;
    private RelativeLayout mFollowLayout;
    private ImageView mRefreshImage;
    /**
     * Set from the intent; only when true are the refresh and follow views looked up, so those
     * fields stay null otherwise.
     */
    private boolean isRefreshable = false;

    /**
     * Request codes passed with each network call and matched in onSuccessReply and onFailureReply
     * to pick the handler.
     */
    private final int GET_DATA = 0;
    private final int REFRESH_DATA = 1;
    private final int FOLLOW_LOCATION = 2;

    /**
     * Every post known to the screen, from the first load and any refreshes; onEvent rebuilds the
     * cluster items from it.
     */
    private ArrayList<HomeMap> homeMapList = new ArrayList<HomeMap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IFsetShowWaitingDialog(false);

        setContentView(R.layout.act_map);

        mBtnBack = (ImageView) findViewById(R.id.ibtn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBottomView = (LinearLayout) findViewById(R.id.mBottomView);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mv_amapView);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        // setupCluster must run before loadData, because loadData reads the coordinates, mapUrl
        // and userId that setupCluster takes from the intent.
        setupCluster();
        loadData();
        // Registers for PostDeleteEvent, which arrives in onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests made with this context so that no reply handler runs on a torn-down
        // screen.
        IFNetworkManager.client.cancelRequests(this, true);
        // Forwards the teardown to the map view, as for the other lifecycle calls.
        mMapView.onDestroy();
        if (mAMap != null) {
            mAMap.clear();
        }
        mBtnBack.setOnClickListener(null);
        mBtnBack = null;
        mPhotoClusterRender = null;
        mClusterManager = null;
        // The refresh views exist only in refreshable mode, so this guard keeps the calls on them
        // from hitting null fields.
        if (isRefreshable) {
            mBottomView = null;
            mRefreshLayout.setOnClickListener(null);
            mFollowLayout.setOnClickListener(null);
            mRefreshLayout = null;
            mFollowLayout = null;
            mRefreshImage.setAnimation(null);
            mRefreshImage = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle it was created from in onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    private void setupCluster() {
        // getMap is valid only after mMapView.onCreate has run in onCreate.
        mAMap = mMapView.getMap();
        UiSettings mUiSettings = mAMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mClusterManager = new ClusterManager<PhotoClusterItem>(this, mAMap);
        mPhotoClusterRender = new PhotoClusterRender(this, mAMap, mClusterManager);
        mClusterManager.setRenderer(mPhotoClusterRender);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        // Sending camera changes to the cluster manager makes it regroup the markers on each pan
        // or zoom, and sending marker clicks to it routes them to the two click methods here.
        mAMap.setOnCameraChangeListener(mClusterManager);
        mAMap.setOnMarkerClickListener(mClusterManager);
        Intent intent = getIntent();
        lat = intent.getDoubleExtra("lat", 91);
        lng = intent.getDoubleExtra("lng", 181);
        radius = intent.getDoubleExtra("radius", 2000);
        mapUrl = intent.getStringExtra("mapUrl");
        userId = intent.getStringExtra("userId");
        isRefreshable = intent.getBooleanExtra("isRefreshable", false);
        // A missing userId extra becomes empty, so loadData never puts null into the request.
        if (userId == null) {
            userId = "";
        }
        if (radius <= 0) {
            radius = 2000;
        }
        // The camera moves only for a real coordinate; with the defaults 91 and 181 it stays where
        // the map starts.
        if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));

        String title = intent.getStringExtra("title");

        if (title != null) {
            mTitle.setText(title);
        }

        // Without refresh mode the bottom bar is hidden and its views are never looked up.
        if (!isRefreshable) {
            mBottomView.setVisibility(View.GONE);
        } else {
            mBottomView.setVisibility(View.VISIBLE);

            mRefreshLayout = (RelativeLayout) findViewById(R.id.mRefreshLayout);
            mFollowLayout = (RelativeLayout) findViewById(R.id.mFollowLayout);
            mRefreshImage = (ImageView) findViewById(R.id.mRefreshButton);
            mRefreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshMap();
                }
            });
            mFollowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followMap();
                }
            });
        }

    }

    private void refreshMap() {
        // A running spin animation marks a refresh in progress, so a second tap does nothing until
        // stopAnimation clears it about one second after the reply.
        if (mRefreshImage.getAnimation() == null) {
            startAnimation();
            CameraPosition cameraPosition = mAMap.getCameraPosition();
            VisibleRegion visibleRegion = mAMap.getProjection().getVisibleRegion();
            LatLng northEast = visibleRegion.latLngBounds.northeast;
            // The distance from the camera center to the point with the same latitude and the
            // right edge's longitude is half the visible width; a view 4000 m wide gives a radius
            // of about 2000 m.
            float distance = AMapUtils.calculateLineDistance(cameraPosition.target, new LatLng(cameraPosition.target.latitude, northEast.longitude));

            RequestParams param = new RequestParams();
            param.put("lat", cameraPosition.target.latitude);
            param.put("lng", cameraPosition.target.longitude);
            param.put("radius", distance);
            param.put("dimension", 100);

            // Handled in handleRefreshData, which adds only posts not yet on the map.
            IFPostNetworkData(ConstantUrl.SEARCH_SEARCHPLACE, param, HomeMapList.class, REFRESH_DATA);

        }
    }

    private void followMap() {
        CameraPosition cameraPosition = mAMap.getCameraPosition();
        VisibleRegion visibleRegion = mAMap.getProjection().getVisibleRegion();
        LatLng northEast;
        LatLng southWest;

        northEast = visibleRegion.latLngBounds.northeast;
        southWest = visibleRegion.latLngBounds.southwest;
        // calculateLineDistance gives the diagonal in meters between the northeast and southwest
        // corners.
        float distance = AMapUtils.calculateLineDistance(northEast, southWest); //单位米
        RequestParams param = new RequestParams();
        param.put("lat", cameraPosition.target.latitude);
        param.put("lng", cameraPosition.target.longitude);
        // Half the diagonal makes a circle around the center that reaches the corners; a 5000 m
        // diagonal gives 2500.
        param.put("radius", distance * 0.5);
        param.put("address", "");

        // The reply code FOLLOW_LOCATION leads to handleFollowLocation, which only shows a toast.
        IFNetworkGeneralAction.postData(this, this, ConstantUrl.COMMON_ADDFOLLOWPLACE, param, PlaceId.class, FOLLOW_LOCATION);
    }

    /**
     * One full turn every 800 ms, repeated without end until stopAnimation removes it; loadData
     * also calls this, so the null check covers screens without a refresh button.
     */
    private void startAnimation() {
        if (mRefreshImage != null) {
            RotateAnimation rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatMode(RotateAnimation.RESTART);
            rotate.setRepeatCount(RotateAnimation.INFINITE);
            mRefreshImage.startAnimation(rotate);
        }
    }

    /**
     * Clears the spinner after a one-second delay, so it turns a little longer even after a fast
     * reply.
     */
    private void stopAnimation() {
        if (mRefreshImage != null)
            mRefreshImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task, because onDestroy may null the field during
                    // the delay.
                    if (mRefreshImage != null) // gone once the screen is destroyed
                        mRefreshImage.setAnimation(null);
                }
            }, 1000);
    }

    @Override
    public boolean onClusterItemClick(final PhotoClusterItem item) {
        // A new photo from a refresh is marked as seen, and its marker gets the single-photo
        // background again after 200 ms.
        if (item.getIsNew()) {
            item.setIsNew(false);
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final LinearLayout mContainerView
                            = (LinearLayout) LayoutInflater
                            .from(ActMap.this)
                            .inflate(R.layout.photo_cluster_item, null);
                    final RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
                    final ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);
                    final Marker marker = mPhotoClusterRender.getMarker(item);
                    mBackgroundView.setBackgroundResource(R.drawable.bg_mark1);
                    // The item's own photo is fetched at full quality and drawn into the inflated
                    // layout, and that layout is turned into a bitmap for the marker icon.
                    Uri uri = Uri.parse(item.getPhotoUrl());
                    ImageRequest imageRequest =
                            ImageRequestBuilder.newBuilderWithSource(uri).
                                    setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).
                                    build();
                    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                mImageView.setImageBitmap(bitmap);
                                BitmapDescriptor icon = BitmapDescriptorFactory
                                        .fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView));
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
            }, 200);
        }

        // The detail screen gets a list holding just this item's id, with index 0 as the current
        // one.
        Intent i = new Intent(this, ActDetailWithFragment.class);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(item.getId());
        i.putExtra("type", 0);
        i.putExtra("ids", ids);
        i.putExtra("curIndex", 0);
        startActivity(i);

        // Returning true tells the cluster manager the click is handled.
        return true;
    }

    @Override
    public boolean onClusterClick(final Cluster<PhotoClusterItem> cluster) {
        ArrayList<String> photoIdList = new ArrayList<>();
        ArrayList<String> photoUrlList = new ArrayList<>();
        Boolean refreshMarker = false;
        Collection<PhotoClusterItem> items = cluster.getItems();
        // Only when the items are exactly an ArrayList are they sorted in place, newest time
        // first; any other collection is read in its own order.
        if (items.getClass().getName().equals("java.util.ArrayList")) {
            ArrayList<PhotoClusterItem> itemsArrayList = (ArrayList<PhotoClusterItem>) items;
            Collections.sort(itemsArrayList, new Comparator<PhotoClusterItem>() {
                @Override
                public int compare(PhotoClusterItem photo1, PhotoClusterItem photo2) {
                    // Descending order: times 300, 100 and 200 end up as 300, 200, 100.
                    return photo1.getTime() > photo2.getTime() ? -1 : photo1.getTime() < photo2.getTime() ? 1 : 0;
                }
            });
            for (PhotoClusterItem photo : itemsArrayList) {
                if (photo.getIsNew()) {
                    photo.setIsNew(false);
                    refreshMarker = true;
                }
                // Ids and URLs are added in the same loop, so the grid gets them at matching
                // indexes.
                photoIdList.add(photo.getId());
                photoUrlList.add(photo.getPhotoUrl());
            }
        } else {
            for (PhotoClusterItem photo : cluster.getItems()) {
                if (photo.getIsNew()) {
                    photo.setIsNew(false);
                    refreshMarker = true;
                }
                photoIdList.add(photo.getId());
                photoUrlList.add(photo.getPhotoUrl());
            }
        }

        Intent intent = new Intent(this, ActPhotoGrid.class);
        intent.putStringArrayListExtra("PhotoIdList", photoIdList);
        intent.putStringArrayListExtra("PhotoUrlList", photoUrlList);
        startActivity(intent);

        // The cluster icon is redrawn only if at least one photo in it was new, which clears the
        // new look.
        if (refreshMarker) {
            final Marker marker = mPhotoClusterRender.getMarker(cluster);
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final LinearLayout mContainerView
                            = (LinearLayout) LayoutInflater
                            .from(ActMap.this)
                            .inflate(R.layout.photo_cluster_item, null);
                    final RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
                    final RelativeLayout mClusterBase = (RelativeLayout) mContainerView.findViewById(R.id.clusterBase);
                    final ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);

                    BadgeView badgeView = new BadgeView(ActMap.this, mClusterBase);// 要添加到的父控件
                    badgeView.setTextSize(11);
                    badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_color_on_map));
                    badgeView.setBadgePosition(2);
                    badgeView.setBadgeMargin(0, 0);
                    // The badge shows the size in short form: 12345 gives "10k+", 1500 gives
                    // "1k+", and 42 gives "42".
                    if (cluster.getSize() > 9999) {
                        badgeView.setText("10k+");
                    } else if (cluster.getSize() > 999) {
                        badgeView.setText("1k+");
                    } else {
                        badgeView.setText(cluster.getSize() + "");
                    }
                    badgeView.show();


                    // Clusters of more than two photos get the bg_mark3 background; two or fewer
                    // get bg_mark2.
                    if (cluster.getSize() > 2) {
                        mBackgroundView.setBackgroundResource(R.drawable.bg_mark3);
                    } else {
                        mBackgroundView.setBackgroundResource(R.drawable.bg_mark2);
                    }

                    // Picks the photo with the largest time as the cluster image; on a tie the
                    // first one seen is kept.
                    Iterator<PhotoClusterItem> i = cluster.getItems().iterator();
                    PhotoClusterItem latestPhoto = i.next();
                    while (i.hasNext()) {
                        PhotoClusterItem photo = i.next();
                        if (photo.getTime() > latestPhoto.getTime()) {
                            latestPhoto = photo;
                        }
                    }

                    // The marker is hidden while the new image loads and shown again in the
                    // success callback once the new icon is set.
                    marker.setVisible(false);


                    Uri uri = Uri.parse(latestPhoto.getPhotoUrl());
                    ImageRequest imageRequest =
                            ImageRequestBuilder.newBuilderWithSource(uri).
                                    setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).
                                    build();
                    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                mImageView.setImageBitmap(bitmap);
                                BitmapDescriptor icon = BitmapDescriptorFactory
                                        .fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView));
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
        // Returning true tells the cluster manager the cluster click is handled.
        return true;
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // Starts the spinner, which the reply handlers or onFailureReply stop later.
        startAnimation();
        params.put("dimension", 100);
        // A non-empty mapUrl from the intent takes priority, and the request carries only the user
        // id besides the shared dimension value.
        if (mapUrl != null && !mapUrl.isEmpty()) {
            params.put("userid", userId);
            IFPostNetworkData(mapUrl, params, HomeMapList.class, GET_DATA);
        } else {
            // Without mapUrl a search is made around the intent coordinate, or around the current
            // camera center with a 2000 m radius when no valid coordinate was given.
            if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) {
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("radius", radius);
            } else {
                // The camera center is written back to lat and lng, so handleGetData later
                // includes it in the bounds.
                lat = mAMap.getCameraPosition().target.latitude;
                lng = mAMap.getCameraPosition().target.longitude;
                radius = 2000;
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("radius", radius);
            }
            IFPostNetworkData(ConstantUrl.SEARCH_SEARCHPLACE, params, HomeMapList.class, GET_DATA);
        }
    }

    private void handleGetData(Object object) {
        HomeMapList homeMapList = (HomeMapList) object;
        // Replaces the stored list, so later refreshes and deletions start from this reply.
        this.homeMapList = homeMapList.getListItem();
        if (homeMapList.getListItem().size() == 0) {
            MU_Toast.showDefaultToast(getApplicationContext(), getResources().getString(R.string.no_photo_here));
            stopAnimation();
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The requested center is included in the bounds only when valid, so the view frames
            // it together with the photos.
            if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)
                builder.include(new LatLng(lat, lng));
            final HomeMap firstMarker = homeMapList.getListItem().get(0);
            final Double firstLat = firstMarker.lat;
            final Double firstLng = firstMarker.lng;

            for (HomeMap homeMap : homeMapList.getListItem()) {
                PhotoClusterItem item = new PhotoClusterItem(
                        homeMap.lat,
                        homeMap.lng,
                        homeMap.pic_url,
                        homeMap.id,
                        0L);
                mClusterManager.addItem(item);
                builder.include(new LatLng(homeMap.lat, homeMap.lng));
            }
            LatLngBounds bounds = builder.build();
            // Fits the camera to all points with 10 pixels of padding.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            mClusterManager.cluster();
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If 500 ms later no marker is on screen, the camera zooms to the first post
                    // at level 6.
                    if (mAMap.getMapScreenMarkers().size() == 0) {
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstLat, firstLng), 6f));
                    }
                }
            }, 500);
            stopAnimation();
        }
    }

    private void handleRefreshData(Object object) {
        HomeMapList homeMapList = (HomeMapList) object;
        // The item count before adding is used afterwards to tell whether the reply brought
        // anything new.
        int existItemCount = mClusterManager.getItems().size();
        for (HomeMap homeMap : homeMapList.getListItem()) {
            boolean found = false;
            for (PhotoClusterItem item : mClusterManager.getItems()) {
                // Posts are matched by id, so one already on the map is skipped; with 30 items and
                // a reply of 5 where 2 are unseen, the count becomes 32.
                if (item.getId().equals(homeMap.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // New posts also go into homeMapList so a later rebuild in onEvent keeps them.
                this.homeMapList.add(homeMap);
                PhotoClusterItem item = new PhotoClusterItem(
                        homeMap.lat,
                        homeMap.lng,
                        homeMap.pic_url,
                        homeMap.id,
                        Long.parseLong(homeMap.getTimeStamp()));
                // Marks the item so the click handlers redraw its marker when it is first opened.
                item.setIsNew(true);
                mClusterManager.addItem(item);
            }
        }
        // An unchanged count means nothing was new, so a toast is shown and the map is not
        // regrouped.
        if (mClusterManager.getItems().size() == existItemCount) {
            MU_Toast.showDefaultToast(getApplicationContext(), getResources().getString(R.string.no_more_photos));
        } else {
            mClusterManager.cluster();
        }
        stopAnimation();
    }

    private void handleFollowLocation(Object object) {
        MU_Toast.showDefaultToast(getApplicationContext(), getResources().getString(R.string.follow_location_succeed));
    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
        // The base class handles the reply first, and then the request code picks the local
        // handler.
        super.onSuccessReply(object, queryCode);

        switch (queryCode) {
            case GET_DATA:
                handleGetData(object);
                break;
            case REFRESH_DATA:
                handleRefreshData(object);
                break;
            case FOLLOW_LOCATION:
                handleFollowLocation(object);
                break;
        }
    }

    @Override
    public void onFailureReply(String error, int queryCode) {
        super.onFailureReply(error, queryCode);
        // Only the loading and refresh requests turn the spinner, so only they stop it on failure.
        if (queryCode == GET_DATA || queryCode == REFRESH_DATA) {
            stopAnimation();
        }
    }

    /**
     * Called by EventBus for each PostDeleteEvent once the screen is registered in onCreate.
     */
    public void onEvent(PostDeleteEvent event) {
        String postId = event.postId;
        Boolean delete = false;
        for (HomeMap homeMap : homeMapList) {
            if (homeMap.id.equals(postId)) {
                // Removes only the first post with a matching id; the break ends the loop right
                // after removing, since the for-each loop would throw
                // ConcurrentModificationException if it kept going.
                homeMapList.remove(homeMap);
                delete = true;
                break;
            }
        }
        if (delete) {
            // All items are dropped and rebuilt from homeMapList, so every new flag set by earlier
            // refreshes is lost and the deleted post's marker goes away after the regroup.
            mClusterManager.clearItems();
            for (HomeMap homeMap : homeMapList) {
                PhotoClusterItem item = new PhotoClusterItem(
                        homeMap.lat,
                        homeMap.lng,
                        homeMap.pic_url,
                        homeMap.id,
                        Long.parseLong(homeMap.getTimeStamp()));
                mClusterManager.addItem(item);
            }
            mClusterManager.cluster();
        }
    }

}
