/*
 * Shared helpers for the account, background and settings jobs. They open activities through
 * Robolectric, read and change the test server's Store, and read and write the app's saved
 * preferences. They also wait on the app's real-time timers and requests through
 * Backend.waitUntil. Every access to the Store takes the Store's own monitor, because the server
 * can work on it at the same time. signedIn and stored reach a logged-in state in two ways: a live
 * login, or preferences written as if a past login had happened.
 */
package com.welmelin.welmelin.jobs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account jobs (phones 1380008xxxx). */
class Acc {
	/**
	 * Counter behind post ids; ++posts means the first post made here gets id 8000001, and the
	 * count is shared across tests in the JVM, so ids never repeat within a run.
	 */
	static int posts = 8_000_000;

	static MUSoftApplication app() {
		return (MUSoftApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and first requests
	 * are ready on return.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) {
		try {
			// The class comes from the intent's component, so the intent must be explicit; an
			// implicit one has a null component and fails before the lookup.
			return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static String screen(Intent i) {
		// Gives the name relative to the package, such as ".account.ActIntroduction", and null
		// when no activity was started.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	/** Signs in through the login screen, then lets MainActivity's auto-login fill the app's user. */
	static MainActivity signedIn(String phone, String pw) throws IOException {
		// The login happens before MainActivity opens, so its auto-login has saved credentials to
		// use.
		Backend.signIn(phone, pw);
		MainActivity m = open(MainActivity.class, new Intent());
		// The connectivity broadcast is what starts the auto-login; the method waits until the app
		// reports this phone as its user, or throws.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		if (!Backend.waitUntil(() -> phone.equals(app().getUserPhone())))
			throw new IllegalStateException("no auto-login");
		// Screens started during sign-in are dropped, so a test's first getNextStartedActivity
		// sees only what it triggered itself.
		shadowOf(app()).clearNextStartedActivities();
		return m;
	}

	/** A post of the user's with that many pictures, and an award won by it. */
	static int post(int uid, int pics, int award) {
		synchronized (store()) {
			Store.Post p = new Store.Post();
			// Id and inc share the counter value, and all three time fields use the same epoch
			// seconds.
			p.id = p.inc = ++posts;
			p.uid = uid;
			p.content = "j8 post " + p.id;
			p.time = p.sec = p.mtime = System.currentTimeMillis() / 1000;
			// Each picture is 64 by 64 with the same key; a pics value of 0 makes a post with no
			// pictures.
			for (int i = 0; i < pics; i++) {
				Store.Pic pic = new Store.Pic();
				pic.key = "game1.png";
				pic.w = pic.h = 64;
				p.pics.add(pic);
			}
			store().posts.put(p.id, p);
			// With an award of 0 or less no Hit is added; otherwise one Hit ties the user to this
			// post with that award.
			if (award > 0) {
				Store.Hit h = new Store.Hit();
				h.uid = uid;
				h.treasure = p.id;
				h.award = award;
				store().hits.add(h);
			}
			return p.id;
		}
	}


	/** The text of every TextView in the screen, in order. */
	static String shown(View v) {
		// A TextView gives its text and a line break; a group gives its children's texts in child
		// order; any other view gives an empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(shown(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static Store store() {
		return AppTestRunner.server.store;
	}

	static Store.User user(String phone) {
		synchronized (store()) {
			// This is a linear scan that returns the first user with that phone, or null when none
			// matches.
			for (Store.User u : store().users.values())
				if (u.phone.equals(phone))
					return u;
		}
		return null;
	}

	static String pref(String key) {
		return ActionCommon.readPreference(RuntimeEnvironment.getApplication(), key, "");
	}

	/** Signs the account up on the stand-in (if new) and stores its login as the app keeps it, as after a past login. */
	static Store.User stored(String phone, String pw) throws IOException {
		// The preferences below are written whatever signUp does with a phone that is already
		// registered.
		Backend.signUp("+86", phone, pw);
		ActionCommon.writePreference(RuntimeEnvironment.getApplication(), "USERPHONE", phone);
		ActionCommon.writePreference(RuntimeEnvironment.getApplication(), "USERPWD", pw);
		ActionCommon.writePreference(RuntimeEnvironment.getApplication(), "COUNTRYCODE", "+86");
		return user(phone);
	}

	/** The next screen the activity starts, waiting (real time, for the app's timers and requests) up to the given seconds. */
	static Intent next(Activity from, int seconds) {
		// A one-slot array lets the lambda store the intent it found.
		Intent[] got = new Intent[1];
		Backend.waitUntil(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		// There is always one wait, then one more for every 10 below the given seconds: 8 or 10
		// give one wait, and 25 gives three (the first, then i=10 and i=20).
		for (int i = 10; got[0] == null && i < seconds; i += 10)
			Backend.waitUntil(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toastIs(String text) {
		// Waits because the toast may come only after a request returns.
		return Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a button of the latest dialog. */
	static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling the main looper runs the work the click posted before the caller checks its
		// effects.
		shadowOf(getMainLooper()).idle();
	}

	static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
