/*
 * Helpers for the game tests. Other players act through the server's HTTP API, each phone keeping
 * one session cookie, and the server's Store is read directly. Screens are read by flattening
 * visible TextViews into bracketed strings, so tests find rows by substring and compare row
 * indexes. game and sheet open the treasure game's detail screen and pick entries from its Mine
 * menu.
 */
package com.welmelin.welmelin.jobs.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.game.ActGameDetail;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Other players of the games on the stand-in server, through its API (phones 1380012xxxx), and reading the game screens. */
class Play {
	/**
	 * The treasure game's tag; tests prefix a plain post with it to make the post a move in that
	 * game.
	 */
	static final String TREASURE = "#捉迷藏，看世界#";
	/**
	 * Cookies keyed by phone live for the whole JVM, so each phone logs in once across tests.
	 */
	private static final Map<String, String> cookies = new HashMap<>();

	static Store store() {
		return AppTestRunner.server.store;
	}

	/** Signs the account up if new, names it and returns its id. */
	static int user(String phone, String name) throws IOException {
		return Backend.user(phone, name);
	}

	/** Posts (or, hide, hides as a treasure) the game's picture with that caption at lat/lng. */
	static void post(String phone, String content, double lat, double lng, boolean hide) throws IOException {
		// The hide flag selects the endpoint, degreelist carries "lat,lng", and the caption is
		// URL-encoded because '#' would otherwise start a URL fragment.
		as(phone, hide ? "/post/addHide/" : "/post/addPost/", "piclist=game1.png&degreelist=" + lat + "," + lng
				+ "&content=" + URLEncoder.encode(content, "UTF-8"));
	}

	/** The id of the newest post of the user. */
	static int last(int uid) {
		// Returns the last matching id in the posts map's iteration order, or 0 when the user has
		// no posts.
		synchronized (store()) {
			int id = 0;
			for (Store.Post p : store().posts.values())
				if (p.uid == uid)
					id = p.id;
			return id;
		}
	}

	static String as(String phone, String path, String query) throws IOException {
		// The first call for a phone logs in with "pw" plus phone, the same password signIn uses.
		if (!cookies.containsKey(phone))
			cookies.put(phone, Backend.session(phone, "pw" + phone));
		return Backend.call(cookies.get(phone), path, query);
	}

	/** A count (userCount, postCount or goodCount) of the game in the stand-in's game list, as that user gets it. */
	static int count(String phone, String game, String key) throws IOException {
		String json = as(phone, "/game/getGameList/", "");
		// The search starts at the game's entry, so it finds the first such key after the game
		// name; -1 means no key follows. If the name is absent, indexOf gives -1 and substring
		// throws.
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json.substring(json.indexOf("\"gameName\":\"" + game + "\"")));
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** Phone n of test t, in issue 12's range. */
	static String ph(int t, int n) {
		// t and n are each padded to two digits after the fixed prefix, so ph(33, 1) ends in
		// "3301".
		return String.format("1380012%02d%02d", t, n);
	}

	/** The visible texts under v, each in brackets. */
	static String text(View v) {
		// Views that are not VISIBLE, and everything under them, add nothing.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The shown rows of the list whose texts hold s. */
	static List<View> rows(ListView lv, String s) {
		List<View> r = new ArrayList<>();
		// Only attached children are searched, so rows scrolled off screen are never found.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (text(lv.getChildAt(i)).contains(s))
				r.add(lv.getChildAt(i));
		return r;
	}

	static View row(ListView lv, String s) {
		List<View> r = rows(lv, s);
		return r.isEmpty() ? null : r.get(0);
	}

	/** The index among the shown rows of the first row holding s, or -1. */
	static int at(ListView lv, String s) {
		// row returns null when nothing matches, and indexOfChild(null) gives -1.
		return lv.indexOfChild(row(lv, s));
	}

	static Intent next(Activity a) {
		// Pops the next started Intent, so each call sees a newer start; gives null when none is
		// left.
		return shadowOf(a).getNextStartedActivity();
	}

	static ActGameDetail game(int id, String name) {
		return Robolectric.buildActivity(ActGameDetail.class, new Intent().putExtra("GameID", id).putExtra("GameName", name)).setup().get();
	}

	/** The treasure game's Mine tab, then the entry of its sheet with that title; returns the screen it opens. */
	static Intent sheet(String title) {
		// The tab buttons and the menu appear asynchronously, so each step waits. Idling the main
		// looper lets the click's work run before the started Intent is read.
		ActGameDetail d = game(1, "捉迷藏，看世界");
		ListView lv = (ListView) d.findViewById(R.id.f_lv_home);
		Backend.waitUntil(() -> lv.findViewById(R.id.gameMineButton) != null);
		lv.findViewById(R.id.gameMineButton).performClick();
		Backend.waitUntil(() -> button(d, title) != null);
		button(d, title).performClick();
		shadowOf(getMainLooper()).idle();
		return next(d);
	}

	static Button button(Activity a, String title) {
		List<View> found = new ArrayList<>();
		// The cast is there because findViewsWithText takes an ArrayList. It matches views whose
		// text contains the title, and the first Button among them is returned.
		a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, title, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button)
				return (Button) v;
		return null;
	}
}
