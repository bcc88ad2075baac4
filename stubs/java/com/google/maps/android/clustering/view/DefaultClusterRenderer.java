// Stands in for android-maps-utils' DefaultClusterRenderer, on the AMap 2D map: one marker per cluster, or one per item
// of a cluster that should not render as a cluster; subclasses style them through the hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final AMap mMap;
	private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<Marker, Cluster<T>>();
	private final Map<Cluster<T>, Marker> mClusterToMarker = new HashMap<Cluster<T>, Marker>();
	private final Map<Marker, T> mMarkerToItem = new HashMap<Marker, T>();
	private final Map<T, Marker> mItemToMarker = new HashMap<T, Marker>();

	public DefaultClusterRenderer(Context context, AMap map, ClusterManager<T> clusterManager) {
		mMap = map;
	}

	/**
	 * Removes the markers of the previous clustering and adds the new ones.
	 */
	public void onClustersChanged(Set<Cluster<T>> clusters) {
		// Every old marker is removed and the new ones are added at once, with no animation,
		// unlike the library's renderer, which animates markers between clusterings.
		for (Marker marker : mMarkerToCluster.keySet()) {
			marker.remove();
		}
		for (Marker marker : mMarkerToItem.keySet()) {
			marker.remove();
		}
		mMarkerToCluster.clear();
		mClusterToMarker.clear();
		mMarkerToItem.clear();
		mItemToMarker.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, options);
				Marker marker = mMap.addMarker(options);
				mMarkerToCluster.put(marker, cluster);
				mClusterToMarker.put(cluster, marker);
				onClusterRendered(cluster, marker);
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions options = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, options);
					Marker marker = mMap.addMarker(options);
					mMarkerToItem.put(marker, item);
					mItemToMarker.put(item, marker);
					onClusterItemRendered(item, marker);
				}
			}
		}
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 4;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}

	public Marker getMarker(T clusterItem) {
		return mItemToMarker.get(clusterItem);
	}

	public Marker getMarker(Cluster<T> cluster) {
		return mClusterToMarker.get(cluster);
	}

	public Cluster<T> getCluster(Marker marker) {
		return mMarkerToCluster.get(marker);
	}

	public T getClusterItem(Marker marker) {
		return mMarkerToItem.get(marker);
	}
}
