/*
 * Runs the game screens end to end under Robolectric against the server: the game list, invites,
 * the detail tabs, the treasure sheets, the bomb list, friend statistics and the won-photo
 * history. Each test signs in a player whose phone comes from Play.ph with the test's own number.
 * It seeds other players, posts and likes through Play's API helpers. It then opens the screen,
 * waits with Backend.waitUntil for rows to load, clicks views and checks texts, row order, started
 * Intents and the Store. Every read or edit of the Store holds the Store's monitor. The tall
 * screen qualifier makes every row a child of its ListView, which Play.row and Play.at need
 * because they only see shown children.
 */
package com.welmelin.welmelin.jobs.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortemex.sdk.widget.MU_XListView;
import com.umeng.socialize.controller.UMSocialService;
import com.welmelin.welmelin.AddressBook;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.game.ActGameDetail;
import com.welmelin.welmelin.activity.game.ActGameInvite;
import com.welmelin.welmelin.activity.game.ActGameMine;
import com.welmelin.welmelin.activity.game.ActGameStatistics;
import com.welmelin.welmelin.activity.game.GameListAdapter;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeMybomb;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

import static com.welmelin.welmelin.jobs.game.Play.TREASURE;
import static com.welmelin.welmelin.jobs.game.Play.at;
import static com.welmelin.welmelin.jobs.game.Play.next;
import static com.welmelin.welmelin.jobs.game.Play.ph;
import static com.welmelin.welmelin.jobs.game.Play.post;
import static com.welmelin.welmelin.jobs.game.Play.row;
import static com.welmelin.welmelin.jobs.game.Play.rows;
import static com.welmelin.welmelin.jobs.game.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games (J33-J39) against the stand-in server, with a screen tall enough to show every row. */
@Config(qualifiers = "w360dp-h4000dp")
public class GameJobsTest extends AppTest {

	/**
	 * Player 0 of test t signs the app in with the password scheme "pw" plus phone, which is the
	 * same scheme Play.as uses, so both reach one account.
	 */
	private static String signIn(int t, String name) throws Exception {
		String me = ph(t, 0);
		Backend.signIn(me, "pw" + me);
		Play.user(me, name);
		return me;
	}

	/**
	 * setup() runs create, start and resume, so the returned activity has its views inflated and
	 * its first requests sent.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/**
	 * Callers that change the returned post take the same lock around the change, as j36 and j39
	 * do.
	 */
	private static Store.Post stored(int id) {
		synchronized (Play.store()) {
			return Play.store().posts.get(id);
		}
	}

	@Test
	public void j33_gameListShowsEachGameWithItsCountsAndOpensIt() throws Exception {
		String me = signIn(33, "Me");
		// The counts are read before seeding, so the asserts below check only the increase this
		// test causes: two new posters, three posts and one like.
		int users = Play.count(me, "街拍", "userCount"), posts = Play.count(me, "街拍", "postCount"), goods = Play.count(me, "街拍", "goodCount");
		int bob = Play.user(ph(33, 1), "Bob33");
		Play.user(ph(33, 2), "Carol33");
		post(ph(33, 1), "#街拍# one", 31.2, 121.4, false);
		post(ph(33, 1), "#街拍# two", 31.2, 121.4, false);
		// Likes Bob's newest post, "two", which is the one extra good count.
		Play.as(me, "/post/addPostLikes/", "id=" + Play.last(bob));
		// Carol's post is the newest one, so the row's comment shows it as "three" without its
		// hashtags.
		post(ph(33, 2), "#街拍# three #夜景#", 31.2, 121.4, false);

		MainActivity a = open(MainActivity.class, new Intent());
		a.findViewById(R.id.mMainGameRb).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_game_list);
		// The list fills asynchronously, so the test waits for the row before it reads any counts.
		assertTrue(Backend.waitUntil(() -> row(lv, "# 街拍 #") != null));
		View street = row(lv, "# 街拍 #");
		assertEquals("three", ((TextView) street.findViewById(R.id.tv_comment)).getText().toString());
		assertEquals("" + (users + 2), ((TextView) street.findViewById(R.id.tv_user_cnt)).getText().toString());
		assertEquals("" + (posts + 3), ((TextView) street.findViewById(R.id.tv_post_cnt)).getText().toString());
		assertEquals("" + (goods + 1), ((TextView) street.findViewById(R.id.tv_good_cnt)).getText().toString());
		assertTrue(at(lv, "# 捉迷藏，看世界 #") < at(lv, "# 街拍 #"));

		// performItemClick takes an adapter position, while at() gives an index among the shown
		// children, so the first visible position is added. The invite row starts no activity.
		int invite = lv.getFirstVisiblePosition() + at(lv, "邀请好友一起玩");
		lv.performItemClick(row(lv, "邀请好友一起玩"), invite, invite);
		assertNull(next(a));
		int pos = lv.getFirstVisiblePosition() + at(lv, "# 街拍 #");
		lv.performItemClick(street, pos, pos);
		Intent in = next(a);
		assertEquals(ActGameDetail.class.getName(), in.getComponent().getClassName());
		// This game is expected to have id 2, and its home image is expected to be served under
		// /files/game2.png.
		assertEquals(2, in.getIntExtra("GameID", 0));
		assertEquals("街拍", in.getStringExtra("GameName"));
		assertTrue(in.getStringExtra("GameHomeImageURL").endsWith("/files/game2.png"));
	}

	@Test
	public void j34_inviteFriendsThroughAChatShareOrBySms() throws Exception {
		String me = signIn(34, "Me");
		MainActivity a = open(MainActivity.class, new Intent());
		a.findViewById(R.id.mMainGameRb).performClick();
		MU_XListView lv = (MU_XListView) a.findViewById(R.id.lv_game_list);
		// The test waits until the adapter's invitation message holds my phone, which is my invite
		// code, before sharing. Otherwise the shared text could lack the code.
		assertTrue(Backend.waitUntil(() -> row(lv, "邀请好友一起玩") != null && ((GameListAdapter) lv.getOriginalAdapter()).invitationMessage.contains(me)));

		row(lv, "邀请好友一起玩").findViewById(R.id.tv_invite).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.rl_chat).performClick();
		// The newest entry of UMSocialService.SHARED is the share the chat choice just made.
		UMSocialService.Share shared = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
		assertTrue(shared.content, shared.content.contains("邀请码 " + me));
		assertFalse(pop.isShowing());

		// The chat choice closed the popup, so the invite button is clicked again to reach the SMS
		// choice.
		row(lv, "邀请好友一起玩").findViewById(R.id.tv_invite).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_msg).performClick();
		Intent sms = next(a);
		assertEquals(ActGameInvite.class.getName(), sms.getComponent().getClassName());
		assertEquals(shared.content, sms.getStringExtra("invitationMessage"));

		// Ann's number has spaces, but the smsto URI below has none. Checking items 0 and 2 picks
		// Ann and Cat, and their numbers are joined with ';'.
		AddressBook.set("Ann", "138 0012 3401", "Ben", "13800123402", "Cat", "13800123403");
		ActGameInvite inv = open(ActGameInvite.class, sms);
		ListView people = (ListView) inv.findViewById(R.id.lv_contacts);
		assertEquals(3, people.getCount());
		people.setItemChecked(0, true);
		people.setItemChecked(2, true);
		inv.findViewById(R.id.btn_send).performClick();
		Intent out = next(inv);
		assertEquals(Intent.ACTION_SENDTO, out.getAction());
		assertEquals("smsto:13800123401;13800123403", out.getDataString());
		assertEquals(shared.content, out.getStringExtra("sms_body"));
		assertTrue(inv.isFinishing());
	}

	@Test
	public void j35_gameDetailTabsListTheGamesPostsRanksRulesAndMine() throws Exception {
		String me = signIn(35, "Me35");
		// Seeding: b1 gets two likes, from me and from Carol, c1 gets Carol's comment "hi35", and
		// m2 carries another game's tag.
		int bob = Play.user(ph(35, 1), "Bob35"), carol = Play.user(ph(35, 2), "Carol35");
		post(ph(35, 1), "#街拍# b1", 31.2, 121.4, false);
		int b1 = Play.last(bob);
		post(ph(35, 1), "#街拍# b2", 31.2, 121.4, false);
		post(ph(35, 2), "#街拍# c1", 31.2, 121.4, false);
		int c1 = Play.last(carol);
		post(me, "#街拍# m1", 31.2, 121.4, false);
		post(me, "#夜景# m2", 31.2, 121.4, false);
		Play.as(me, "/post/addPostLikes/", "id=" + b1);
		Play.as(ph(35, 2), "/post/addPostLikes/", "id=" + b1);
		Play.as(ph(35, 2), "/post/addcomment/", "id=" + c1 + "&content=hi35");

		ActGameDetail d = Play.game(2, "街拍");
		ListView lv = (ListView) d.findViewById(R.id.f_lv_home);
		assertEquals("街拍", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(Backend.waitUntil(() -> row(lv, "#街拍# m1") != null));
		// The New tab lists the newest first: m1, c1, b2, then b1.
		assertTrue(at(lv, "m1") < at(lv, "c1") && at(lv, "c1") < at(lv, "b2") && at(lv, "b2") < at(lv, "b1"));
		assertNull(row(lv, "m2"));
		row(lv, "c1").findViewById(R.id.like_button).performClick();
		// Play.user returns the id of the already existing account here.
		int meId = Play.user(me, "Me35");
		// The like is checked in Store.likes, where a is the user id and b the post id.
		assertTrue(Backend.waitUntil(() -> {
			synchronized (Play.store()) {
				return Play.store().likes.stream().anyMatch(e -> e.a == meId && e.b == c1);
			}
		}));
		ListView replies = (ListView) row(lv, "c1").findViewById(R.id.lv_reply);
		// Clicking Carol's reply opens a dialog whose EditText takes the answer.
		row(replies, "hi35").findViewById(R.id.tv_content).performClick();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) answer.findViewById(R.id.et)).setText("back35");
		// The addcomment count before the click is passed to Backend.settle with the path, so what
		// follows refers to the request this click sends.
		int sent = Backend.requests("post/addcomment");
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.settle("post/addcomment", sent);
		// Clicking my own reply opens a dialog whose positive button deletes it. The wait then
		// checks that no comment with that content remains.
		row(replies, "back35").findViewById(R.id.tv_content).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitUntil(() -> {
			synchronized (Play.store()) {
				return Play.store().comments.values().stream().noneMatch(k -> k.content.equals("back35"));
			}
		}));

		// On the Hot tab, b1 has the most likes and comes first. The asserted order is b1, c1, m1,
		// b2.
		lv.findViewById(R.id.gameHotButton).performClick();
		assertTrue(Backend.waitUntil(() -> at(lv, "b1") >= 0 && at(lv, "b1") < at(lv, "c1")));
		assertTrue(at(lv, "c1") < at(lv, "m1") && at(lv, "m1") < at(lv, "b2"));

		// The Rank tab puts the invite row first, then Bob with his two likes ("获赞2个"), then
		// Carol, then me.
		lv.findViewById(R.id.gameRankButton).performClick();
		assertTrue(Backend.waitUntil(() -> row(lv, "[Bob35]") != null));
		assertTrue(text(row(lv, "[Bob35]")).contains("获赞2个"));
		assertTrue(at(lv, "邀请好友一起玩") < at(lv, "[Bob35]") && at(lv, "[Bob35]") < at(lv, "[Carol35]") && at(lv, "[Carol35]") < at(lv, "[Me35]"));
		row(lv, "[Carol35]").performClick();
		Intent profile = next(d);
		assertEquals(ActMePersoninfo.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the user id as a String extra.
		assertEquals("" + carol, profile.getStringExtra("userid"));
		row(lv, "邀请好友一起玩").findViewById(R.id.tv_invite).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.rl_msg).performClick();
		// An invitation sent from a game's detail screen names the game in 「」 brackets.
		assertTrue(next(d).getStringExtra("invitationMessage").contains("「街拍」"));
		assertFalse(pop.isShowing());

		lv.findViewById(R.id.gameRuleButton).performClick();
		// The rules WebView is inflated after the click; its last loaded URL depends on the game
		// id.
		Backend.waitUntil(() -> lv.findViewById(R.id.webView) != null);
		assertEquals("http://www.gamerules.example/gamerule/game_2_cn.html", shadowOf((WebView) lv.findViewById(R.id.webView)).getLastLoadedUrl());

		// The Mine tab lists only my posts in this game: neither Bob's b1 nor my other-game m2.
		lv.findViewById(R.id.gameMineButton).performClick();
		assertTrue(Backend.waitUntil(() -> row(lv, "m1") != null));
		assertNull(row(lv, "b1"));
		assertNull(row(lv, "m2"));
	}

	@Test
	public void j36_myTreasuresHiddenShowingAndExposed() throws Exception {
		String me = signIn(36, "Me");
		int meId = Play.user(me, "Me");
		Play.user(ph(36, 1), "Bob");
		Play.user(ph(36, 2), "Carol");
		// Treasure A is hidden at 44.0, 95.0, and its time is moved two days back (2 × 86400 s).
		post(me, "treasure A", 44.0, 95.0, true);
		int a = Play.last(meId);
		synchronized (Play.store()) {
			stored(a).time -= 2 * 86400;
		}
		post(me, "treasure B", 44.1, 95.1, true);
		int b = Play.last(meId);
		post(me, "treasure D", 44.3, 95.3, true);
		int dd = Play.last(meId);
		// Bob posts 0.0005° north of A and Carol 0.0005° east of it, both with the treasure tag.
		// This exposes A twice, hence "[被曝光2次]" and "[¥ -2]" below.
		post(ph(36, 1), TREASURE + " boom", 44.0005, 95.0, false);
		// Carol's untagged walk is 0.004° of latitude, about 444 m, north of B, and B's row
		// reports activity within 444 m.
		post(ph(36, 2), "walk", 44.104, 95.1, false);
		post(ph(36, 2), TREASURE + " again", 44.0, 95.0005, false);

		Intent start = Play.sheet("我的藏宝");
		assertEquals(ActGameMine.class.getName(), start.getComponent().getClassName());
		ActGameMine m = open(ActGameMine.class, start);
		ListView lv = (ListView) m.findViewById(R.id.lv_mydata);
		// The Hidden tab shows B and D but not the exposed A, with D, the newer one, above B.
		assertTrue(Backend.waitUntil(() -> row(lv, "44.1000, 95.1000") != null));
		assertNull(row(lv, "44.0000, 95.0000"));
		assertTrue(at(lv, "44.3000") < at(lv, "44.1000"));
		assertTrue(text(row(lv, "44.1000")), text(row(lv, "44.1000")).contains("[你的藏宝444米内有人活动]"));
		assertTrue(text(row(lv, "44.1000")).contains("[¥ 0]"));

		// The position opens the map centred on D with a 2000 m radius.
		row(lv, "44.3000").findViewById(R.id.tv_position).performClick();
		Intent map = next(m);
		assertEquals(ActMap.class.getName(), map.getComponent().getClassName());
		assertEquals(44.3, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(2000d, map.getDoubleExtra("radius", 0), 1e-9);
		// The picture opens a type 5 detail carrying the ids of the listed treasures in list
		// order: D, then B.
		row(lv, "44.3000").findViewById(R.id.iv_picture).performClick();
		Intent detail = next(m);
		assertEquals(5, detail.getIntExtra("type", 0));
		assertEquals(Arrays.asList("" + dd, "" + b), detail.getStringArrayListExtra("ids"));

		// Showing B moves it off the Hidden tab and sets its stored hide to 2.
		row(lv, "44.1000").findViewById(R.id.btn_show).performClick();
		assertTrue(Backend.waitUntil(() -> "炫宝成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(row(lv, "44.1000"));
		assertEquals(2, stored(b).hide);

		// On the Showing tab, B fills only the first picture slot, the second slot stays
		// INVISIBLE, and a click opens type 6 with just B.
		m.findViewById(R.id.rb_showing).performClick();
		assertTrue(Backend.waitUntil(() -> lv.findViewById(R.id.iv_pic1) != null && lv.findViewById(R.id.iv_pic1).isShown()));
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.iv_pic2).getVisibility());
		lv.findViewById(R.id.iv_pic1).performClick();
		Intent shown = next(m);
		assertEquals(6, shown.getIntExtra("type", 0));
		assertEquals(Arrays.asList("" + b), shown.getStringArrayListExtra("ids"));

		// A appears on the Exposed tab, its picture opens type 7, it is the only exposed row, and
		// its stored hide is 3.
		m.findViewById(R.id.rb_exposed).performClick();
		assertTrue(Backend.waitUntil(() -> row(lv, "44.0000, 95.0000") != null));
		assertTrue(text(row(lv, "44.0000")).contains("[被曝光2次]"));
		assertTrue(text(row(lv, "44.0000")).contains("[¥ -2]"));
		row(lv, "44.0000").findViewById(R.id.iv_picture).performClick();
		assertEquals(7, next(m).getIntExtra("type", 0));
		assertEquals(1, rows(lv, "被曝光").size());
		assertEquals(3, stored(a).hide);
	}

	@Test
	public void j37_myBombsListTheTreasuresEachHit() throws Exception {
		String me = signIn(37, "Me");
		Play.user(ph(37, 1), "Carol");
		// Carol hides E and F 0.001° apart and G a degree north; my own treasure is at 47.0.
		post(ph(37, 1), "E", 45.0, 96.0, true);
		post(ph(37, 1), "F", 45.001, 96.0, true);
		post(ph(37, 1), "G", 46.0, 96.0, true);
		post(me, "my own", 47.0, 96.0, true);
		// "first" is 0.0005° from both E and F and hits two treasures. "second" is 0.001° from G
		// and hits one. "miss" is near only my own treasure, and "no game here" has no tag. That
		// leaves two hit rows, with the newer one-hit row above the two-hit row.
		post(me, TREASURE + " first", 45.0005, 96.0, false);
		post(me, TREASURE + " second", 46.0, 96.001, false);
		post(me, TREASURE + " miss", 47.0, 96.0005, false);
		post(me, "no game here", 45.0, 96.0, false);

		Intent start = Play.sheet("我的炸弹");
		assertEquals(ActMeMybomb.class.getName(), start.getComponent().getClassName());
		ActMeMybomb b = open(ActMeMybomb.class, start);
		ListView lv = (ListView) b.findViewById(R.id.lv_bomb);
		assertTrue(Backend.waitUntil(() -> rows(lv, "命中").size() == 2));
		assertTrue(at(lv, "命中1个宝藏") < at(lv, "命中2个宝藏"));
	}

	@Test
	public void j38_friendsTreasureStatisticsBySection() throws Exception {
		String me = signIn(38, "Me");
		String[][] friends = { { ph(38, 1), "Bob" }, { ph(38, 2), "Ann" }, { ph(38, 3), "张三" } };
		for (String[] f : friends) {
			Play.user(f[0], f[1]);
			// Setting my phone as their invited code makes these three my invitees; Al never sets
			// it.
			Play.as(f[0], "/account/updateInvitedCode/", "invitedCode=" + me);
		}
		Play.user(ph(38, 4), "Al");
		post(ph(38, 1), "b1", 48.0, 97.0, true);
		post(ph(38, 1), "b2", 48.1, 97.0, true);
		post(ph(38, 2), "a1", 48.2, 97.0, true);
		post(ph(38, 4), "not invited", 48.3, 97.0, true);

		Intent start = Play.sheet("好友藏宝统计");
		assertEquals(ActGameStatistics.class.getName(), start.getComponent().getClassName());
		ActGameStatistics s = open(ActGameStatistics.class, start);
		ListView lv = (ListView) s.findViewById(R.id.lv_statistics);
		// The rows are sectioned by initial, with "#" for the non-Latin name. The columns are
		// section, name, hidden count, and an amount that is ten times the count here.
		assertTrue(Backend.waitUntil(() -> lv.getChildCount() == 3));
		assertEquals("[#][张三][0][0.0]", text(lv.getChildAt(0)));
		assertEquals("[A][Ann][1][10.0]", text(lv.getChildAt(1)));
		assertEquals("[B][Bob][2][20.0]", text(lv.getChildAt(2)));
	}

	@Test
	public void j39_historyOfWonPhotos() throws Exception {
		String me = signIn(39, "Me");
		int meId = Play.user(me, "Me");
		Play.user(ph(39, 1), "Carol");
		post(ph(39, 1), "T", 49.0, 98.0, true);
		post(me, "shown S", 49.5, 98.0, true);
		int s = Play.last(meId);
		// S is shown, then its showTime is moved back by the Store's showSeconds, so its showing
		// period is over.
		Play.as(me, "/my/showHide/", "id=" + s);
		synchronized (Play.store()) {
			stored(s).showTime -= Play.store().showSeconds;
		}
		// My tagged post 0.0004° from Carol's T wins it, giving the "[获得奖金10元]" row.
		post(me, TREASURE + " win", 49.0004, 98.0, false);

		Intent start = Play.sheet("历史获奖照片");
		assertEquals(ActDetailWithFragment.class.getName(), start.getComponent().getClassName());
		assertEquals(12, start.getIntExtra("type", 0));
		ActDetailWithFragment h = open(ActDetailWithFragment.class, start);
		assertEquals("历史获奖照片", ((TextView) h.findViewById(R.id.tv_title)).getText().toString());
		ListView lv = (ListView) h.findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> row(lv, " win") != null && row(lv, "shown S") != null));
		assertTrue(text(row(lv, " win")).contains("[获得奖金10元]"));
		assertTrue(text(row(lv, "shown S")).contains("[已炫宝，奖金10元]"));
		// The win is newer than S and comes first; Carol's T is not listed as a row of its own.
		assertTrue(at(lv, " win") < at(lv, "shown S"));
		assertNull(row(lv, ": T]"));
	}

	@Test
	public void gameDetailTabsKeepTheirPlaceAndTheTreasureGamesMineIsAMenu() throws Exception {
		signIn(40, "Me");
		// The latest-list request count is read before the screen opens, so the wait can see its
		// first load.
		int before = Backend.requests("index/getlatestforlistview");
		ActGameDetail d = Play.game(1, "捉迷藏，看世界");
		ListView lv = (ListView) d.findViewById(R.id.f_lv_home);
		assertTrue(Backend.waitUntil(() -> lv.findViewById(R.id.gameNewButton) != null && Backend.requests("index/getlatestforlistview") > before));
		int requests = Backend.requests("index/getlatestforlistview");
		// Clicking the already selected New tab must send no further request.
		lv.findViewById(R.id.gameNewButton).performClick();
		Backend.settle();
		assertEquals(requests, Backend.requests("index/getlatestforlistview"));

		// Done twice: Mine on the treasure game opens a menu instead of a tab, and Cancel leaves
		// New selected. Nothing is started.
		for (int i = 0; i < 2; i++) {
			lv.findViewById(R.id.gameMineButton).performClick();
			Backend.waitUntil(() -> Play.button(d, "我的炸弹") != null);
			assertNotNull(Play.button(d, "我的炸弹"));
			Play.button(d, "取消").performClick();
			Backend.waitUntil(() -> Play.button(d, "我的炸弹") == null);
			assertTrue(lv.findViewById(R.id.gameNewButton).isSelected());
		}
		assertNull(next(d));
	}

	@Test
	public void mistakesAndEmptyGames() throws Exception {
		String me = signIn(41, "Me");
		int meId = Play.user(me, "Me");
		// A new player has no treasures, so both the Hidden and the Exposed tabs show their empty
		// texts.
		ActGameMine m = open(ActGameMine.class, new Intent());
		TextView empty = (TextView) m.findViewById(R.id.tv_nomessage);
		assertTrue(Backend.waitUntil(() -> empty.isShown() && "你还没有藏宝".equals(empty.getText().toString())));
		m.findViewById(R.id.rb_exposed).performClick();
		assertTrue(Backend.waitUntil(() -> empty.isShown() && "你的藏宝还没有被曝光".equals(empty.getText().toString())));
		ActMeMybomb b = open(ActMeMybomb.class, new Intent());
		assertTrue(Backend.waitUntil(() -> Play.text(b.findViewById(R.id.tip_bomb)).contains("你还没有炸弹")));
		// With no invitees, the statistics list is empty once its request has been answered.
		int asked = Backend.requests("system/myinvitationhide");
		ActGameStatistics s = open(ActGameStatistics.class, new Intent());
		Backend.settle("system/myinvitationhide", asked);
		assertEquals(0, ((ListView) s.findViewById(R.id.lv_statistics)).getCount());

		post(me, "X", 50.0, 99.0, true);
		int x = Play.last(meId);
		// Mine is opened again after X is hidden, so the new screen lists X.
		m = open(ActGameMine.class, new Intent());
		ListView lv = (ListView) m.findViewById(R.id.lv_mydata);
		assertTrue(Backend.waitUntil(() -> row(lv, "50.0000") != null));
		Play.user(ph(41, 1), "Bob");
		// Bob exposes X after the list has loaded, so the row still offers Show.
		post(ph(41, 1), TREASURE + " boom", 50.0, 99.0005, false);
		// Clearing toasts keeps an older toast from passing the null check below.
		ShadowToast.reset();
		int shows = Backend.requests("my/showhide");
		row(lv, "50.0000").findViewById(R.id.btn_show).performClick();
		Backend.settle("my/showhide", shows);
		assertNull(row(lv, "50.0000"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// After the show request X leaves the list without a toast, and its stored hide is 3, as
		// for the exposed A in j36.
		assertEquals(3, stored(x).hide);

		// The invite screen asks for READ_CONTACTS, and a denial finishes it.
		ActGameInvite inv = open(ActGameInvite.class, new Intent().putExtra("invitationMessage", "hi"));
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(inv).getLastRequestedPermission().requestedPermissions[0]);
		inv.onRequestPermissionsResult(0, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(inv.isFinishing());
	}
}
