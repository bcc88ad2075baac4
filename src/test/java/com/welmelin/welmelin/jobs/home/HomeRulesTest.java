/*
 * Tests how the Home map treats its cache and deletions. After a Wi-Fi start, the cached posts
 * reload without cache rows while the new mark on a post survives. Opening a marked post clears
 * both its new flag and its badge. Deleting a post from its card removes it from the photo grid,
 * the home map and a place map together. find is a linear search that returns null on no match.
 * Where its result is dereferenced for isNew, a missing id fails with a NullPointerException.
 */
package com.welmelin.welmelin.jobs.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActPhotoGrid;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.fragment.HomeMapFragment;
import com.welmelin.welmelin.model.HomeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map's rules: what a Wi-Fi start keeps of the cache, how opening a new photo clears its mark, and deletions. */
public class HomeRulesTest extends AppTest {

	static HomeMap find(List<HomeMap> l, String id) {
		for (HomeMap h : l)
			if (h.id.equals(id))
				return h;
		return null;
	}

	@Test
	public void wifiStartKeepsOnlyTheNewMarksOfTheCacheAndOpeningAPhotoClearsItsMark() throws Exception {
		Poster a = new Poster("13800090161", "pwa");
		String w1 = a.post(50.0, -30.0, "w1", 0x2040ff);
		Backend.signIn("13800090061", "secret");
		ActivityController<MainActivity> c = Home.main();
		HomeMapFragment f = c.get().getHomeMapFragment().get();
		// w1 loads first. w2 is posted over a second later and reloaded, so w2 is the one marked
		// new.
		Home.waitMarker(Home.map(c.get()), 50.0, -30.0);
		Thread.sleep(1100);
		String w2 = a.post(50.0, -25.0, "w2", 0x20ff40);
		c.get().findViewById(R.id.activityIndicatorBackground).performClick();
		assertTrue(Backend.waitUntil(() -> f.getRecommendData().get(0).id.equals(w2)));
		ConnectivityManager cm = c.get().getSystemService(ConnectivityManager.class);
		// The connection is switched to Wi-Fi and broadcast before the activity is shut down, so
		// shutdown happens on Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
		c.pause().stop().destroy();

		// This start builds the activity directly, not through Home.main, so no connectivity
		// broadcast is sent. The 300 ms idle lets the fragment begin loading.
		c = Robolectric.buildActivity(MainActivity.class).setup();
		HomeMapFragment g = c.get().getHomeMapFragment().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(Backend.waitUntil(() -> find(g.getRecommendData(), w1) != null));
		// The HomeMap table is empty while the recommend list still holds w1.
		assertFalse(HomeMap.findAll(HomeMap.class).hasNext());
		// w2 keeps its new flag across the restart, and w1 stays unmarked.
		assertTrue(find(g.getRecommendData(), w2).isNew);
		assertFalse(find(g.getRecommendData(), w1).isNew);
		AMap map = Home.map(c.get());
		Marker marked = Home.waitMarker(map, 50.0, -25.0);
		assertTrue(Home.badged(marked));

		// Tapping w2's marker opens its post and clears isNew at once. The badge leaves the icon
		// only after the looper runs, and the redrawn icon uses bg_mark1.
		Intent post = Home.tap(c.get(), marked);
		assertEquals(List.of(w2), post.getStringArrayListExtra("ids"));
		assertFalse(find(g.getRecommendData(), w2).isNew);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(Backend.waitUntil(() -> !Home.badged(marked)));
		assertTrue(Home.icon(marked).contains("bg_mark1"));
	}

	@Test
	public void aPostDeletedOnItsCardLeavesTheHomeMapThePhotoGridAndThePlaceMap() throws Exception {
		// The signed-in account owns both posts, which lets it delete them from its card.
		Poster me = new Poster("13800090062", "secret");
		// d1 and d2 lie 0.001° apart and form one cluster.
		String d1 = me.post(30.0, -40.0, "d1", 0x2040ff), d2 = me.post(30.001, -40.0, "d2", 0x20ff40);
		Backend.signIn("13800090062", "secret");
		ActivityController<MainActivity> c = Home.main();
		HomeMapFragment f = c.get().getHomeMapFragment().get();
		AMap map = Home.map(c.get());
		Intent i = Home.tap(c.get(), Home.waitMarker(map, 30.001, -40.0, 30.0, -40.0));
		ActPhotoGrid grid = Robolectric.buildActivity(ActPhotoGrid.class, i).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.gv_photo);
		assertTrue(Backend.waitUntil(() -> ((String) gv.getAdapter().getItem(0)).contains("w/240")));
		// Grid item 0 is d2, the newer post, and its card is what gets deleted.
		shadowOf(gv).performItemClick(0);
		ActDetailWithFragment detail = Robolectric.buildActivity(ActDetailWithFragment.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		ListView card = (ListView) detail.findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> Home.rows(card).equals(List.of(d2))));
		// ActMap is opened straight at d1's coordinates, and the test waits there for d2's marker
		// so the deletion must reach this screen too.
		Intent place = new Intent(RuntimeEnvironment.getApplication(), ActMap.class).putExtra("lat", 30.0).putExtra("lng", -40.0);
		ActMap placeMap = Robolectric.buildActivity(ActMap.class, place).setup().get();
		Home.waitMarker(Home.map(placeMap), 30.001, -40.0);

		// Populating items lays out the card's row. The more button is on child 1, then the
		// dialog's item 0 is picked, its positive button confirms, and the idle runs the deletion.
		shadowOf(card).populateItems();
		card.getChildAt(1).findViewById(R.id.more_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		// Afterwards, the grid has one item, the home map's newest recommend is d1, and its lone
		// marker is redrawn on bg_mark1.
		assertEquals(1, gv.getAdapter().getCount());
		assertEquals(List.of(d1), Home.ids(f.getRecommendData()).subList(0, 1));
		Marker left = Home.waitMarker(map, 30.0, -40.0);
		assertTrue(Home.icon(left).contains("bg_mark1"));
		// d2's marker must be gone from both the home map and the place map.
		assertNull(Home.marker(map, 30.001, -40.0));
		Home.waitMarker(Home.map(placeMap), 30.0, -40.0);
		assertNull(Home.marker(Home.map(placeMap), 30.001, -40.0));
		// The store read is done under its lock, and the deletion counts once d2's deleted field
		// is above zero.
		assertTrue(Backend.waitUntil(() -> {
			synchronized (AppTestRunner.server.store) {
				return AppTestRunner.server.store.posts.get(Integer.parseInt(d2)).deleted > 0;
			}
		}));
	}
}
