/*
 * Helpers shared by the home-screen tests. They start MainActivity and wait for sign-in, find the
 * map's shown markers by coordinate, tap them with real touch events, and read icons and list rows
 * back. main must run first, because its controller's activity is what the other helpers query.
 * waitMarker and tap advance the main looper's clock, so posted map work only happens inside them.
 * Markers are matched to within 1e-7 degrees, so callers pass exactly the coordinates the posts
 * were made at.
 */
package com.welmelin.welmelin.jobs.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.model.HomeMap;
import com.welmelin.welmelin.model.News;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the home screen, reading and tapping the photo map and the lists as a user sees them. */
class Home {

	/** MainActivity as the system starts it, with the connectivity broadcast that signs the app user in. */
	static ActivityController<MainActivity> main() {
		// setup() has already taken the activity through create, start and resume before the
		// broadcast goes to the app. If isLogin never turns true, the assertion fails here rather
		// than in a later step.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MUSoftApplication app = (MUSoftApplication) c.get().getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Backend.waitUntil(app::isLogin));
		return c;
	}

	/**
	 * This is the same lookup for every map screen: MainActivity, ActMap and
	 * ActMeMyattentionposition all keep their map under mv_amapView.
	 */
	static AMap map(Activity act) {
		return ((MapView) act.findViewById(R.id.mv_amapView)).getMap();
	}

	/** The shown marker at that place; a marker is only shown once its photo icon is set. */
	static Marker marker(AMap map, double lat, double lng) {
		// Only markers currently on screen are checked, so a marker outside the camera returns
		// null just like a missing one. Callers use that null both to keep waiting and, through
		// assertNull, to prove a marker has gone.
		for (Marker m : map.getMapScreenMarkers())
			if (m.isVisible() && Math.abs(m.getPosition().latitude - lat) < 1e-7 && Math.abs(m.getPosition().longitude - lng) < 1e-7)
				return m;
		return null;
	}

	/** Waits, with the screen's clock running, for any of the places' markers (a cluster shows on one of its items). */
	static Marker waitMarker(AMap map, double... places) {
		// A one-element array lets the lambda hand the found marker back, since a captured local
		// must be effectively final.
		Marker[] m = new Marker[1];
		assertTrue("no marker at " + Arrays.toString(places), Backend.waitUntil(() -> {
			// Each poll advances the main looper by 50 ms so that posted map work runs. Without
			// it, no marker would ever become visible while waiting.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			// places holds flattened lat,lng pairs, stepped by two, and the first pair with a
			// marker wins. For example, (-40.001, 150.001, -40.0, 150.0) checks (-40.001, 150.001)
			// first and then (-40.0, 150.0).
			for (int i = 0; m[0] == null && i < places.length; i += 2)
				m[0] = marker(map, places[i], places[i + 1]);
			return m[0] != null;
		}));
		return m[0];
	}

	/** Taps the marker's icon (anchored at its bottom centre), waits out the map's tap delay; the screen it opened. */
	static Intent tap(Activity act, Marker marker) {
		MapView view = (MapView) act.findViewById(R.id.mv_amapView);
		Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
		// The projected point is the icon's bottom centre, so subtracting half the icon height
		// lands the touch in its middle. For example, a 100 px icon projected at y=500 is touched
		// at y=450.
		int y = p.y - marker.getIcons().get(0).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, read as a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, y, 0));
		// Idling 600 ms lets the map's delayed tap handling start its activity. The result is null
		// if the tap started nothing.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		return shadowOf(act).getNextStartedActivity();
	}

	/** What the marker's icon was drawn from, as Robolectric records it: background, photo, then a badge's "background:". */
	static String icon(Marker m) {
		return shadowOf(m.getIcons().get(0).getBitmap()).getDescription();
	}

	static boolean badged(Marker m) {
		// (?s) lets .* cross the lines of the description. The icon counts as badged only when it
		// ends with a bitmap size followed by "background:" and optional whitespace.
		return icon(m).matches("(?s).*Bitmap \\(\\d+ x \\d+\\)background:\\s*");
	}

	static List<String> ids(List<HomeMap> l) {
		List<String> r = new ArrayList<>();
		for (HomeMap h : l)
			r.add(h.id);
		return r;
	}

	/** The post ids a list shows, in order (header and footer rows left out). */
	static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<>();
		// The loop walks the adapter rather than the child views, so rows not yet laid out still
		// count. Header and footer items are not News, so they drop out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof News)
				r.add(((News) lv.getAdapter().getItem(i)).id);
		return r;
	}
}
