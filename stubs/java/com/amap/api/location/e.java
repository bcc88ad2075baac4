// Stands in for the AMap location SDK 1.x's internal listener d registers every 5 s: tells the session whether GPS is fixing.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

class e implements LocationListener {
	private final d mGps;

	e(d gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		mGps.e.b(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		mGps.e.b(false);
	}
}
