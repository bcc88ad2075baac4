/*
 * Map cluster item: a photo whose AMap position is built once from lat and lng at construction,
 * plus a new flag that the renderer reads to badge markers.
 */
package com.welmelin.welmelin.model;

import com.amap.api.maps2d.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PhotoClusterItem extends PhotoBaseModel implements ClusterItem {
    private LatLng mPosition;
    /**
     * Starts false; because it is a boxed Boolean, setIsNew also accepts null.
     */
    private Boolean isNew = false;

    public PhotoClusterItem(double lat, double lng,String photoUrl,String id, long time) {
        super(id, photoUrl, time);
        mPosition = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Boolean getIsNew() {
        return isNew;
    }
}
