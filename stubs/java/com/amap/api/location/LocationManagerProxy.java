// Stands in for the AMap location SDK 1.x's LocationManagerProxy, over Android's LocationManager: provider "lbs" asks
// the network provider, "gps" or setGpsEnable(true) adds the GPS part (d); a minTime of -1 asks for a single fix.
// removeUpdates stops the requests made for a listener; destroy stops them all and drops the instance.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;
	private final Context mContext;
	private boolean mGpsEnable;
	private final List<a> mSessions = new ArrayList<>();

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
		a session = new a(mContext, locationManager, listener, minTime < 0);
		mSessions.add(session);
		session.start(provider, Math.max(minTime, 0), minDistance, mGpsEnable);
	}

	public void removeUpdates(AMapLocationListener listener) {
		mSessions.removeIf(session -> session.stop(listener));
	}

	public void destroy() {
		mSessions.removeIf(session -> session.stop(null));
		synchronized (LocationManagerProxy.class) {
			sInstance = null;
		}
	}
}
