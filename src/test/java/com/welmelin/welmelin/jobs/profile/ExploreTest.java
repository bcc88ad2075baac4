/*
 * Robolectric tests that drive the explore, activity-feed, contacts, followed-places and exposure
 * screens against a server whose Store is seeded through Fix, then check what the screens show and
 * which activities they start. Each test signs in, creates accounts, posts and follows on the
 * server, builds the activity, and polls with Backend.waitUntil because the screens fill in only
 * after the server answers. Rows are looked up only among a list's laid-out children, through row
 * here or Fix.row, so a row must be on screen before it can be read or clicked. Started activities
 * come from the shadow's queue in launch order, and each getNextStartedActivity call consumes one.
 */
package com.welmelin.welmelin.jobs.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.dynamic.ActNewDynamic;
import com.welmelin.welmelin.activity.dynamic.FragmentListAttention;
import com.welmelin.welmelin.activity.explore.ActExploreAddFeedback;
import com.welmelin.welmelin.activity.explore.ActExploreAddfriends;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeMyexposure;
import com.welmelin.welmelin.activity.me.ActMeMyposition;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with a phone number no other test here uses, so the counts it asserts come
 * only from the data it seeds itself.
 */
public class ExploreTest extends AppTest {

	/** The shown row of a list whose text view id starts with the prefix, or null. */
	static View row(ListView lv, int id, String prefix) {
		// Only children currently laid out are searched, so a row scrolled off screen gives null
		// even when its data is loaded; children without the view are skipped, and the first
		// prefix match wins.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().startsWith(prefix))
				return lv.getChildAt(i);
		}
		return null;
	}

	/** A finger dragging the view's content up from near its bottom, and letting go. */
	static void pullUp(View v) {
		// Every event shares one down time: the press is 10 px above the bottom centre, ten moves
		// follow 16 ms apart, each 40 px higher, and the release comes at 200 ms, 400 px above the
		// start, which drags the content upward.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/**
	 * Fires the ClickableSpan whose covered text equals word exactly, passing the TextView as the
	 * clicked view; the text must be a Spanned or the cast fails, and if no span matches the test
	 * fails with the whole text in the message.
	 */
	static void clickSpan(TextView t, String word) {
		Spanned s = (Spanned) t.getText();
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(word)) {
				c.onClick(t);
				return;
			}
		throw new AssertionError("no span " + word + " in " + s);
	}

	@Test
	public void activityBadgeAndFeeds() throws Exception {
		String phone = "13800130050";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, "Me50"), ann = Fix.user("13800130051", "Ann50"), bob = Fix.user("13800130052", "Bob50"),
				dan = Fix.user("13800130053", "Dan50");
		int mine = Fix.post(me, "mine", null, null), d1 = Fix.post(dan, "d1", null, null), d2 = Fix.post(dan, "d2", null, null);
		// Three events are aimed at me: Ann's like and Bob's comment on mine, and Bob's follow; my
		// follow of Ann, her follow of Dan and her likes on d1 and d2 feed the following column
		// instead.
		Fix.as("13800130051", "/post/addPostLikes/", "id=" + mine);
		Fix.as("13800130052", "/post/addcomment/", "id=" + mine + "&content=nice");
		Fix.as("13800130052", "/common/addFollower/", "uid=" + me);
		Fix.as(phone, "/common/addFollower/", "uid=" + ann);
		Fix.as("13800130051", "/common/addFollower/", "uid=" + dan);
		Fix.as("13800130051", "/post/addPostLikes/", "id=" + d1);
		Fix.as("13800130051", "/post/addPostLikes/", "id=" + d2);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab badge is the second child of the explore button cover's parent, so a layout
		// change there breaks this lookup.
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.mExploreButtonCover).getParent()).getChildAt(1);
		// 3 = Ann's like + Bob's comment + Bob's follow; the other four actions don't count toward
		// my badge.
		assertTrue(Backend.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString())));
		a.findViewById(R.id.mMainExploreRb).performClick();
		// The explore tab builds its views only after the click, so the in-tab badge is awaited
		// before its visibility is read.
		Backend.waitUntil(() -> a.findViewById(R.id.activityBadgeView) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.activityBadgeView).getVisibility());
		// Opening the activity list clears both badges at once, but in different ways: the tab
		// badge becomes GONE while the in-tab one only goes INVISIBLE.
		a.findViewById(R.id.activtyContainer).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.activityBadgeView).getVisibility());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ActNewDynamic.class.getName(), open.getComponent().getClassName());

		ActNewDynamic d = Robolectric.buildActivity(ActNewDynamic.class, open).setup().get();
		ListView you = (ListView) d.findViewById(R.id.lv_newdynamic);
		// Rows are matched by prefix because each line reads the actor's name followed directly by
		// the action string.
		assertTrue(Backend.waitUntil(() -> row(you, R.id.tv_comment_name_set, "Ann50" + d.getString(R.string.activity_liked_your_photo)) != null
				&& row(you, R.id.tv_comment_name_set, "Bob50" + d.getString(R.string.activity_commented_your_photo)) != null));
		View follow = row(you, R.id.tv_comment_name_set, "Bob50" + d.getString(R.string.activity_started_following_you));
		// Tapping the avatar on Bob's follow row follows him back, which is checked on the server
		// rather than in the list.
		follow.findViewById(R.id.iv_comment_photo).performClick();
		assertTrue(Backend.waitUntil(() -> Fix.follows(me, bob)));

		d.findViewById(R.id.tv_column_attention).performClick();
		String follows = String.format(d.getString(R.string.activity_someone_started_following_someone), "Ann50", "Dan50");
		ListView att = (ListView) fragment(d, FragmentListAttention.class).getView().findViewById(R.id.lv_newdynamic);
		assertTrue(Backend.waitUntil(() -> row(att, R.id.tv_comment_pic, follows) != null));
		// The span is clicked on the TextView inside the matched row, so the profile intent
		// carries Dan's id as a string.
		clickSpan((TextView) row(att, R.id.tv_comment_pic, follows).findViewById(R.id.tv_comment_pic), "Dan50");
		Intent profile = shadowOf(d).getNextStartedActivity();
		assertEquals(ActMePersoninfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + dan, profile.getStringExtra("userid"));
		// 3 = Ann's likes on mine, d1 and d2, shown in one line; it is checked without waiting
		// because the list was already loaded when the follow line appeared.
		String liked = String.format(d.getString(R.string.activity_someone_liked_some_photos), "Ann50", 3);
		assertNotNull(row(att, R.id.tv_comment_pic, liked));
	}

	/**
	 * Returns the first fragment on the activity's support fragment manager that is an instance of
	 * c, and fails the test when none is.
	 */
	static Fragment fragment(ActNewDynamic d, Class<?> c) {
		for (Fragment f : d.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f;
		throw new AssertionError(c);
	}

	/**
	 * An empty submit is refused with a toast and the screen stays; a filled one is sent and the
	 * screen closes only after the server confirms.
	 */
	@Test
	public void feedbackIsSentThenScreenCloses() throws Exception {
		String phone = "13800130090";
		Backend.signIn(phone, "pw" + phone);
		ActExploreAddFeedback f = Robolectric.buildActivity(ActExploreAddFeedback.class).setup().get();
		f.findViewById(R.id.btn_addfeedback).performClick();
		assertEquals("请填写反馈意见，谢谢", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.et_addfeedback)).setText("More maps please");
		f.findViewById(R.id.btn_addfeedback).performClick();
		// Right after the click the screen is still open because the reply hasn't arrived yet;
		// finishing is checked after the success toast.
		assertFalse(f.isFinishing());
		assertTrue(Backend.waitUntil(() -> "提交成功，谢谢您的参与".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(f.isFinishing());
		int me = Fix.user(phone, null);
		// The store is read under its own lock, the same one every store access in these tests
		// takes, so the feedback list is never read mid-change.
		synchronized (Fix.store()) {
			// Entries are kept as the user id, a colon and a space, then the text.
			assertTrue(Fix.store().feedback.contains(me + ": More maps please"));
		}
	}

	/**
	 * Searches places, pages and fails them, then searches users, follows one and opens another,
	 * and finally cancels the search.
	 */
	@Test
	public void searchPlacesThenUsers() throws Exception {
		String phone = "13800130060";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), eve = Fix.user("13800130061", "Eve60"), eva = Fix.user("13800130062", "Eva60");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.mMainExploreRb).performClick();
		// Idling lets the tab switch finish before the search field is focused.
		shadowOf(getMainLooper()).idle();
		EditText et = (EditText) a.findViewById(R.id.et_search);
		et.requestFocus();
		shadowOf(getMainLooper()).idle();
		// Focusing the search field hides the button strip scl_btns.
		assertEquals(View.GONE, a.findViewById(R.id.scl_btns).getVisibility());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_lv_poi);
		ListView places = ptr.getRefreshableView();

		et.setText("大学");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Every count asserted on this list is the results plus 2, so the first query gives 8
		// places, the second 20, and 29 once its next page arrives.
		assertTrue(Backend.waitUntil(() -> places.getAdapter().getCount() == 8 + 2));
		View fudan = row(places, R.id.tv_place_info, "复旦大学");
		// Picking a place opens the map with that place's title and latitude.
		places.performItemClick(fudan, places.getPositionForView(fudan), 0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ActMap.class.getName(), map.getComponent().getClassName());
		assertEquals("复旦大学", map.getStringExtra("title"));
		assertEquals(31.2990, map.getDoubleExtra("lat", 0), 1e-6);

		et.setText("市");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Backend.waitUntil(() -> places.getAdapter().getCount() == 20 + 2));
		// Selecting two before the end and idling lays out the list's bottom, so the pull-up below
		// starts at the end and asks for the next page.
		places.setSelection(places.getCount() - 2);
		shadowOf(getMainLooper()).idle();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The live network info is kept so it can be put back after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see the device as offline, so the next-page request
		// fails with the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp(ptr);
		assertTrue(Backend.waitUntil(() -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast())));
		// The failed load ends the refreshing state; the second pull below relies on that to start
		// again.
		assertFalse(ptr.isRefreshing());
		shadowOf(cm).setActiveNetworkInfo(online);
		pullUp(ptr);
		// 29 = the 20 shown plus 9 from the next page, fetched once the network is back.
		assertTrue(Backend.waitUntil(() -> places.getAdapter().getCount() == 29 + 2));
		et.setText("");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty place query is still sent, and ends in the error toast asserted here.
		assertTrue(Backend.waitUntil(() -> "32未知错误，请重试".equals(ShadowToast.getTextOfLatestToast())));

		// Switching to user search hides the place list; user results go to lv_fans.
		a.findViewById(R.id.btn_by_user).performClick();
		assertEquals(View.GONE, ptr.getVisibility());
		ListView users = (ListView) a.findViewById(R.id.lv_fans);
		et.setText("Ev");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The query Ev returns both accounts, and Fix.row has to match each whole name.
		assertTrue(Backend.waitUntil(() -> Fix.row(users, "Eve60") != null && Fix.row(users, "Eva60") != null));
		Fix.row(users, "Eva60").findViewById(R.id.btn_attention).performClick();
		// The follow button on Eva's row follows her on the server.
		assertTrue(Backend.waitUntil(() -> Fix.follows(me, eva)));
		View eveRow = Fix.row(users, "Eve60");
		users.performItemClick(eveRow, users.getPositionForView(eveRow), 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(ActMePersoninfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + eve, profile.getStringExtra("userid"));
		et.setText("");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty user query ends with two items in the adapter.
		assertTrue(Backend.waitUntil(() -> users.getAdapter().getCount() == 2));

		a.findViewById(R.id.btn_by_place).performClick();
		assertEquals(View.VISIBLE, ptr.getVisibility());
		// Cancel brings the button strip back and takes the place list out of the view tree, so
		// its id no longer resolves.
		a.findViewById(R.id.tv_search_cancel).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.scl_btns).getVisibility());
		assertEquals(null, a.findViewById(R.id.ptr_lv_poi));
	}

	/** The phone's contacts as the add-friends screen reads them: name, sort key, number. */
	static Application contacts(Object[]... rows) {
		// Builds a fake cursor for contact phone numbers and serves it to any query on the phone
		// content URI.
		RoboCursor contacts = new RoboCursor();
		// The column order fixes every row's shape: each row passed in must give display name,
		// sort key and number, in that order.
		contacts.setColumnNames(List.of(Phone.DISPLAY_NAME, "sort_key", Phone.NUMBER));
		contacts.setResults(rows);
		Application app = RuntimeEnvironment.getApplication();
		// The application is returned so callers can grant the contacts permission on the same
		// object whose resolver serves the cursor.
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		return app;
	}

	/**
	 * Lists contacts after the permission is granted, shows matched accounts by nickname, follows
	 * one and opens another's profile.
	 */
	@Test
	public void findFriendsFromContactsAfterGrantingPermission() throws Exception {
		String phone = "13800130070";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), ann = Fix.user("13800130071", "AnnNick"), zed = Fix.user("13800130072", "ZedNick");
		// Ann's number has spaces yet still matches her account, Nobody matches no account, and
		// Zed's number matches exactly.
		Application app = contacts(new Object[] { "Ann, A.", "Ann", "138 0013 0071" }, new Object[] { "Nobody", "Nobody", "555 0100" },
				new Object[] { "Zed", "Zed", "13800130072" });
		ActExploreAddfriends f = Robolectric.buildActivity(ActExploreAddfriends.class).setup().get();
		// The screen asks for the contacts permission as soon as it is set up.
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(f).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Granting on the shadow alone doesn't call back into the activity, so the result is
		// delivered by hand with request code 0.
		f.onRequestPermissionsResult(0, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		ListView lv = (ListView) f.findViewById(R.id.lv_contacts);
		// The shown name drops the comma from the contact's display name.
		assertTrue(Backend.waitUntil(() -> Fix.row(lv, "Ann A.") != null && Fix.row(lv, "Nobody") != null && Fix.row(lv, "Zed") != null));
		View annRow = Fix.row(lv, "Ann A.");
		// The index letter comes from the sort key: Ann gives A, Zed gives Z.
		assertEquals("A", ((TextView) annRow.findViewById(R.id.sort_key)).getText().toString());
		// A matched contact shows the account's nickname in tv_no through the welmelin_nick_name
		// format.
		assertEquals(String.format(f.getString(R.string.welmelin_nick_name), "AnnNick"), ((TextView) annRow.findViewById(R.id.tv_no)).getText().toString());
		assertEquals("Z", ((TextView) Fix.row(lv, "Zed").findViewById(R.id.sort_key)).getText().toString());
		Fix.row(lv, "Zed").findViewById(R.id.btn_add).performClick();
		assertTrue(Backend.waitUntil(() -> Fix.follows(me, zed)));
		// The avatar on Ann's row opens her profile with her account id as a string.
		annRow.findViewById(R.id.iv_header).performClick();
		Intent profile = shadowOf(f).getNextStartedActivity();
		assertEquals(ActMePersoninfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + ann, profile.getStringExtra("userid"));
	}

	/**
	 * Covers the path where the user is sent to the app settings page, grants there, and comes
	 * back.
	 */
	@Test
	public void findFriendsAfterGrantingPermissionInSettings() throws Exception {
		String phone = "13800130170";
		Backend.signIn(phone, "pw" + phone);
		Fix.user(phone, null);
		Fix.user("13800130171", "BeaNick");
		Application app = contacts(new Object[] { "Bea", "Bea", "13800130171" });
		// With the rationale flag set, the screen shows an explanation dialog first instead of
		// going straight to the system request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
		ActExploreAddfriends f = Robolectric.buildActivity(ActExploreAddfriends.class).setup().get();
		// ProgressDialog is a subclass of AlertDialog, so it is skipped and only the explanation's
		// positive button is pressed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The positive button opens this app's settings page for a result.
		Intent settings = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Settings answers RESULT_CANCELED even though the permission was granted there, so the
		// screen must check the permission itself on return; it stays open and loads the contact.
		shadowOf(f).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(f.isFinishing());
		ListView lv = (ListView) f.findViewById(R.id.lv_contacts);
		assertTrue(Backend.waitUntil(() -> Fix.row(lv, "Bea") != null));
	}

	/**
	 * Shows the nearby row and two followed places, opens one, unfollows the other after a
	 * confirmation, and opens nearby once a location fix comes in.
	 */
	@Test
	public void followedPlacesNearbyOpenAndUnfollow() throws Exception {
		String phone = "13800130080";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null);
		Fix.as(phone, "/common/addFollowPlace/", "lat=31.24&lng=121.49&radius=500&address=Bund80");
		Fix.as(phone, "/common/addFollowPlace/", "lat=39.9&lng=116.4&radius=3000&address=Square80");
		ActivityController<ActMeMyposition> c = Robolectric.buildActivity(ActMeMyposition.class).setup();
		ActMeMyposition m = c.get();
		ListView lv = (ListView) m.findViewById(R.id.lv_position);
		// 3 rows: the fixed nearby row, then the followed places with the later-added Square80
		// above Bund80.
		assertTrue(Backend.waitUntil(() -> lv.getChildCount() == 3));
		assertEquals(m.getString(R.string.nearby), ((TextView) lv.getChildAt(0).findViewById(R.id.tv_position)).getText().toString());
		// The nearby row hides its follow button.
		assertFalse(lv.getChildAt(0).findViewById(R.id.btn_attention).isShown());
		assertEquals("Square80", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_position)).getText().toString());
		// The 3000 m radius reads as 3.0 followed by the kilometers unit.
		assertEquals("3.0 " + m.getString(R.string.kilometers), ((TextView) lv.getChildAt(1).findViewById(R.id.tv_radius)).getText().toString());
		// Opening Bund80 starts the map with its title and its 500 m radius as a double extra.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent bund = shadowOf(m).getNextStartedActivity();
		assertEquals("Bund80", bund.getStringExtra("title"));
		assertEquals(500, bund.getDoubleExtra("radius", 0), 0);

		// The negative button in the confirmation leaves both the list and the server unchanged.
		lv.getChildAt(1).findViewById(R.id.btn_attention).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, lv.getChildCount());
		lv.getChildAt(1).findViewById(R.id.btn_attention).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes Square80 from the server and the list, which leaves nearby plus
		// Bund80 at index 1.
		assertTrue(Backend.waitUntil(() -> lv.getChildCount() == 2 && placesOf(me) == 1));
		assertEquals("Bund80", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_position)).getText().toString());

		// Clearing the queue makes sure the peek below can only see the launch caused by the
		// nearby fix.
		shadowOf(m).clearNextStartedActivities();
		// Nearby doesn't open anything on the click; it waits for a location fix.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.26);
		fix.setLongitude(120.14);
		// The fix is delivered through the location manager to whatever listener the nearby click
		// registered.
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(Backend.waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null));
		Intent near = shadowOf(m).getNextStartedActivity();
		assertEquals(ActMap.class.getName(), near.getComponent().getClassName());
		assertEquals(30.26, near.getDoubleExtra("lat", 0), 1e-9);
		// The map is centred on the fix with a radius of 2000.
		assertEquals(2000, near.getDoubleExtra("radius", 0), 0);

		// a fix that comes after the screen is left goes nowhere
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// After the full lifecycle ends, a fix that arrives must not start the map from the
		// destroyed screen.
		c.pause().stop().destroy();
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/**
	 * Counts the places in the store that belong to uid, under the store lock.
	 */
	static int placesOf(int uid) {
		synchronized (Fix.store()) {
			int n = 0;
			for (Store.Place p : Fix.store().places.values())
				n += p.uid == uid ? 1 : 0;
			return n;
		}
	}

	/**
	 * Two posts by Ann and Bob are linked to my hidden post as hits, and the exposure list shows
	 * one row per hitter.
	 */
	@Test
	public void exposureRecordsOfATreasure() throws Exception {
		String phone = "13800130100";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), ann = Fix.user("13800130101", "Ann100"), bob = Fix.user("13800130102", "Bob100");
		int treasure = Fix.post(me, "hidden", 31.0, 121.0), b1 = Fix.post(ann, "boom", 31.0, 121.0), b2 = Fix.post(bob, "boom", 31.0, 121.0);
		synchronized (Fix.store()) {
			Fix.store().posts.get(treasure).hide = 3;
			// b1 is added before b2; b2 also has the higher post id.
			for (int b : new int[] { b1, b2 }) {
				Store.Hit h = new Store.Hit();
				h.treasure = treasure;
				h.bomb = b;
				Fix.store().hits.add(h);
			}
		}
		// The treasure id goes in as a string extra.
		ActMeMyexposure x = Robolectric.buildActivity(ActMeMyexposure.class, new Intent().putExtra("id", "" + treasure)).setup().get();
		ListView lv = (ListView) x.findViewById(R.id.lv_hit);
		assertTrue(Backend.waitUntil(() -> Fix.row(lv, "Ann100") != null && Fix.row(lv, "Bob100") != null));
		View annRow = Fix.row(lv, "Ann100");
		lv.performItemClick(annRow, lv.getPositionForView(annRow), 0);
		Intent detail = shadowOf(x).getNextStartedActivity();
		// Opening Ann's row passes both bomb posts with b2 first, and curIndex 1 points at Ann's
		// b1 in that list.
		assertEquals(List.of("" + b2, "" + b1), detail.getStringArrayListExtra("ids"));
		assertEquals(1, detail.getIntExtra("curIndex", -1));
	}
}
