package com.welmelin.welmelin.jobs.home;

import android.view.View;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.model.News;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class ListTest extends AppTest {
	static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			b.append(o instanceof News ? ((News) o).id : "-").append(',');
		}
		return b.toString();
	}

	@Test
	public void list() throws Exception {
		Poster a = new Poster("13800090121", "pwa");
		for (int i = 0; i < 12; i++)
			a.post(10 + i, 10, "p" + i, 0x2040ff);
		Backend.signIn("13800090021", "secret");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		act.findViewById(R.id.ll_grid).performClick();
		Backend.waitUntil(() -> false);
		ViewPager vp = (ViewPager) act.findViewById(R.id.vp);
		System.out.println("VP " + vp + " children " + (vp == null ? 0 : vp.getChildCount()));
		ListView lv = (ListView) vp.getChildAt(0).findViewById(R.id.f_lv_home);
		System.out.println("ROWS " + rows(lv));
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(lv).populateItems();
		Backend.waitUntil(() -> false);
		System.out.println("ROWS " + rows(lv));
		act.findViewById(R.id.rb_following).performClick();
		Backend.waitUntil(() -> false);
		ListView lv2 = (ListView) vp.getChildAt(1).findViewById(R.id.f_lv_home);
		System.out.println("ROWS2 " + rows(lv2) + " " + vp.getCurrentItem());
		View llMap = null;
		for (View v : act.getWindow().getDecorView().getTouchables()) if (v.getId() == R.id.ll_map && v.isShown()) llMap = v;
		System.out.println("LLMAP " + llMap);
		llMap.performClick();
		Backend.waitUntil(() -> false);
		System.out.println("MAP " + act.findViewById(R.id.mv_amapView).isShown());
	}
}
