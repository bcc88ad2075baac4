/*
 * Robolectric tests for the profile screens: the own profile tab with posts and favorites, the
 * following and follower lists, the follow button on another user's page, and editing name,
 * signature, place and avatar. Each test signs in, seeds the Store through Fix, builds each
 * activity from the intent the previous screen started, and polls with Backend.waitUntil until the
 * server's answers show up. Earlier screens stay alive while later ones are built, so their counts
 * are checked for changes made on other screens. pickAvatar and crop run the gallery and crop
 * round trip that both edit tests share.
 */
package com.welmelin.welmelin.jobs.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeEditdata;
import com.welmelin.welmelin.activity.me.ActMeMine;
import com.welmelin.welmelin.activity.me.ActMePosition;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.activity.me.ActMeMydata;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

	/**
	 * Returns null when the id isn't in the activity, so a waitUntil condition can poll before the
	 * view exists.
	 */
	static String text(Activity a, int id) {
		TextView t = (TextView) a.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void ownProfileShowsCountsPostsFavoritesAndPages() throws Exception {
		String phone = "13800130010";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), other = Fix.user("13800130011", "Other");
		// 33 posts at the same coordinates, enough for more than one page.
		for (int i = 0; i < 33; i++)
			Fix.post(me, "mine" + i, 31.0, 121.0);
		int fav = Fix.post(other, "theirs", null, null);
		Fix.as(phone, "/post/addFavorite/", "id=" + fav);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.mMainProfileRb).performClick();
		MU_XListView lv = (MU_XListView) a.findViewById(R.id.lv_profile);
		// Waits for both the header count of 33 and the first page of the list, 11 adapter items.
		assertTrue(Backend.waitUntil(() -> "33".equals(text(a, R.id.tv_postNumber)) && lv.getOriginalAdapter().getCount() == 11));

		// The location button opens the map for my posts, with my id as a string.
		a.findViewById(R.id.btn_loc).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ActMap.class.getName(), map.getComponent().getClassName());
		assertEquals("" + me, map.getStringExtra("userId"));

		// The single favorite gives 2 adapter items.
		a.findViewById(R.id.rb_collection).performClick();
		assertTrue(Backend.waitUntil(() -> lv.getOriginalAdapter().getCount() == 2));
		// Its picture opens the detail screen with type 4 and a one-item id list.
		a.findViewById(R.id.iv_pic1).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActDetailWithFragment.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("type", 0));
		assertEquals(List.of("" + fav), detail.getStringArrayListExtra("ids"));

		a.findViewById(R.id.rb_post).performClick();
		// Back on posts, the first page is shown again at once, without a reload.
		assertEquals(11, lv.getOriginalAdapter().getCount());
		// Selecting near the end loads the next page, one more adapter item.
		lv.setSelection(lv.getCount() - 2);
		assertTrue(Backend.waitUntil(() -> lv.getOriginalAdapter().getCount() == 12));
		// A post added on the server shows up only after a refresh, taking the count to 13.
		Fix.post(me, "newest", null, null);
		lv.startRefresh();
		assertTrue(Backend.waitUntil(() -> lv.getOriginalAdapter().getCount() == 13));
		// Tapping the title reloads the header: 33 plus the newest post gives 34.
		a.findViewById(R.id.title).performClick();
		assertTrue(Backend.waitUntil(() -> "34".equals(text(a, R.id.tv_postNumber))));
	}

	@Test
	public void followingAndFollowerListsOfMineAndOthers() throws Exception {
		String phone = "13800130020";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, "Me20"), ann = Fix.user("13800130021", "Ann"), bob = Fix.user("13800130022", "Bob"), cid = Fix.user("13800130023", "Cid");
		Fix.as(phone, "/common/addFollower/", "uid=" + ann);
		Fix.as(phone, "/common/addFollower/", "uid=" + bob);
		Fix.as("13800130021", "/common/addFollower/", "uid=" + me);
		Fix.as("13800130021", "/common/addFollower/", "uid=" + cid);
		Fix.as("13800130023", "/common/addFollower/", "uid=" + me);
		synchronized (Fix.store()) {
			Fix.store().user(bob).sign = "Bob's line";
			Fix.store().user(ann).sign = null; // her rows come without a signature
		}
		ActMeMydata p = Robolectric.buildActivity(ActMeMydata.class).setup().get();
		assertTrue(Backend.waitUntil(() -> "2".equals(text(p, R.id.tv_followingNumber)) && "2".equals(text(p, R.id.tv_followersNumber))));

		p.findViewById(R.id.rl_following).performClick();
		// The list screen is built from the intent the header row started.
		ActMeMine following = Robolectric.buildActivity(ActMeMine.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(following.getString(R.string.my_following_title), text(following, R.id.tv_title));
		ListView lv = (ListView) following.findViewById(R.id.lv_mine);
		assertTrue(Backend.waitUntil(() -> Fix.row(lv, "Ann") != null && Fix.row(lv, "Bob") != null));
		// In my own following list the button unfollows: the row leaves, and the count on p, still
		// alive, drops to 1.
		Fix.row(lv, "Bob").findViewById(R.id.btn_attention).performClick();
		assertTrue(Backend.waitUntil(() -> !Fix.follows(me, bob) && Fix.row(lv, "Bob") == null && "1".equals(text(p, R.id.tv_followingNumber))));
		// A null signature shows as empty text.
		assertEquals("", ((TextView) Fix.row(lv, "Ann").findViewById(R.id.tv_no)).getText().toString());
		View annRow = Fix.row(lv, "Ann");
		lv.performItemClick(annRow, lv.getPositionForView(annRow), 0);
		Intent profile = shadowOf(following).getNextStartedActivity();
		assertEquals(ActMePersoninfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + ann, profile.getStringExtra("userid"));

		p.findViewById(R.id.rl_follower).performClick();
		ActMeMine fans = Robolectric.buildActivity(ActMeMine.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(fans.getString(R.string.my_follower_title), text(fans, R.id.tv_title));
		ListView lf = (ListView) fans.findViewById(R.id.lv_mine);
		assertTrue(Backend.waitUntil(() -> Fix.row(lf, "Ann") != null && Fix.row(lf, "Cid") != null));
		// In my follower list the button on Cid's row follows him back.
		Fix.row(lf, "Cid").findViewById(R.id.btn_attention).performClick();
		assertTrue(Backend.waitUntil(() -> Fix.follows(me, cid)));

		// Ann's page is built from the profile intent her row started earlier.
		ActMePersoninfo annPage = Robolectric.buildActivity(ActMePersoninfo.class, profile).setup().get();
		assertTrue(Backend.waitUntil(() -> "2".equals(text(annPage, R.id.tv_followingNumber))));
		annPage.findViewById(R.id.rl_following).performClick();
		ActMeMine hers = Robolectric.buildActivity(ActMeMine.class, shadowOf(annPage).getNextStartedActivity()).setup().get();
		// Another user's list title is her name followed by the other_following_title string.
		assertEquals("Ann" + hers.getString(R.string.other_following_title), text(hers, R.id.tv_title));
		ListView lh = (ListView) hers.findViewById(R.id.lv_mine);
		assertTrue(Backend.waitUntil(() -> Fix.row(lh, "Me20") != null && Fix.row(lh, "Cid") != null));
		// My own row in another user's lists has no button.
		assertEquals(View.GONE, Fix.row(lh, "Me20").findViewById(R.id.btn_attention).getVisibility());
		Fix.row(lh, "Cid").findViewById(R.id.btn_attention).performClick();
		assertTrue(Backend.waitUntil(() -> !Fix.follows(me, cid)));
		annPage.findViewById(R.id.rl_follower).performClick();
		ActMeMine herFans = Robolectric.buildActivity(ActMeMine.class, shadowOf(annPage).getNextStartedActivity()).setup().get();
		ListView lhf = (ListView) herFans.findViewById(R.id.lv_mine);
		assertTrue(Backend.waitUntil(() -> Fix.row(lhf, "Me20") != null));
		assertEquals(View.GONE, Fix.row(lhf, "Me20").findViewById(R.id.btn_attention).getVisibility());
	}

	@Test
	public void followAndUnfollowFromProfileHeader() throws Exception {
		String phone = "13800130030";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, null), xena = Fix.user("13800130031", "Xena"), yan = Fix.user("13800130032", "Yan");
		Fix.as("13800130032", "/common/addFollower/", "uid=" + me);
		ActMeMydata own = Robolectric.buildActivity(ActMeMydata.class).setup().get();
		assertTrue(Backend.waitUntil(() -> "0".equals(text(own, R.id.tv_followingNumber))));
		// My own page shows the edit button.
		assertEquals(View.VISIBLE, own.findViewById(R.id.btn_edit).getVisibility());

		ActMePersoninfo x = Robolectric.buildActivity(ActMePersoninfo.class, new Intent().putExtra("userid", "" + xena)).setup().get();
		assertTrue(Backend.waitUntil(() -> "Xena".equals(text(x, R.id.tv_name))));
		// Before any follow the header reads to_follow_text.
		assertEquals(x.getString(R.string.to_follow_text), text(x, R.id.followText));
		x.findViewById(R.id.btn_follow).performClick();
		// The follow changes the text, the server and the following count on my own page, which is
		// still alive.
		assertTrue(Backend.waitUntil(() -> x.getString(R.string.following_text).equals(text(x, R.id.followText))
				&& Fix.follows(me, xena) && "1".equals(text(own, R.id.tv_followingNumber))));
		x.findViewById(R.id.btn_follow).performClick();
		assertTrue(Backend.waitUntil(() -> x.getString(R.string.to_follow_text).equals(text(x, R.id.followText))
				&& !Fix.follows(me, xena) && "0".equals(text(own, R.id.tv_followingNumber))));

		ActMePersoninfo y = Robolectric.buildActivity(ActMePersoninfo.class, new Intent().putExtra("userid", "" + yan)).setup().get();
		assertTrue(Backend.waitUntil(() -> "Yan".equals(text(y, R.id.tv_name))));
		// Yan already follows me, so following back shows the mutual text.
		y.findViewById(R.id.btn_follow).performClick();
		assertTrue(Backend.waitUntil(() -> y.getString(R.string.following_each_other_text).equals(text(y, R.id.followText)) && Fix.follows(me, yan)));
	}

	@Test
	public void editProfileWithPlaceAndCroppedAvatar() throws Exception {
		String phone = "13800130040";
		Backend.signIn(phone, "pw" + phone);
		int me = Fix.user(phone, "Old40");
		ActMeMydata own = Robolectric.buildActivity(ActMeMydata.class).setup().get();
		assertTrue(Backend.waitUntil(() -> "Old40".equals(text(own, R.id.tv_name))));
		own.findViewById(R.id.btn_edit).performClick();
		ActMeEditdata e = Robolectric.buildActivity(ActMeEditdata.class, shadowOf(own).getNextStartedActivity()).setup().get();
		EditText name = (EditText) e.findViewById(R.id.et_name);
		assertTrue(Backend.waitUntil(() -> "Old40".equals(name.getText().toString())));
		name.setText("Neo");
		((EditText) e.findViewById(R.id.et_autograph)).setText("hello there");

		// The place picker has three levels; the test picks the first row of each.
		e.findViewById(R.id.rl_position).performClick();
		Intent pick = shadowOf(e).getNextStartedActivity();
		ActMePosition pos = Robolectric.buildActivity(ActMePosition.class, pick).setup().get();
		ListView lp = (ListView) pos.findViewById(R.id.lv_position);
		List<String> chosen = new ArrayList<>();
		for (int level = 0; level < 3; level++) {
			// Each level loads before it is shown, so the looper is idled before the first row's
			// name is read and clicked.
			shadowOf(getMainLooper()).idle();
			chosen.add(((TextView) lp.getChildAt(0).findViewById(R.id.tv_position)).getText().toString());
			lp.performItemClick(lp.getChildAt(0), 0, 0);
		}
		// The third pick closes the picker with a result.
		assertTrue(pos.isFinishing());
		// The picker's result is handed to the editor by hand with the request intent that started
		// it.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(pos).getResultIntent());
		// The address is the three picked names joined by spaces.
		assertEquals(String.join(" ", chosen), text(e, R.id.tv_address));

		crop(e, pickAvatar(e));

		// Saving uploads the avatar and the profile, then closes the editor.
		e.findViewById(R.id.btn_finish).performClick();
		assertTrue(Backend.waitUntil(e::isFinishing));
		synchronized (Fix.store()) {
			Store.User u = Fix.store().user(me);
			assertEquals("Neo", u.name);
			assertEquals("hello there", u.sign);
			assertEquals(String.join(" ", chosen), u.addr);
			// The avatar key starts with logo and names a file held in the store.
			assertTrue(u.logo.startsWith("logo") && Fix.store().files.containsKey(u.logo));
		}
		assertTrue(Backend.waitUntil(() -> "Neo".equals(text(own, R.id.tv_name)) && "hello there".equals(text(own, R.id.tv_signature))));
		// The new name is also saved in the USERNAME preference.
		assertEquals("Neo", ActionCommon.readPreference(e, "USERNAME", ""));
	}

	@Test
	public void editProfileAvatarThatCannotGoLeavesTheFormUsable() throws Exception {
		String phone = "13800130190";
		Backend.signIn(phone, "pw" + phone);
		Fix.user(phone, "Old190");
		ActivityController<ActMeEditdata> c = Robolectric.buildActivity(ActMeEditdata.class).setup();
		ActMeEditdata e = c.get();
		View finish = e.findViewById(R.id.btn_finish);
		assertTrue(Backend.waitUntil(() -> "Old190".equals(text(e, R.id.et_name))));

		// the cropped picture is gone by the time the user saves
		assertTrue(crop(e, pickAvatar(e)).delete());
		// With the file gone, saving is refused with a toast before any upload, and the button
		// stays enabled.
		finish.performClick();
		assertEquals(e.getString(R.string.empty_profile_head), ShadowToast.getTextOfLatestToast());
		assertTrue(finish.isEnabled());

		// a second pick whose crop is backed out of leaves an empty picture, which the upload refuses
		shadowOf(e).receiveResult(pickAvatar(e), Activity.RESULT_CANCELED, null);
		finish.performClick();
		// This refusal comes back from the upload, so the re-enabled button is awaited before the
		// toast is read.
		assertTrue(Backend.waitUntil(finish::isEnabled));
		assertEquals(e.getString(R.string.upload_profile_head_fail), ShadowToast.getTextOfLatestToast());

		// the screen goes (rotated, say) while the picture is on its way
		crop(e, pickAvatar(e));
		// Both counts are taken before saving, so the waits below can see the new token request
		// and the new logo file.
		int tokens = Backend.requests("common/getuploadtoken"), logos = logos();
		finish.performClick();
		// The token request shows the upload has started.
		assertTrue(Backend.waitUntil(() -> Backend.requests("common/getuploadtoken") > tokens));
		synchronized (Fix.store()) {
			// the stand-in holds the upload until the screen is destroyed
			Backend.settle();
			c.pause().stop().destroy();
		}
		// The logo still arrives after the screen is destroyed, so the upload doesn't depend on
		// the activity staying alive.
		assertTrue(Backend.waitUntil(() -> logos() > logos));
		Backend.settle();
	}

	/**
	 * Counts the stored files whose key starts with logo, under the store lock.
	 */
	static int logos() {
		synchronized (Fix.store()) {
			return (int) Fix.store().files.keySet().stream().filter(k -> k.startsWith("logo")).count();
		}
	}

	/** Opens the gallery from the avatar dialog and picks a picture; returns the crop that follows. */
	static Intent pickAvatar(ActMeEditdata e) throws Exception {
		// The avatar opens a dialog, and rb_pic in it starts the gallery.
		e.findViewById(R.id.iv_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_pic).performClick();
		Intent gallery = shadowOf(e).getNextStartedActivity();
		// A real 120 by 80 PNG is written to the cache, so the picked URI points at a readable
		// file.
		File png = new File(e.getCacheDir(), "picked.png");
		Bitmap bm = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Returning the picked picture makes the editor start the crop, and that intent is
		// returned.
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return shadowOf(e).getNextStartedActivity();
	}

	/** Crops the picture and hands the result back; returns the cropped file. */
	static File crop(ActMeEditdata e, Intent cropIntent) {
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// the crop view comes from a background job, so "done" answers only once it is there
		assertTrue(Backend.waitUntil(() -> {
			// Done is pressed again on every poll until the crop activity finishes.
			crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			return crop.isFinishing();
		}));
		// The crop's own result code and data are passed back to the editor under the crop intent.
		shadowOf(e).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The cropped file's path is read from the output URI in the crop result.
		return new File(Crop.getOutput(shadowOf(crop).getResultIntent()).getPath());
	}
}
