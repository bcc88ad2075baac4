// Stands in for the AMap location SDK 1.x's internal location session that the project's d.java reports to: runs the
// network provider and the GPS part d, and hands each fix to the listener on the main thread, preferring GPS while it has a good fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;

class a {
	/** elapsedRealtime when GPS last had at least three satellites in its fix; set by d. */
	long i;
	private boolean mGpsFixing;
	private boolean mStopped;
	private final Context mContext;
	private final LocationManager mLocationManager;
	private final AMapLocationListener mListener;
	private final boolean mOnce;
	private d mGps;
	private final LocationListener mNetworkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location));
		}
	};

	a(Context context, LocationManager locationManager, AMapLocationListener listener, boolean once) {
		mContext = context;
		mLocationManager = locationManager;
		mListener = listener;
		mOnce = once;
	}

	void start(String provider, long interval, float distance, boolean gpsEnable) {
		if (gpsEnable || LocationManager.GPS_PROVIDER.equals(provider)) {
			mGps = new d(mContext, mLocationManager, new a_2(this), this);
			mGps.a(interval, distance);
		}
		if ("lbs".equals(provider) && mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, distance, mNetworkListener, Looper.getMainLooper());
		}
	}

	/** Stops the session if it reports to the listener (null: whichever); says whether it did. */
	boolean stop(AMapLocationListener listener) {
		if (listener != null && listener != mListener) {
			return false;
		}
		mStopped = true;
		if (mGps != null) {
			mGps.b();
		}
		mLocationManager.removeUpdates(mNetworkListener);
		return true;
	}

	/** Whether GPS is delivering fixes; set by d's listeners. */
	void b(boolean gpsFixing) {
		mGpsFixing = gpsFixing;
	}

	private void deliver(AMapLocation location) {
		if (mStopped) {
			return;
		}
		// A network fix gives way while GPS has had three satellites in the last 10 s.
		if (!LocationManager.GPS_PROVIDER.equals(location.getProvider()) && mGpsFixing && i > 0 && SystemClock.elapsedRealtime() - i < 10000) {
			return;
		}
		if (location.getAMapException().getErrorCode() == 0 && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					location.setCountry(addresses.get(0).getCountryName());
					location.setAddress(addresses.get(0).getAddressLine(0));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mOnce) {
			mStopped = true;
			if (mGps != null) {
				mGps.b();
			}
			mLocationManager.removeUpdates(mNetworkListener);
		}
		mListener.onLocationChanged(location);
	}

	/** Message 100 carries an AMapLocation from d to the listener. */
	static class a_2 extends Handler {
		private final a mSession;

		a_2(a session) {
			super(Looper.getMainLooper());
			mSession = session;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				mSession.deliver((AMapLocation) msg.obj);
			}
		}
	}
}
