/*
 * Drives profile, explore and feed screens under Robolectric and checks their guard branches: an
 * edit that is refused or warned about, a list or screen that must not open, a search made offline
 * and an empty feed. Each test signs in with its own phone number so that the users and data it
 * seeds don't collide with other tests. Fix.user returns the id of the user it creates.
 * Backend.waitUntil polls until asynchronous loads have reached the views, and only then does a
 * test click or type.
 */
package com.welmelin.welmelin.jobs.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.dynamic.ActNewDynamic;
import com.welmelin.welmelin.activity.explore.ActExploreAddfriends;
import com.welmelin.welmelin.activity.me.ActMeEditdata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks and branches the profile and explore jobs rest on. */
public class RulesTest extends AppTest {

	@Test
	public void editProfileRefusesEmptyNameAndWarnsOnLongOne() throws Exception {
		String phone = "13800130110";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, "Keep110");
		ActMeEditdata e = Robolectric.buildActivity(ActMeEditdata.class).setup().get();
		EditText name = (EditText) e.findViewById(R.id.et_name);
		// Waits for the seeded name to reach the field, so that the profile load has finished
		// before the test changes the text.
		assertTrue(Backend.waitUntil(() -> "Keep110".equals(name.getText().toString())));
		// Two spaces count as empty, so the click only shows the empty-name toast and leaves the
		// finish button enabled.
		name.setText("  ");
		e.findViewById(R.id.btn_finish).performClick();
		assertEquals(e.getString(R.string.empty_profile_name), ShadowToast.getTextOfLatestToast());
		assertTrue(e.findViewById(R.id.btn_finish).isEnabled());
		// Eleven characters. Setting the text is enough to raise the ten-character warning, yet
		// the save still stores all eleven, as the store check below shows.
		name.setText("ElevenChars");
		assertEquals("只能输入10个字符，多余字符不显示", ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.btn_finish).performClick();
		assertTrue(Backend.waitUntil(e::isFinishing));
		// Reads the stored user under the store's lock, the same lock that is held when messages
		// are added in the badge test.
		synchronized (Fix.store()) {
			Store.User u = Fix.store().user(me);
			assertEquals("ElevenChars", u.name);
		}
	}

	@Test
	public void emptyFollowListsDoNotOpen() throws Exception {
		String phone = "13800130120";
		Backend.signIn(phone, "pw" + phone);
		int loner = Fix.user("13800130121", "Loner");
		// Opens another user's profile, with the id passed as a string extra. That user follows no
		// one and has no followers.
		ActMePersoninfo p = Robolectric.buildActivity(ActMePersoninfo.class, new Intent().putExtra("userid", "" + loner)).setup().get();
		assertTrue(Backend.waitUntil(() -> "Loner".equals(((TextView) p.findViewById(R.id.tv_name)).getText().toString())));
		// Drops the activities started during setup, so the null check below sees only what the
		// two taps start.
		shadowOf(p).clearNextStartedActivities();
		p.findViewById(R.id.rl_following).performClick();
		p.findViewById(R.id.rl_follower).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void refusedContactsPermissionClosesFindFriends() throws Exception {
		Backend.signIn("13800130130", "pw13800130130");
		ActExploreAddfriends f = Robolectric.buildActivity(ActExploreAddfriends.class).setup().get();
		// Request code 0 with READ_CONTACTS denied is enough to finish the screen; no permission
		// dialog is involved.
		f.onRequestPermissionsResult(0, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(f.isFinishing());
	}

	@Test
	public void badgeOverNinetyNineAndPlaceSearchOffline() throws Exception {
		String phone = "13800130140";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), fan = Fix.user("13800130141", null);
		synchronized (Fix.store()) {
			// Adds one hundred type-6 messages from fan to me, each taking the next Fix.ids value
			// as both id and inc. One hundred is one past ninety-nine, so the badge shows "..."
			// instead of a number.
			for (int i = 0; i < 100; i++) {
				Store.Msg m = new Store.Msg();
				m.id = m.inc = ++Fix.ids;
				m.type = 6;
				m.from = fan;
				m.to = me;
				Fix.store().msgs.add(m);
			}
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge has no id of its own, so it is found by position as the second child of the
		// explore button cover's parent.
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.mExploreButtonCover).getParent()).getChildAt(1);
		assertTrue(Backend.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "...".equals(badge.getText().toString())));

		a.findViewById(R.id.mMainExploreRb).performClick();
		shadowOf(getMainLooper()).idle();
		EditText et = (EditText) a.findViewById(R.id.et_search);
		et.requestFocus();
		shadowOf(getMainLooper()).idle();
		// With no active network, the place search takes its offline branch: it toasts the network
		// error and the activity stays open.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		et.setText("西湖");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Backend.waitUntil(() -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyActivityFeedSaysSo() throws Exception {
		Backend.signIn("13800130160", "pw13800130160");
		// Keeps the controller so the activity can be recreated, as on a rotation, once the
		// empty-feed message is showing.
		ActivityController<ActNewDynamic> c = Robolectric.buildActivity(ActNewDynamic.class).setup();
		ActNewDynamic d = c.get();
		assertTrue(Backend.waitUntil(() -> d.findViewById(R.id.tv_nomessage).getVisibility() == View.VISIBLE));
		ActNewDynamic turned = c.recreate().get();
		// After recreation the top view must still handle a click, and tapping the attention
		// column moves the pager to page 1.
		assertTrue(turned.findViewById(R.id.top).performClick());
		turned.findViewById(R.id.tv_column_attention).performClick();
		assertEquals(1, ((ViewPager) turned.findViewById(R.id.act_newdynamic_vPager)).getCurrentItem());
	}
}
