// Stands in for the AMap location SDK 1.x's LocationManagerProxy, over Android's LocationManager: provider "lbs" asks
// the network provider, "gps" or setGpsEnable(true) adds the GPS part (d); a minTime of -1 asks for a single fix.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;
	private final Context mContext;
	private boolean mGpsEnable;

	private LocationManagerProxy(Context context) {
		mContext = context;
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		new a(mContext, locationManager, listener, minTime < 0).start(provider, Math.max(minTime, 0), minDistance, mGpsEnable);
	}
}
