/*
 * Covers the ways a post card leads to people and pictures: the liker list with follow buttons,
 * full-size photos, award and treasure labels, profiles opened from an avatar or a name, and a
 * profile update event that renames users already shown. Each screen is reached by reading the
 * intent the card started through next() and building that activity with Robolectric. Each hop is
 * checked by its component and string extras before the next screen is driven. Server state is
 * arranged through Poster calls or by editing the store under its lock.
 */
package com.welmelin.welmelin.jobs.post;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.detail.ActAwardDetail;
import com.welmelin.welmelin.activity.detail.ActGoodPerson;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.model.AwardItem;
import com.welmelin.welmelin.model.GoodUser;
import com.welmelin.welmelin.model.ProfileUpdateEvent;
import com.welmelin.welmelin.widget.ActBigPic;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23, J24, J27, J28 and the profile update on the cards (S3). */
public class CardPeopleTest extends CardTest {

	/**
	 * Consumes the next started intent and checks its target class, then its extras, given as
	 * alternating name and expected value, for example "userid", id.
	 */
	static void assertOpens(Class<?> screen, String... extras) {
		Intent i = next();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2)
			assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
	}

	/** Taps the name at the start of a card's caption (or a comment). */
	static void tapName(TextView tv) {
		// getSpans(0, 1) returns every span touching the first character; keeping only those that
		// start at offset 0 picks the leading name link.
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, 1, ClickableSpan.class))
			if (text.getSpanStart(span) == 0)
				span.onClick(tv);
		// Drains the main looper so work queued by the click has run before the caller reads the
		// started screen.
		idle();
	}

	/**
	 * Matches rows through their adapter item, either a liker or an award winner, so one helper
	 * serves both screens; only attached children are searched, so a row out of view returns null.
	 */
	static View listRow(ListView lv, String user) {
		for (int k = 0; k < lv.getChildCount(); k++) {
			Object item = lv.getItemAtPosition(lv.getPositionForView(lv.getChildAt(k)));
			if (item instanceof GoodUser && ((GoodUser) item).user_id.equals(user) || item instanceof AwardItem && ((AwardItem) item).userId.equals(user))
				return lv.getChildAt(k);
		}
		return null;
	}

	/** The drawable resource a follow button shows. */
	static int icon(View button) {
		// Compares resource ids, because the follow state shows only in which drawable backs the
		// button.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	static void tapRow(ListView lv, String user) {
		View row = listRow(lv, user);
		int pos = lv.getPositionForView(row);
		// performItemClick runs the list's item listener, as a tap on the row would.
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	@Test
	public void seeWhoLikedAndFollowThem() throws Exception {
		String p0 = c.post("unliked"), p = b.post("liked twice");
		// Unfollowing c first makes the follow button start in the unfollowed state, whatever
		// earlier tests left.
		me.call("/common/cancelfollower/", "uid=" + c.id);
		// Likes from c and from the signed-in user give a count of two and a liker list containing
		// both.
		c.call("/post/addpostlikes/", "id=" + p);
		me.call("/post/addpostlikes/", "id=" + p);
		ListView lv = cards(p0, p);
		assertEquals("2次赞", text(lv, p, R.id.tv_likes_num));
		click(lv, p, R.id.tv_likes_number_container);
		Intent i = next();
		assertEquals(ActGoodPerson.class.getName(), i.getComponent().getClassName());
		ActGoodPerson likers = Robolectric.buildActivity(ActGoodPerson.class, i).setup().get();
		ListView rows = (ListView) likers.findViewById(R.id.lv_goodlist);
		assertTrue(Backend.waitUntil(() -> listRow(rows, c.id) != null && listRow(rows, me.id) != null));
		// The signed-in user's own row hides its follow button.
		assertEquals(View.GONE, listRow(rows, me.id).findViewById(R.id.btn_attention).getVisibility());

		listRow(rows, c.id).findViewById(R.id.btn_attention).performClick();
		assertTrue(serverUntil(s -> s.follows.stream().anyMatch(e -> e.a == id(me.id) && e.b == id(c.id))));
		listRow(rows, c.id).findViewById(R.id.btn_attention).performClick();
		assertTrue(serverUntil(s -> s.follows.stream().noneMatch(e -> e.a == id(me.id) && e.b == id(c.id))));
		// The button's drawable and the request count are captured before the follow that is made
		// to fail.
		int shown = icon(listRow(rows, c.id).findViewById(R.id.btn_attention)), sent = Backend.requests("common/addfollower");
		// the user is gone from the server when the follow arrives, so it fails
		Store.User gone = store(s -> s.users.remove(id(c.id)));
		listRow(rows, c.id).findViewById(R.id.btn_attention).performClick();
		assertTrue(Backend.waitUntil(() -> Backend.requests("common/addfollower") > sent && icon(listRow(rows, c.id).findViewById(R.id.btn_attention)) == shown));
		// Putting the same object back under its id keeps c usable for the rest of this test and
		// for later tests.
		store(s -> s.users.put(gone.id, gone));

		tapRow(rows, c.id);
		// Another user's row opens their profile with id and name; one's own row opens the
		// own-data screen instead.
		assertOpens(ActMePersoninfo.class, "userid", c.id, "username", "用户0003");
		tapRow(rows, me.id);
		assertOpens(ActMeMydata.class, "userid", me.id);
	}

	@Test
	public void viewFullSizePhotos() throws Exception {
		// A post with two pictures gives the full-size viewer two URLs in each array and a pager
		// of two pages.
		String p0 = c.post("one picture"), p = b.post("/post/addpost/", "two pictures", 2, "");
		ListView lv = cards(p0, p);
		click(lv, p, R.id.iv_pic);
		// The first tap is declined at the data warning, so no screen starts.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(next());
		click(lv, p, R.id.iv_pic);
		assertEquals("当前不是WiFi网络，查看原图会消耗较多流量，是否继续？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = next();
		assertEquals(ActBigPic.class.getName(), i.getComponent().getClassName());
		String[] big = i.getStringArrayExtra("BIGPICS"), small = i.getStringArrayExtra("SMALLPICS");
		assertEquals(2, big.length);
		assertEquals(2, small.length);
		// The big URL ends with the stored file key of the second picture, and the small URL is
		// that same address with a query appended.
		assertTrue(store(s -> big[1].endsWith("/files/" + s.posts.get(id(p)).pics.get(1).key) && small[1].startsWith(big[1] + "?")));
		ActBigPic pics = Robolectric.buildActivity(ActBigPic.class, i).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.vp_pics);
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping a page closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(pics.isFinishing());
	}

	@Test
	public void awardAndTreasureLabels() throws Exception {
		String plain = b.post("nothing won");
		// The treasure and the tagged post share the coordinates 10.5,100.5, while the signed-in
		// user's own hide is placed elsewhere; each gets a different label.
		String treasure = b.post("/post/addhide/", "hidden here", 1, "&degreelist=10.5,100.5");
		String mine = me.post("/post/addhide/", "my treasure", 1, "&degreelist=-10.5,-100.5");
		String bomb = c.post("/post/addpost/", "#捉迷藏，看世界# found it", 1, "&degreelist=10.5,100.5");
		me.call("/common/cancelfollower/", "uid=" + c.id);
		// c follows the signed-in user but not the reverse, so c's winner row shows the add-follow
		// drawable.
		c.call("/common/addfollower/", "uid=" + me.id);
		ListView lv = cards(plain, treasure, mine, bomb);
		assertEquals(View.GONE, card(lv, plain).findViewById(R.id.tv_show).getVisibility());
		assertEquals("已被曝光，奖金10元", text(lv, treasure, R.id.tv_show));
		assertEquals("藏宝中，奖金10元", text(lv, mine, R.id.tv_show));
		assertEquals("获得奖金10元", text(lv, bomb, R.id.tv_show));
		click(lv, treasure, R.id.tv_show);
		// Both treasure labels, another user's and one's own, open the agreement screen with flag
		// 3.
		assertOpens(ActUserAgreement.class, "flag", "3");
		click(lv, mine, R.id.tv_show);
		assertOpens(ActUserAgreement.class, "flag", "3");

		click(lv, bomb, R.id.tv_show);
		Intent i = next();
		assertEquals(ActAwardDetail.class.getName(), i.getComponent().getClassName());
		ActAwardDetail winners = Robolectric.buildActivity(ActAwardDetail.class, i).setup().get();
		ListView rows = (ListView) winners.findViewById(R.id.lv_goodlist);
		assertTrue(Backend.waitUntil(() -> listRow(rows, c.id) != null));
		// The winner row shows the award amount with one decimal place.
		assertEquals("￥10.0", ((TextView) listRow(rows, c.id).findViewById(R.id.tv_no)).getText().toString());
		assertEquals(R.drawable.addattention, icon(listRow(rows, c.id).findViewById(R.id.btn_attention)));
		tapRow(rows, c.id);
		assertOpens(ActMePersoninfo.class, "userid", c.id);
	}

	@Test
	public void openProfilesFromAvatarAndName() throws Exception {
		// Giving b a logo key lets the test check that the profile fragment receives the full file
		// URL built from that key.
		b.call("/account/editinfo/", "logoKey=game2.png");
		String p = b.post("#tag# theirs"), m = me.post("mine");
		ListView lv = cards(p, m);
		click(lv, p, R.id.ll_head);
		Intent i = next();
		assertEquals(ActMePersoninfo.class.getName(), i.getComponent().getClassName());
		assertEquals(b.id, i.getStringExtra("userid"));
		ActMePersoninfo profile = Robolectric.buildActivity(ActMePersoninfo.class, i).setup().get();
		Fragment f = profile.getSupportFragmentManager().findFragmentById(R.id.fragment);
		assertEquals(b.id, f.getArguments().getString("userId"));
		// The logo argument is matched only by its ending, since the host part of the URL comes
		// from the server address.
		assertTrue(f.getArguments().getString("userLogo").endsWith("/files/game2.png"));

		click(lv, m, R.id.ll_head);
		assertOpens(ActMeMydata.class, "userid", me.id);
		tapName((TextView) card(lv, p).findViewById(R.id.tv_content));
		assertOpens(ActMePersoninfo.class, "userid", b.id, "username", "用户0002");
		tapName((TextView) card(lv, m).findViewById(R.id.tv_content));
		// Tapping one's own name opens the own-data screen; here only the name extra is checked.
		assertOpens(ActMeMydata.class, "username", "用户0001");
	}

	@Test
	public void profileUpdateRenamesTheReplyTargetButKeepsItsId() throws Exception {
		String p = b.post("renamed owner"), p2 = c.post("untouched");
		// c's comment is addressed to b, so the inline reply names b and later shows the renamed
		// b.
		c.call("/post/addcomment/", "id=" + p + "&toUserId=" + b.id + "&toUserName=x&content=hi");
		ListView lv = cards(p, p2);
		ProfileUpdateEvent e = new ProfileUpdateEvent();
		e.userId = b.id;
		e.userName = "新名字";
		e.userLogo = "";
		EventBus.getDefault().post(e);
		// The caption name on b's card changes once the event is handled.
		assertTrue(Backend.waitUntil(() -> text(lv, p, R.id.tv_content).equals("新名字: renamed owner")));
		ListView inline = (ListView) card(lv, p).findViewById(R.id.lv_reply);
		TextView reply = (TextView) inline.getChildAt(0).findViewById(R.id.tv_content);
		assertEquals("用户0003 回复 新名字: hi", reply.getText().toString());
		Spanned text = (Spanned) reply.getText();
		int at = text.toString().indexOf("新名字");
		// The clickable span over the new name still opens b's profile by the same id, now
		// carrying the new name.
		text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(reply);
		assertOpens(ActMePersoninfo.class, "userid", b.id, "username", "新名字");
		// A card by another user keeps its name.
		assertEquals("用户0003: untouched", text(lv, p2, R.id.tv_content));
	}
}
