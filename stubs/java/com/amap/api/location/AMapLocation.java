// Stands in for the AMap location SDK 1.x's AMapLocation: an android.location.Location with an error and, when the
// platform Geocoder knows it, the country and address.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private AMapLocException mException = new AMapLocException();
	private String mCountry;
	private String mAddress;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public void setAMapException(AMapLocException exception) {
		mException = exception;
	}

	public String getCountry() {
		return mCountry;
	}

	void setCountry(String country) {
		mCountry = country;
	}

	public String getAddress() {
		return mAddress;
	}

	void setAddress(String address) {
		mAddress = address;
	}
}
