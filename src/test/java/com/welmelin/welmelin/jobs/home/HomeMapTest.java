package com.welmelin.welmelin.jobs.home;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.fragment.HomeMapFragment;
import com.welmelin.welmelin.model.HomeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class HomeMapTest extends AppTest {

	static List<String> ids(List<HomeMap> l) {
		List<String> r = new ArrayList<>();
		for (HomeMap h : l)
			r.add(h.id);
		return r;
	}

	@Test
	public void photoMapRecommendFollowingAndCache() throws Exception {
		Poster a = new Poster("13800090101", "pwa"), b = new Poster("13800090102", "pwb");
		Poster me = new Poster("13800090001", "secret");
		me.call("/common/addFollower/", "uid=" + a.uid);
		String a1 = a.post(-40.0, 150.0, "a1", 0x2040ff), a2 = a.post(-40.001, 150.001, "a2", 0x20ff40);
		String b1 = b.post(-30.0, 140.0, "b1", 0x4020ff);
		Backend.signIn("13800090001", "secret");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = c.get();
		MUSoftApplication app = (MUSoftApplication) act.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Backend.waitUntil(app::isLogin));
		AMap map = Home.map(act);
		Marker single = Home.waitMarker(map, -30.0, 140.0);
		assertNotNull(single);
		HomeMapFragment f = act.getHomeMapFragment().get();
		System.out.println(ids(f.getRecommendData()) + " " + Home.icon(single));
		act.findViewById(R.id.rb_following).performClick();
		Marker cluster = Home.waitMarker(map, -40.001, 150.001);
		System.out.println(ids(f.getFollowingData()) + " " + (cluster == null ? null : Home.icon(cluster)));
		c.pause().stop().destroy();
		List<String> rows = new ArrayList<>();
		java.util.Iterator<HomeMap> it = HomeMap.findAll(HomeMap.class);
		while (it.hasNext()) rows.add(it.next().id);
		System.out.println("ROWS " + rows);
		Thread.sleep(1100);
		String b2 = b.post(-30.002, 140.002, "b2", 0x40ff20);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		act = c.get();
		f = act.getHomeMapFragment().get();
		map = Home.map(act);
		HomeMapFragment ff = f;
		Backend.waitUntil(() -> ff.getRecommendData().size() > 3);
		for (HomeMap h : f.getRecommendData()) System.out.println("R " + h.id + " " + h.isNew);
		Marker m = Home.waitMarker(map, -30.002, 140.002);
		System.out.println(m == null ? null : Home.icon(m));
		for (Marker mm : map.getMapScreenMarkers()) System.out.println(mm.getPosition() + " " + Home.icon(mm));
	}
}
