/*
 * Drives the Home grid tab across 48 posts: two by a followed poster, then 46 by another, with the
 * expected newest-first order kept in a local list. It checks the first page, paging at the end of
 * the list, back-to-top and pull-to-refresh, the following page, and the switch back to the map.
 * pull is the only helper, and it feeds the ListView a raw finger drag so the list's own pull
 * handling runs.
 */
package com.welmelin.welmelin.jobs.home;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J13: the Home tab switched between the map and the two list feeds. */
public class HomeListTest extends AppTest {

	/** Pulls the list down from its top as a finger would. */
	static void pull(ListView lv) {
		// Down at y=60, then moves every 40 px from 100 to 500 with rising event times, then up at
		// 500: one 440 px downward drag at x=100.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
		for (int y = 100; y <= 500; y += 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void switchesMapAndListsAndPagesTheFeeds() throws Exception {
		Poster a = new Poster("13800090141", "pwa"), b = new Poster("13800090142", "pwb");
		// The account that signs in follows a only, so its following feed should hold a's two
		// posts and none of b's.
		new Poster("13800090041", "secret").call("/common/addFollower/", "uid=" + a.uid);
		List<String> newest = new ArrayList<>();
		// add(0, …) prepends, so the list ends newest first. After both loops, newest[0] is b's
		// last post and newest[46..47] are a's two posts, a1 before a0.
		for (int i = 0; i < 2; i++)
			newest.add(0, a.post(5, 5 + i, "a" + i, 0x2040ff));
		for (int i = 0; i < 46; i++)
			newest.add(0, b.post(6, 5 + i, "b" + i, 0x40ff20));
		Backend.signIn("13800090041", "secret");
		MainActivity act = Home.main().get();
		act.findViewById(R.id.ll_grid).performClick();
		// Idling lets the click's view switch finish before the grid fragment's view is read.
		shadowOf(getMainLooper()).idle();
		View grid = act.getHomeGridFragment().get().getView();
		ViewPager vp = (ViewPager) grid.findViewById(R.id.vp);
		ListView lv = (ListView) vp.getChildAt(0).findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> Home.rows(lv).size() == 45));
		assertTrue(act.findViewById(R.id.mv_amapView).getVisibility() != View.VISIBLE || !act.findViewById(R.id.mv_amapView).isShown());
		assertEquals(newest.subList(0, 45), Home.rows(lv));

		// Selecting the last loaded row and populating items lets the list reach its end and load
		// the next page, which must hold the remaining three posts in order.
		lv.setSelection(44);
		shadowOf(lv).populateItems();
		assertTrue(Backend.waitUntil(() -> Home.rows(lv).size() >= 48));
		assertEquals(newest, Home.rows(lv).subList(0, 48));

		grid.findViewById(R.id.ll_top).performClick();
		shadowOf(getMainLooper()).idle();
		// The bound of at most 1 rather than 0 leaves room for a header row at position 0.
		assertTrue(lv.getFirstVisiblePosition() <= 1);
		// Waiting over a second before posting makes the fresh post later than everything already
		// loaded.
		Thread.sleep(1100);
		String fresh = b.post(6, 4, "fresh", 0x40ff20);
		pull(lv);
		assertTrue(Backend.waitUntil(() -> Home.rows(lv).get(0).equals(fresh)));
		// The refresh puts the fresh post first and keeps the previous newest right behind it.
		assertEquals(newest.get(0), Home.rows(lv).get(1));

		grid.findViewById(R.id.rb_following).performClick();
		// The following radio button moves the pager to page 1, whose own list is read from child
		// 1.
		assertEquals(1, vp.getCurrentItem());
		ListView following = (ListView) vp.getChildAt(1).findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> Home.rows(following).size() == 2));
		// The following page shows only a's two posts, which are the last two entries of newest.
		assertEquals(newest.subList(46, 48), Home.rows(following));

		grid.findViewById(R.id.ll_map).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(act.findViewById(R.id.mv_amapView).isShown());
		assertFalse(grid.isShown());
		// After the switch, the map fragment's own following button is checked, so the feed chosen
		// on the grid carries over to the map.
		assertTrue(((RadioButton) act.getHomeMapFragment().get().getView().findViewById(R.id.rb_following)).isChecked());
	}
}
