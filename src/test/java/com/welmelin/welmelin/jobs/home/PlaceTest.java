package com.welmelin.welmelin.jobs.home;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.constant.ConstantUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class PlaceTest extends AppTest {
	@Test
	public void place() throws Exception {
		Poster a = new Poster("13800090131", "pwa");
		a.post(31.0, 121.0, "x #花园#", 0x2040ff);
		a.post(31.001, 121.001, "y #花园# #湖#", 0x2040ff);
		Backend.signIn("13800090031", "secret");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActMap.class);
		i.putExtra("lat", 31.0); i.putExtra("lng", 121.0); i.putExtra("isRefreshable", true); i.putExtra("title", "上海");
		ActMap m = Robolectric.buildActivity(ActMap.class, i).setup().get();
		AMap map = Home.map(m);
		Marker mk = Home.waitMarker(map, 31.0, 121.0);
		System.out.println("MK " + mk + " " + map.getCameraPosition() + " " + ShadowToast.getTextOfLatestToast());
		for (Marker x : map.getMapScreenMarkers()) System.out.println(x.getPosition() + " " + x.isVisible());
		m.findViewById(R.id.mRefreshLayout).performClick();
		Backend.waitUntil(() -> false);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		a.post(31.002, 121.0, "z", 0x2040ff);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		m.findViewById(R.id.mRefreshLayout).performClick();
		Backend.waitUntil(() -> false);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		for (Marker x : map.getMapScreenMarkers()) System.out.println(x.getPosition() + " " + x.isVisible() + " " + Home.icon(x));
		m.findViewById(R.id.mFollowLayout).performClick();
		Backend.waitUntil(() -> false);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		synchronized (AppTestRunner.server.store) { for (stubserver.Store.Place p : AppTestRunner.server.store.places.values()) System.out.println("PLACE " + p.lat + " " + p.lng + " " + p.radius + " " + p.name); }
		// hashtag
		Intent h = new Intent(RuntimeEnvironment.getApplication(), ActDetailWithFragment.class);
		h.putExtra("viewType", 1);
		h.putExtra("url", ConstantUrl.WelmelinGetLatestForGridView + "?hashtagName=" + java.net.URLEncoder.encode("花园", "UTF-8"));
		h.putExtra("title", "#花园#");
		ActDetailWithFragment d = Robolectric.buildActivity(ActDetailWithFragment.class, h).setup().get();
		Backend.waitUntil(() -> false);
		ListView lv = (ListView) d.findViewById(R.id.lv_grid);
		System.out.println("GRID " + lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		lv.getChildAt(1).findViewById(R.id.iv_pic2).performClick();
		Intent n = shadowOf(d).getNextStartedActivity();
		System.out.println("NEXT " + n + " " + n.getExtras());
		synchronized (AppTestRunner.server.store) { for (String l : AppTestRunner.server.store.log) if (l.contains("grid")) System.out.println("LOG " + l); }
	}
}
