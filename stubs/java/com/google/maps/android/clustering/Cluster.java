// Stands in for android-maps-utils' Cluster, on the AMap 2D map's types. getItems() is an ArrayList the caller may sort.
package com.google.maps.android.clustering;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;

public class Cluster<T extends ClusterItem> {
	private final LatLng mPosition;
	final ArrayList<T> mItems = new ArrayList<T>();

	Cluster(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public Collection<T> getItems() {
		return mItems;
	}

	public int getSize() {
		return mItems.size();
	}
}
