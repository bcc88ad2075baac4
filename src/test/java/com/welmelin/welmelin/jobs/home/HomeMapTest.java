/*
 * Tests the Home photo map against the stub server. Each test makes posts through Poster, signs
 * in, starts MainActivity through Home.main and waits for markers. It then asserts on the
 * fragment's recommend and following lists, on marker icons, and on the screen a tap opens.
 * Several tests sleep over a second before posting again, so the new post is later than what the
 * map has loaded, then reload through activityIndicatorBackground. Each test uses its own accounts
 * and its own coordinates.
 */
package com.welmelin.welmelin.jobs.home;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActPhotoGrid;
import com.welmelin.welmelin.fragment.HomeMapFragment;
import com.welmelin.welmelin.model.HomeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10 the Home photo map, J11 a cluster to its photo grid, J12 a marker to its post; slip S11. */
public class HomeMapTest extends AppTest {

	@Test
	public void photoMapShowsRecommendAndFollowingAndKeepsItsCacheAcrossRestarts() throws Exception {
		Poster a = new Poster("13800090101", "pwa"), b = new Poster("13800090102", "pwb");
		// The signed-in account follows a only.
		new Poster("13800090001", "secret").call("/common/addFollower/", "uid=" + a.uid);
		// a1 and a2 lie 0.001° apart and end up under one cluster marker, while b1 is far off.
		// Newest first, the order is b1, a2, a1.
		String a1 = a.post(-40.0, 150.0, "a1", 0x2040ff), a2 = a.post(-40.001, 150.001, "a2", 0x20ff40);
		String b1 = b.post(-30.0, 140.0, "b1", 0x4020ff);
		Backend.signIn("13800090001", "secret");
		ActivityController<MainActivity> c = Home.main();
		HomeMapFragment f = c.get().getHomeMapFragment().get();
		AMap map = Home.map(c.get());
		// On a fresh start, the first marker is not badged.
		assertFalse(Home.badged(Home.waitMarker(map, -30.0, 140.0)));
		// Only the first three entries are compared, because the store may hold other posts after
		// them.
		assertEquals(List.of(b1, a2, a1), Home.ids(f.getRecommendData()).subList(0, 3));

		c.get().findViewById(R.id.rb_following).performClick();
		assertTrue(Backend.waitUntil(() -> f.getFollowingData().size() == 2));
		assertEquals(List.of(a2, a1), Home.ids(f.getFollowingData()));
		Marker cluster = Home.waitMarker(map, -40.001, 150.001, -40.0, 150.0);
		// The cluster of a1 and a2 draws on bg_mark2 and carries the badge.
		assertTrue(Home.icon(cluster).contains("bg_mark2"));
		assertTrue(Home.badged(cluster));

		// After the activity is destroyed, the HomeMap table holds the cache that the next start
		// reads.
		c.pause().stop().destroy();
		List<String> rows = new ArrayList<>();
		for (Iterator<HomeMap> it = HomeMap.findAll(HomeMap.class); it.hasNext(); )
			rows.add(it.next().id);
		// The recommend rows come first, with their count in this preference, and the following
		// rows come after. For example, a preference of 5 means 7 rows, with a2 and a1 at
		// positions 5 and 6.
		int recommended = ActionCommon.readPreference(c.get(), "CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP", 0);
		assertEquals(recommended + 2, rows.size());
		assertEquals(List.of(b1, a2, a1), rows.subList(0, 3));
		assertEquals(List.of(a2, a1), rows.subList(recommended, rows.size()));

		// Between the two starts, the server gains b2 and a3 and loses a1.
		Thread.sleep(1100);
		String b2 = b.post(-20.0, 120.0, "b2", 0x40ff20);
		a.call("/my/delMyPostByPostId/", "id=" + a1);
		String a3 = a.post(-10.0, 110.0, "a3", 0x2040ff);
		c = Home.main();
		HomeMapFragment g = c.get().getHomeMapFragment().get();
		map = Home.map(c.get());
		assertTrue(Backend.waitUntil(() -> g.getRecommendData().get(0).id.equals(a3)));
		List<HomeMap> r = g.getRecommendData();
		assertEquals(List.of(a3, b2, b1, a2), Home.ids(r).subList(0, 4));
		// Only the two posts made since the cache was written are marked new. The cached b1 and a2
		// are not.
		assertTrue(r.get(0).isNew && r.get(1).isNew);
		assertFalse(r.get(2).isNew || r.get(3).isNew);
		assertFalse(Home.badged(Home.waitMarker(map, -30.0, 140.0)));
		// a3 lies off the starting camera, and marker() sees only on-screen markers, so the camera
		// is moved before waiting for it.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(-10.0, 110.0)));
		assertTrue(Home.badged(Home.waitMarker(map, -10.0, 110.0)));

		// S11: the cached following list has no camera of its own, and its reply brings a deletion (a1) and a new post (a3)
		c.get().findViewById(R.id.rb_following).performClick();
		// The following reply must drop the deleted a1 and add a3 ahead of a2.
		assertTrue(Backend.waitUntil(() -> Home.ids(g.getFollowingData()).equals(List.of(a3, a2))));
		shadowOf(getMainLooper()).idle();
		// The camera is moved again after the switch, so a3's marker is on screen to be checked
		// for its badge.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(-10.0, 110.0)));
		assertTrue(Home.badged(Home.waitMarker(map, -10.0, 110.0)));
	}

	@Test
	public void spinnerReloadsTheShownTabAndNeedsANetwork() throws Exception {
		Poster a = new Poster("13800090103", "pwa");
		a.post(-41.0, 100.0, "c1", 0x2040ff);
		Backend.signIn("13800090002", "secret");
		ActivityController<MainActivity> c = Home.main();
		HomeMapFragment f = c.get().getHomeMapFragment().get();
		Home.waitMarker(Home.map(c.get()), -41.0, 100.0);
		// The current network is kept for restoring later. Clearing it and broadcasting makes the
		// app see no connection.
		ConnectivityManager cm = c.get().getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
		// Resetting the toasts leaves the click's toast as the only one read.
		ShadowToast.reset();
		Thread.sleep(1100);
		String c2 = a.post(-41.0, 100.1, "c2", 0x2040ff);
		c.get().findViewById(R.id.activityIndicatorBackground).performClick();
		assertEquals(c.get().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// After 300 ms and an idle, c2 must still be absent, proving the offline click fetched
		// nothing.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertNotEquals(c2, f.getRecommendData().get(0).id);

		// The network is restored and broadcast before the same click, and this time the click
		// brings c2 in, marked new.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
		c.get().findViewById(R.id.activityIndicatorBackground).performClick();
		assertTrue(Backend.waitUntil(() -> f.getRecommendData().get(0).id.equals(c2)));
		assertTrue(f.getRecommendData().get(0).isNew);
	}

	@Test
	public void clusterOpensItsPhotoGridNewestFirstThenAPost() throws Exception {
		Poster a = new Poster("13800090104", "pwa");
		String p1 = a.post(-45.0, 160.0, "p1", 0x2040ff), p2 = a.post(-45.001, 160.001, "p2", 0x20ff40);
		Backend.signIn("13800090003", "secret");
		ActivityController<MainActivity> c = Home.main();
		HomeMapFragment f = c.get().getHomeMapFragment().get();
		AMap map = Home.map(c.get());
		// Either of p1 or p2 may carry the cluster marker, so both are passed.
		Home.waitMarker(map, -45.001, 160.001, -45.0, 160.0);
		Thread.sleep(1100);
		// p3 lands next to p1 and p2, joining their cluster after the reload.
		String p3 = a.post(-45.002, 160.0, "p3", 0x20ff40);
		c.get().findViewById(R.id.activityIndicatorBackground).performClick();
		assertTrue(Backend.waitUntil(() -> f.getRecommendData().get(0).id.equals(p3)));
		assertTrue(f.getRecommendData().get(0).isNew);

		// Tapping the cluster opens ActPhotoGrid with the cluster's ids newest first, and the tap
		// clears p3's new mark.
		Intent next = Home.tap(c.get(), Home.waitMarker(map, -45.002, 160.0, -45.001, 160.001, -45.0, 160.0));
		assertEquals(ActPhotoGrid.class.getName(), next.getComponent().getClassName());
		assertEquals(List.of(p3, p2, p1), next.getStringArrayListExtra("PhotoIdList"));
		assertFalse(f.getRecommendData().get(0).isNew);

		// p2 is deleted before the grid starts, so the grid ends up with two items.
		a.call("/my/delMyPostByPostId/", "id=" + p2);
		ActPhotoGrid grid = Robolectric.buildActivity(ActPhotoGrid.class, next).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.gv_photo);
		// The test waits until the first item's string contains "w/240" before counting items.
		assertTrue(Backend.waitUntil(() -> ((String) gv.getAdapter().getItem(0)).contains("w/240")));
		assertEquals(2, gv.getAdapter().getCount());
		// Item 1 is p1, since p3 sits at 0. It opens ActDetailWithFragment with type 0 and just
		// p1's id.
		shadowOf(gv).performItemClick(1);
		next = shadowOf(grid).getNextStartedActivity();
		assertEquals(ActDetailWithFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(List.of(p1), next.getStringArrayListExtra("ids"));
	}

	@Test
	public void markersShowWhenTheirPhotosFailToLoad() throws Exception {
		Poster a = new Poster("13800090171", "pwa");
		String[] ids = { a.post(-37.5, 165.0, "lone", 0x2040ff), a.post(-35.0, 165.0, "old", 0x20ff40), a.post(-35.001, 165.001, "new", 0x4020ff) };
		// Each post's first picture is removed from the stub server's files under the store's
		// lock, so every photo load fails.
		synchronized (AppTestRunner.server.store) {
			for (String id : ids)
				AppTestRunner.server.store.files.remove(AppTestRunner.server.store.posts.get(Integer.parseInt(id)).pics.get(0).key);
		}
		Backend.signIn("13800090172", "secret");
		AMap map = Home.map(Home.main().get());
		// Markers still appear without photos: the lone post on bg_mark1, and the cluster of the
		// other two on bg_mark2.
		assertTrue(Home.icon(Home.waitMarker(map, -37.5, 165.0)).contains("bg_mark1"));
		assertTrue(Home.icon(Home.waitMarker(map, -35.001, 165.001, -35.0, 165.0)).contains("bg_mark2"));
	}

	@Test
	public void markerOpensItsPostAndADeletedPostShowsTheTip() throws Exception {
		Poster a = new Poster("13800090105", "pwa");
		// p1 and p2 are 2.5° apart, so each gets its own marker.
		String p1 = a.post(-27.5, 175.0, "p1", 0x2040ff), p2 = a.post(-25.0, 175.0, "p2", 0x2040ff);
		Backend.signIn("13800090004", "secret");
		ActivityController<MainActivity> c = Home.main();
		AMap map = Home.map(c.get());
		Intent next = Home.tap(c.get(), Home.waitMarker(map, -25.0, 175.0));
		assertEquals(ActDetailWithFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(List.of(p2), next.getStringArrayListExtra("ids"));
		ActDetailWithFragment d = Robolectric.buildActivity(ActDetailWithFragment.class, next).setup().get();
		ListView lv = (ListView) d.findViewById(R.id.f_lv_home);
		// The detail screen opened from p2's marker shows exactly p2's card.
		assertTrue(Backend.waitUntil(() -> Home.rows(lv).equals(List.of(p2))));

		// p1 is deleted on the server while its marker is still shown. Tapping it still sends p1's
		// id, and the detail screen shows the tip text with no rows.
		a.call("/my/delMyPostByPostId/", "id=" + p1);
		next = Home.tap(c.get(), Home.waitMarker(map, -27.5, 175.0));
		assertEquals(List.of(p1), next.getStringArrayListExtra("ids"));
		d = Robolectric.buildActivity(ActDetailWithFragment.class, next).setup().get();
		TextView tip = (TextView) d.findViewById(R.id.news_default_tip_txt);
		assertTrue(Backend.waitUntil(() -> tip.getText().toString().equals("暂无内容,或者您查看的帖子已被删除")));
		assertTrue(Home.rows((ListView) d.findViewById(R.id.f_lv_home)).isEmpty());
	}
}
