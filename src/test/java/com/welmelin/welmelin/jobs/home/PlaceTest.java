/*
 * Tests ActMap opened from a post's location, the grid feed opened from a caption hashtag, and map
 * screens started directly by an intent. card builds the detail screen with the same type and ids
 * extras as a marker tap. It returns that screen's list once the single card is shown and its rows
 * are populated, so child views can be clicked.
 */
package com.welmelin.welmelin.jobs.home;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.ActHomeMap;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActPhotoGrid;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeMyattentionposition;
import com.welmelin.welmelin.constant.ConstantUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J25 a post's place on ActMap, J26 a hashtag's feed, and the map screens no control opens. */
public class PlaceTest extends AppTest {

	/** The detail screen of one post, as a marker opens it, once its card is shown. */
	static ListView card(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActDetailWithFragment.class);
		i.putExtra("type", 0);
		i.putExtra("ids", new ArrayList<>(List.of(id)));
		ListView lv = (ListView) Robolectric.buildActivity(ActDetailWithFragment.class, i).setup().get().findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> Home.rows(lv).equals(List.of(id))));
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void placeMapFromAPostRefreshesTheAreaAndFollowsIt() throws Exception {
		Poster a = new Poster("13800090151", "pwa");
		// x1 and x2 are 0.0006° apart, so both fall in the area around x2.
		a.post(64.1, -21.9, "x1", 0x2040ff);
		String x2 = a.post(64.1006, -21.9, "x2", 0x20ff40);
		Backend.signIn("13800090051", "secret");
		ListView lv = card(x2);
		// The location view on the card opens ActMap as refreshable, at x2's latitude.
		View loc = lv.getChildAt(1).findViewById(R.id.tv_loc);
		loc.performClick();
		Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(ActMap.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isRefreshable", false));
		assertEquals(64.1006, i.getDoubleExtra("lat", 0), 1e-9);

		ActMap m = Robolectric.buildActivity(ActMap.class, i).setup().get();
		// The map's title repeats the location text shown on the card.
		assertEquals(((TextView) loc).getText(), ((TextView) m.findViewById(R.id.tv_title)).getText());
		AMap map = Home.map(m);
		assertFalse(Home.badged(Home.waitMarker(map, 64.1006, -21.9)));
		Home.waitMarker(map, 64.1, -21.9);

		// The main looper's clock moves on over a second before x3 is posted between the two
		// existing posts.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		String x3 = a.post(64.1003, -21.9, "x3", 0x40ff20);
		// A refresh brings x3 in as a badged marker. A second refresh with nothing new toasts
		// no_more_photos.
		m.findViewById(R.id.mRefreshLayout).performClick();
		assertTrue(Home.badged(Home.waitMarker(map, 64.1003, -21.9)));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		ShadowToast.reset();
		m.findViewById(R.id.mRefreshLayout).performClick();
		assertTrue(Backend.waitUntil(() -> m.getString(R.string.no_more_photos).equals(ShadowToast.getTextOfLatestToast())));

		Intent detail = Home.tap(m, Home.waitMarker(map, 64.1003, -21.9));
		assertEquals(List.of(x3), detail.getStringArrayListExtra("ids"));

		m.findViewById(R.id.mFollowLayout).performClick();
		assertTrue(Backend.waitUntil(() -> m.getString(R.string.follow_location_succeed).equals(ShadowToast.getTextOfLatestToast())));
		// The loop keeps the last stored place whose uid is the signed-in user. If there is none,
		// p stays null and the assertion throws.
		int me = Integer.parseInt(ActionCommon.readPreference(m, "USERID", ""));
		synchronized (AppTestRunner.server.store) {
			Store.Place p = null;
			for (Store.Place q : AppTestRunner.server.store.places.values())
				p = q.uid == me ? q : p;
			// The followed place is centred on the camera target to within 1e-4, with a radius
			// strictly between 50 and 500.
			assertEquals(map.getCameraPosition().target.latitude, p.lat, 1e-4);
			assertTrue(p.radius > 50 && p.radius < 500);
		}

		// The same intent is reused with coordinates where no post lies. The screen toasts
		// no_photo_here and shows no markers.
		Intent empty = new Intent(i).putExtra("lat", 64.2).putExtra("lng", -22.5);
		ShadowToast.reset();
		ActivityController<ActMap> back = Robolectric.buildActivity(ActMap.class, empty).setup();
		ActMap none = back.get();
		assertTrue(Backend.waitUntil(() -> none.getString(R.string.no_photo_here).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Home.map(none).getMapScreenMarkers().isEmpty());
		back.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void hashtagOfACaptionOpensItsGridFeed() throws Exception {
		Poster a = new Poster("13800090152", "pwa");
		// h1 and h2 share one tag, h2 also has a second tag, and the third post has none.
		String h1 = a.post(63.0, -20.0, "看 #极光九# 了", 0x2040ff), h2 = a.post(63.0, -20.1, "又见 #极光九# #冰岛九#", 0x20ff40);
		a.post(63.0, -20.2, "没有标签", 0x20ff40);
		Backend.signIn("13800090052", "secret");
		ListView lv = card(h2);
		TextView caption = (TextView) lv.getChildAt(1).findViewById(R.id.tv_content);
		Spanned text = (Spanned) caption.getText();
		ClickableSpan[] tags = text.getSpans(0, text.length(), ClickableSpan.class);
		ClickableSpan tag = null;
		// The loop keeps the span whose covered text is exactly the tag. If none matches, tag
		// stays null and onClick throws.
		for (ClickableSpan s : tags)
			if (text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString().equals("#极光九#"))
				tag = s;
		tag.onClick(caption);
		Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		// The tag opens a grid view, viewType 1, titled with the tag.
		assertEquals(1, i.getIntExtra("viewType", 0));
		assertEquals("#极光九#", i.getStringExtra("title"));

		ActDetailWithFragment d = Robolectric.buildActivity(ActDetailWithFragment.class, i).setup().get();
		assertEquals("#极光九#", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		ListView grid = (ListView) d.findViewById(R.id.lv_grid);
		assertTrue(Backend.waitUntil(() -> grid.getAdapter().getCount() == 3));
		shadowOf(grid).populateItems();
		// Row 1 holds the two tagged posts with h2 first, so the second slot opens h1 and the
		// third slot is invisible.
		View row = grid.getChildAt(1);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_pic3).getVisibility());
		row.findViewById(R.id.iv_pic2).performClick();
		Intent post = shadowOf(d).getNextStartedActivity();
		assertEquals(ActDetailWithFragment.class.getName(), post.getComponent().getClassName());
		assertEquals(List.of(h1), post.getStringArrayListExtra("ids"));

		// The url is replaced with a hashtagName query that no post carries.
		Intent unknown = new Intent(i).putExtra("url", ConstantUrl.WelmelinGetLatestForGridView + "?hashtagName=%E6%97%A0%E6%AD%A4%E6%A0%87%E7%AD%BE");
		ActDetailWithFragment none = Robolectric.buildActivity(ActDetailWithFragment.class, unknown).setup().get();
		ListView empty = (ListView) none.findViewById(R.id.lv_grid);
		View tip = none.findViewById(R.id.tip_grid);
		// The empty feed shows its tip once the progress bar hides, and the adapter still reports
		// 2.
		assertTrue(Backend.waitUntil(() -> tip.isShown() && !none.findViewById(R.id.news_default_tip_pb).isShown()));
		assertEquals(2, empty.getAdapter().getCount());
	}

	@Test
	public void mapScreensStartedByIntent() throws Exception {
		Poster a = new Poster("13800090153", "pwa");
		new Poster("13800090053", "secret").call("/common/addFollower/", "uid=" + a.uid);
		// f1 and f2 are 0.00003° apart and show as one cluster.
		String f1 = a.post(62.0, -18.0, "f1", 0x2040ff), f2 = a.post(62.00003, -18.0, "f2", 0x2040ff);
		Backend.signIn("13800090053", "secret");
		// ActHomeMap is only checked to start without finishing.
		assertFalse(Robolectric.buildActivity(ActHomeMap.class).setup().get().isFinishing());

		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActMeMyattentionposition.class);
		// The following-map url is passed through the mapUrl extra. Tapping the cluster opens
		// ActPhotoGrid with f2 before f1, and the bottom view stays gone.
		i.putExtra("mapUrl", ConstantUrl.WelmelinGetFollowingForMap);
		ActMeMyattentionposition m = Robolectric.buildActivity(ActMeMyattentionposition.class, i).setup().get();
		AMap map = Home.map(m);
		Intent grid = Home.tap(m, Home.waitMarker(map, 62.00003, -18.0, 62.0, -18.0));
		assertEquals(ActPhotoGrid.class.getName(), grid.getComponent().getClassName());
		assertEquals(List.of(f2, f1), grid.getStringArrayListExtra("PhotoIdList"));
		assertEquals(View.GONE, m.findViewById(R.id.mBottomView).getVisibility());
	}
}
