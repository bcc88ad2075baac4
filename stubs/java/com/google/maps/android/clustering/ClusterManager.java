// Stands in for android-maps-utils' ClusterManager, on the AMap 2D map. Items whose markers would lie within
// 100 dp of each other on screen (through the map's projection) form one cluster; it re-clusters when the zoom changes.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
	private final AMap mMap;
	private final float mHalfSpan;
	private final ArrayList<T> mItems = new ArrayList<T>();
	private DefaultClusterRenderer<T> mRenderer;
	private OnClusterClickListener<T> mOnClusterClickListener;
	private OnClusterItemClickListener<T> mOnClusterItemClickListener;
	private float mClusteredZoom = Float.NaN;

	/**
	 * Unlike the library's constructor, which creates a DefaultClusterRenderer, this one makes no
	 * renderer, so cluster() and onMarkerClick need setRenderer to be called first.
	 */
	public ClusterManager(Context context, AMap map) {
		mMap = map;
		mHalfSpan = 50 * context.getResources().getDisplayMetrics().density;
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		mRenderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mOnClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		mOnClusterItemClickListener = listener;
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public void clearItems() {
		mItems.clear();
	}

	public Collection<T> getItems() {
		return mItems;
	}

	/**
	 * Each item not yet taken starts a cluster at its own position and takes every free item
	 * whose screen point lies in the square of 100 dp around it; then the renderer redraws.
	 */
	public void cluster() {
		// Clusters synchronously on the calling thread, whereas the library runs its clustering
		// algorithm in the background before rendering.
		mClusteredZoom = mMap.getCameraPosition().zoom;
		Projection projection = mMap.getProjection();
		int count = mItems.size();
		Point[] points = new Point[count];
		for (int i = 0; i < count; i++) {
			points[i] = projection.toScreenLocation(mItems.get(i).getPosition());
		}
		boolean[] taken = new boolean[count];
		Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
		for (int i = 0; i < count; i++) {
			if (taken[i]) {
				continue;
			}
			Cluster<T> cluster = new Cluster<T>(mItems.get(i).getPosition());
			for (int j = i; j < count; j++) {
				if (!taken[j] && Math.abs(points[j].x - points[i].x) <= mHalfSpan && Math.abs(points[j].y - points[i].y) <= mHalfSpan) {
					taken[j] = true;
					cluster.mItems.add(mItems.get(j));
				}
			}
			clusters.add(cluster);
		}
		mRenderer.onClustersChanged(clusters);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (position.zoom != mClusteredZoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = mRenderer.getCluster(marker);
		if (cluster != null) {
			return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
		}
		T item = mRenderer.getClusterItem(marker);
		return item != null && mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
	}

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}
}
