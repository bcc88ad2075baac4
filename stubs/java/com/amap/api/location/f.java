// Stands in for the AMap location SDK 1.x's internal listener d registers at the asked rate: sends each GPS fix to the session's handler as message 100.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Message;

class f implements LocationListener {
	private final d mGps;

	f(d gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		Message msg = Message.obtain();
		msg.what = 100;
		msg.obj = new AMapLocation(location);
		mGps.d.sendMessage(msg);
	}
}
