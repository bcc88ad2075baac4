// Stands in for Android 12+'s own gate on the GpsStatus APIs: the platform blocks them only for apps targeting
// above Android 11, while Robolectric's LocationManager shadow blocks them for every app on API 31+.
package com.welmelin.welmelin.shadows;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@Implements(value = LocationManager.class, isInAndroidSdk = false)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private static boolean blocked() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
	}

	private Set<GpsStatus.Listener> listeners() {
		return ReflectionHelpers.getField(this, "gpsStatusListeners");
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (blocked()) {
			return super.addGpsStatusListener(listener);
		}
		return listeners().add(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (blocked()) {
			super.removeGpsStatusListener(listener);
			return;
		}
		listeners().remove(listener);
	}
}
