/*
 * Exercises the buttons and gestures on post cards in a detail list, checking both what the card
 * shows and what the server store records. Each test posts through the Poster accounts from
 * CardTest and opens the cards for those posts. It clicks a control, drains the main looper, then
 * polls the views or the store until the expected state appears. A second post usually sits beside
 * the one under test, so the checks also show that an action stays on its own card.
 */
package com.welmelin.welmelin.jobs.post;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tortemex.sdk.action.ActionCommon;
import com.umeng.socialize.controller.UMSocialService;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.model.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14, J15, J17-J22 and the not-logged-in rule, on the cards of a detail list. */
public class CardActionsTest extends CardTest {

	/**
	 * True when some edge matches both ids once they are parsed to ints; the same check serves
	 * likes, favourites and reports.
	 */
	static boolean has(List<Store.Edge> edges, String user, String post) {
		return edges.stream().anyMatch(e -> e.a == id(user) && e.b == id(post));
	}

	@Test
	public void likeAndUnlikeByButtonAndDoubleTap() throws Exception {
		String p1 = b.post("like me"), p2 = c.post("tap me twice");
		ListView lv = cards(p1, p2);
		click(lv, p1, R.id.like_button);
		// Polled, because the card's count may update later than the click itself.
		assertTrue(Backend.waitUntil(() -> text(lv, p1, R.id.tv_likes_num).equals("1次赞")));
		assertTrue(serverUntil(s -> has(s.likes, me.id, p1)));
		click(lv, p1, R.id.like_button);
		// A second click on the same button undoes the like; with zero likes, the count container
		// is hidden rather than showing an empty label.
		assertTrue(serverUntil(s -> !has(s.likes, me.id, p1)));
		assertEquals(View.GONE, card(lv, p1).findViewById(R.id.tv_likes_number_container).getVisibility());

		// Two taps 150 ms apart on the picture like the post; the second double tap leaves the
		// count at one, so a double tap does not toggle the like back.
		doubleTap(card(lv, p2).findViewById(R.id.iv_pic));
		assertTrue(serverUntil(s -> has(s.likes, me.id, p2)));
		doubleTap(card(lv, p2).findViewById(R.id.iv_pic));
		assertEquals("1次赞", text(lv, p2, R.id.tv_likes_num));
	}

	@Test
	public void commentOnAPostAndReplyToItsOwner() throws Exception {
		String p1 = b.post("first"), p2 = b.post("comment me");
		ListView lv = cards(p1, p2);
		click(lv, p2, R.id.comment_button);
		// An empty answer closes the dialog; the test then posts the plain comment through the
		// separate add-comment control.
		answer("");
		assertFalse(dialog().isShowing());
		click(lv, p2, R.id.add_comment);
		answer("plain comment");
		assertTrue(serverUntil(s -> s.comments.values().stream().anyMatch(k -> k.post == id(p2) && k.to == 0 && k.content.equals("plain comment"))));
		// Tapping the caption of someone else's post opens the text dialog as a reply to the
		// post's owner, which the hint names.
		click(lv, p2, R.id.tv_content);
		assertEquals("回复用户0002：", ((android.widget.EditText) dialog().findViewById(R.id.et)).getHint().toString());
		answer("to the owner");
		assertTrue(serverUntil(s -> s.comments.values().stream().anyMatch(k -> k.post == id(p2) && k.to == id(b.id) && k.content.equals("to the owner"))));
		ListView replies = (ListView) card(lv, p2).findViewById(R.id.lv_reply);
		// The inline list then holds both comments, with the owner reply second.
		assertTrue(Backend.waitUntil(() -> replies.getChildCount() == 2
				&& ((android.widget.TextView) replies.getChildAt(1).findViewById(R.id.tv_content)).getText().toString().equals("用户0001 回复 用户0002: to the owner")));
		assertEquals(View.GONE, card(lv, p1).findViewById(R.id.lv_reply).getVisibility());

		// The post is deleted on the server while its card stays on screen; the request count
		// taken first proves a comment request really went out before the failure toast is
		// checked.
		b.call("/my/delMyPostByPostId/", "id=" + p1);
		int sent = Backend.requests("post/addcomment");
		click(lv, p1, R.id.add_comment);
		answer("too late");
		assertTrue(Backend.waitUntil(() -> Backend.requests("post/addcomment") > sent && card(lv, p1).findViewById(R.id.lv_reply).getVisibility() == View.GONE));
		// The test expects the toast for a comment on a deleted post to begin with -4:.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-4:"));
	}

	@Test
	public void favoriteAndUnfavorite() throws Exception {
		String p1 = b.post("one"), p2 = c.post("keep me");
		ListView lv = cards(p1, p2);
		click(lv, p2, R.id.favorite_button);
		assertTrue(serverUntil(s -> has(s.favs, me.id, p2)));
		click(lv, p2, R.id.favorite_button);
		assertTrue(serverUntil(s -> !has(s.favs, me.id, p2)));
		// Favouriting one card leaves the other post unfavourited.
		assertFalse(store(s -> has(s.favs, me.id, p1)));
	}

	@Test
	public void shareAPostThroughTheSocialPanel() throws Exception {
		String p1 = b.post("one"), p2 = b.post("share me");
		ListView lv = cards(p1, p2);
		// SHARED is a static list, so it is cleared first to keep shares from earlier tests out of
		// the check.
		UMSocialService.SHARED.clear();
		click(lv, p2, R.id.share_button);
		assertTrue(Backend.waitUntil(() -> !UMSocialService.SHARED.isEmpty()));
		UMSocialService.Share s = UMSocialService.SHARED.get(0);
		// The shared text joins the poster's display name, the caption and a link built from the
		// post id.
		assertEquals("用户0002: share me welmelin://p/" + p2, s.content);
		assertNotNull(s.image);
	}

	@Test
	public void editOwnDescription() throws Exception {
		String m1 = me.post("old one"), m2 = me.post("old two");
		ListView lv = cards(m1, m2);
		// On one's own post, tapping the caption opens an edit dialog prefilled with the current
		// text instead of a reply.
		click(lv, m2, R.id.tv_content);
		assertEquals("old two", ((android.widget.EditText) dialog().findViewById(R.id.et)).getText().toString());
		answer("new two");
		assertTrue(serverUntil(s -> s.posts.get(id(m2)).content.equals("new two")));
		assertEquals("用户0001: new two", text(lv, m2, R.id.tv_content));

		// Item 1 of the more menu on an own post is the edit entry; cancelling leaves the caption
		// unchanged.
		click(lv, m1, R.id.more_button);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("old one", ((android.widget.EditText) dialog().findViewById(R.id.et)).getText().toString());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("用户0001: old one", text(lv, m1, R.id.tv_content));
	}

	@Test
	public void deleteOwnPostLeavesTheListsAndClosesItsDetail() throws Exception {
		String m1 = me.post("stay"), m2 = me.post("go away");
		ListView lv = cards(m1, m2);
		ActDetailWithFragment list = act;
		// A second detail screen of type 0, showing only the post to be deleted, checks that
		// deletion finishes that screen while the list screen stays open.
		Intent one = new Intent(app(), ActDetailWithFragment.class).putExtra("type", 0).putStringArrayListExtra("ids", new ArrayList<>(List.of(m2)));
		ActDetailWithFragment detail = Robolectric.buildActivity(ActDetailWithFragment.class, one).setup().get();
		ListView single = (ListView) detail.findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> card(single, m2) != null));

		click(lv, m2, R.id.more_button);
		// The first confirmation is dismissed with the negative button, so nothing is deleted and
		// the card remains.
		shadowOf(dialog()).clickOnItem(0);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(card(lv, m2));
		click(lv, m2, R.id.more_button);
		shadowOf(dialog()).clickOnItem(0);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The store marks the post with a positive deleted value rather than removing it.
		assertTrue(serverUntil(s -> s.posts.get(id(m2)).deleted > 0));
		assertTrue(Backend.waitUntil(() -> card(lv, m2) == null && card(lv, m1) != null));
		assertTrue(detail.isFinishing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void reportOnlyOnce() throws Exception {
		String p1 = b.post("report me"), p2 = b.post("other");
		ListView lv = cards(p1, p2);
		click(lv, p1, R.id.more_button);
		// On someone else's post, item 0 of the more menu is the report entry.
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(Backend.waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(store(s -> has(s.reports, me.id, p1)));
		// Both the toast count and the logged report requests are captured, so the second attempt
		// can be shown to produce neither.
		int toasts = ShadowToast.shownToastCount(), sent = store(s -> (int) s.log.stream().filter(l -> l.contains("post/addreort")).count());
		click(lv, p1, R.id.more_button);
		shadowOf(dialog()).clickOnItem(0);
		Backend.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(sent, (int) store(s -> (int) s.log.stream().filter(l -> l.contains("post/addreort")).count()));
	}

	@Test
	public void pinToTop() throws Exception {
		String p1 = b.post("first"), p2 = b.post("pin me"), m = me.post("mine");
		ListView lv = cards(p1, p2, m);
		// The post's inc value is captured so the pin can be shown to raise it on the server.
		long before = store(s -> s.posts.get(id(p2)).inc);
		click(lv, p2, R.id.more_button);
		// Item 1 on another user's post pins it, and the list moves it to position 1 straight
		// away, before the success toast arrives.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(p2, ((News) lv.getItemAtPosition(1)).id);
		assertTrue(Backend.waitUntil(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(store(s -> s.posts.get(id(p2)).inc > before));
		click(lv, m, R.id.more_button);
		// On an own post the pin entry is item 2; the newly pinned post takes position 1 and
		// pushes the earlier pin to 2.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(m, ((News) lv.getItemAtPosition(1)).id);
		assertEquals(p2, ((News) lv.getItemAtPosition(2)).id);
	}

	@Test
	public void notLoggedInEveryCardActionAsksToLogIn() throws Exception {
		String p = b.post("#tag# look"), m = me.post("mine");
		ListView lv = cards(p, m);
		// Removing the stored phone logs out without rebuilding the screen, so this checks that
		// cards already on screen test login again on every tap.
		ActionCommon.removePreference(app(), "USERPHONE");
		AlertDialog shown = dialog();
		int[] controls = { R.id.like_button, R.id.comment_button, R.id.add_comment, R.id.favorite_button, R.id.share_button,
				R.id.more_button, R.id.tv_content, R.id.ll_head, R.id.iv_pic };
		for (String id : new String[] { p, m })
			for (int v : controls) {
				// Resetting before each click makes the assertion see only the toast from that
				// click.
				ShadowToast.reset();
				click(lv, id, v);
				assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
				// The same latest dialog and no started screen show that the tap did nothing
				// beyond the toast.
				assertEquals(shown, dialog());
				assertNull(next());
			}
	}
}
