package com.welmelin.welmelin.jobs.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Reading and tapping the photo map as a user sees it. */
class Home {

	static AMap map(Activity act) {
		return ((MapView) act.findViewById(R.id.mv_amapView)).getMap();
	}

	/** The shown marker at (or within 0.01° of) that place (a marker is only shown once its photo icon is set), or null. */
	static Marker marker(AMap map, double lat, double lng) {
		for (Marker m : map.getMapScreenMarkers())
			if (m.isVisible() && Math.abs(m.getPosition().latitude - lat) < 0.01 && Math.abs(m.getPosition().longitude - lng) < 0.01)
				return m;
		return null;
	}

	static Marker waitMarker(AMap map, double lat, double lng) {
		Marker[] m = new Marker[1];
		Backend.waitUntil(() -> (m[0] = marker(map, lat, lng)) != null);
		return m[0];
	}

	/** Taps the marker's icon (anchored at its bottom centre) and waits out the map's tap delay. */
	static Intent tap(Activity act, Marker marker) {
		MapView view = (MapView) act.findViewById(R.id.mv_amapView);
		Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
		int y = p.y - marker.getIcons().get(0).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, y, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		return shadowOf(act).getNextStartedActivity();
	}

	/** What the marker's icon was drawn from (its background, photo and badge), as Robolectric records it. */
	static String icon(Marker m) {
		return shadowOf(m.getIcons().get(0).getBitmap()).getDescription();
	}
}
