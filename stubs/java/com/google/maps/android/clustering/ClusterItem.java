// Stands in for android-maps-utils' ClusterItem, on the AMap 2D map's types.
package com.google.maps.android.clustering;

import com.amap.api.maps2d.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
