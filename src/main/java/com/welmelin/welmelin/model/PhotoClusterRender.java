/*
 * Draws photo markers on an AMap for a cluster manager. Lone items and groups of two or more each
 * get a marker built from an inflated layout showing one photo, a background chosen by size and an
 * optional badge. Each render hides the marker, fetches the photo through Fresco's image pipeline
 * and then, on the UI thread, snapshots the layout into the marker icon before showing it. Groups
 * show their newest photo with a count or "new" badge; single items get a badge only when flagged
 * new.
 */
package com.welmelin.welmelin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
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
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.widget.BadgeView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class PhotoClusterRender extends DefaultClusterRenderer<PhotoClusterItem> {
    /**
     * Held weakly so the renderer does not keep the context alive; each render reads it back with
     * get().
     */
    private WeakReference<Context> contextRef;


    public PhotoClusterRender(Context context, AMap map,
                                    ClusterManager<PhotoClusterItem> clusterManager) {
        super(context, map, clusterManager);
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Left empty so nothing is set before the marker exists; the icon is set in
     * onClusterItemRendered once the photo loads.
     */
    @Override
    protected void onBeforeClusterItemRendered(PhotoClusterItem photo, MarkerOptions markerOptions) {
    }

    /**
     * Likewise empty; cluster icons are set later, in onClusterRendered.
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<PhotoClusterItem> cluster, MarkerOptions markerOptions) {

    }
    @Override
    protected boolean shouldRenderAsCluster(Cluster<PhotoClusterItem> cluster) {
        // Any group of two or more becomes a cluster marker: two photos at one spot draw as one
        // cluster, while a lone photo draws as an item.
        return cluster.getSize() > 1;
    }

    //如果是聚合点，render的是这里
    @Override
    protected void onClusterRendered(final Cluster<PhotoClusterItem> cluster, final Marker marker) {
        // Hidden so no default marker shows while the photo loads. It becomes visible once the
        // photo arrives or fails to load.
        marker.setVisible(false);
        // Inflates a fresh layout per render, so every marker has its own views for the async
        // callback to fill.
        final LinearLayout mContainerView = (LinearLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.photo_cluster_item,null);
        RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
        RelativeLayout mClusterBase = (RelativeLayout) mContainerView.findViewById(R.id.clusterBase);
        final ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);
        Boolean isNew = false;
        // One new item marks the whole cluster new, and the loop stops at the first one found.
        for (PhotoClusterItem item : cluster.getItems()) {
            if (item.getIsNew()) {
                isNew = true;
                break;
            }
        }
        // The badge attaches to the clusterBase view and starts with the map badge colour; the new
        // case below switches it to red.
        BadgeView badge = new BadgeView(contextRef.get(),mClusterBase);
        badge.setTextSize(11);
        badge.setBadgeBackgroundColor(contextRef.get().getResources().getColor(R.color.badge_color_on_map));
        badge.setBadgePosition(2);
        badge.setBadgeMargin(0, 0);
        // New takes priority over the count, and counts are capped: 10000 shows "10k+", 1500 shows
        // "1k+" and 999 shows "999".
        if (isNew){
            badge.setText("new");
            badge.setBadgeBackgroundColor(Color.RED);
        }else if (cluster.getSize() > 9999){
            badge.setText("10k+");
        } else if (cluster.getSize()>999){
            badge.setText("1k+");
        }else {
            badge.setText("" + cluster.getSize());
        }
        badge.show();
        // Three or more items use bg_mark3 and exactly two use bg_mark2; single items use bg_mark1
        // in onClusterItemRendered.
        if (cluster.getSize() > 2) {
            mBackgroundView.setBackgroundResource(R.drawable.bg_mark3);
        } else {
            mBackgroundView.setBackgroundResource(R.drawable.bg_mark2);
        }
        // 聚合点显示其中最新的一张照片
        Iterator<PhotoClusterItem> iterator = cluster.getItems().iterator();
        // Clusters reaching this method hold at least two items, since shouldRenderAsCluster
        // requires more than one, so the first next() has an element. The loop keeps the largest
        // time, and on a tie the earlier item stays.
        PhotoClusterItem latestPhoto = iterator.next();
        while (iterator.hasNext()){
            PhotoClusterItem photo = iterator.next();
            if (photo.getTime() > latestPhoto.getTime()){
                latestPhoto = photo;
            }
        }
        Uri uri = Uri.parse(latestPhoto.getPhotoUrl());
        // FULL_FETCH lets the pipeline go to the network when the image is not cached.
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();
        // The renderer itself is passed to Fresco as the caller context.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        // Callbacks run on the UI thread through UiThreadImmediateExecutorService, which the view
        // and marker updates inside them need.
        dataSource.subscribe(new BaseBitmapDataSubscriber()
                {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A null or recycled bitmap is skipped, and the marker then stays hidden.
                if(bitmap != null && !bitmap.isRecycled()){
                    mImageView.setImageBitmap(bitmap);
                    // The layout, now holding the photo, is converted to a bitmap and set as the
                    // marker icon, replacing the earlier one.
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView));
                    marker.setIcon(icon);
                    marker.setVisible(true);
                }
            }

            @Override
            protected void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                dataSource.getFailureCause();
                // Without its photo the marker still shows, with its background and badge.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView)));
                marker.setVisible(true);
            }}, UiThreadImmediateExecutorService.getInstance());
    }

    //如果不是聚合点，render的是这里
    @Override
    protected void onClusterItemRendered(final PhotoClusterItem clusterItem, final Marker marker) {
        // Same hide-then-show flow as for clusters: the marker becomes visible once the photo loads
        // or fails to.
        marker.setVisible(false);
        final LinearLayout mContainerView = (LinearLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.photo_cluster_item, null);
        RelativeLayout mBackgroundView = (RelativeLayout) mContainerView.findViewById(R.id.rl);
        RelativeLayout mClusterBase = (RelativeLayout) mContainerView.findViewById(R.id.clusterBase);
        final ImageView mImageView = (ImageView) mContainerView.findViewById(R.id.iv_pic);
        // A single item gets a badge only when flagged new, always red with the text "new"; a
        // plain item shows no badge.
        if (clusterItem.getIsNew()) {
            BadgeView badge = new BadgeView(contextRef.get(), mClusterBase);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            badge.setBadgeBackgroundColor(Color.RED);
            badge.setBadgePosition(2);
            badge.setText("new");
            badge.setBadgeBackgroundColor(Color.RED);
            badge.setBadgeMargin(0, 0);
            badge.show();
        }
        // bg_mark1 marks a single photo, while clusters use bg_mark2 or bg_mark3.
        mBackgroundView.setBackgroundResource(R.drawable.bg_mark1);
        Uri uri = Uri.parse(clusterItem.getPhotoUrl());
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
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
            protected void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                dataSource.getFailureCause();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(GetFocus4Edit.view2Bitmap(mContainerView)));
                marker.setVisible(true);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

}
