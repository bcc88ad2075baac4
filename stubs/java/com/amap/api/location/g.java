// Stands in for the AMap location SDK 1.x's internal GPS status listener of d: passes each event with the current status to d.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
	private final d mGps;

	g(d gps) {
		mGps = gps;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		mGps.a(event, mGps.a.getGpsStatus(null));
	}
}
