/*
 * Helpers that create and read data directly in the server's Store, always under its lock, for the
 * profile and explore tests. Tests make accounts with user, posts with post and other users'
 * actions with as, then poll follows or read list rows with row.
 */
package com.welmelin.welmelin.jobs.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;

import java.io.IOException;

import stubserver.Store;

/** Other people's doings on the stand-in server, for the profile and explore jobs (phones 1380013xxxx). */
class Fix {
	/**
	 * Post ids count up from here across every test in the run, skipping ids the store already
	 * holds.
	 */
	static int ids = 13_000_000;

	static Store store() {
		return AppTestRunner.server.store;
	}

	/** Signs the account up if new and returns its id. */
	static int user(String phone, String name) throws IOException {
		return Backend.user(phone, name);
	}

	/** A post of one picture by the user, at lat/lng if given. */
	static int post(int uid, String content, Double lat, Double lng) {
		synchronized (store()) {
			Store.Post p = new Store.Post();
			while (store().posts.containsKey(++ids))
				;
			p.id = p.inc = ids;
			p.uid = uid;
			p.content = content;
			p.lat = lat;
			p.lng = lng;
			// All three time fields are epoch seconds.
			p.time = p.sec = p.mtime = System.currentTimeMillis() / 1000;
			Store.Pic pic = new Store.Pic();
			// Every post gets one 64 by 64 picture.
			pic.key = "game1.png";
			pic.w = pic.h = 64;
			p.pics.add(pic);
			store().posts.put(p.id, p);
			return p.id;
		}
	}

	static boolean follows(int a, int b) {
		synchronized (store()) {
			for (Store.Edge e : store().follows)
				if (e.a == a && e.b == b)
					return true;
			return false;
		}
	}

	/** The shown row of a list whose R.id.tv_name reads name, or null. */
	static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tv_name);
			if (t != null && name.equals(t.getText().toString()))
				return lv.getChildAt(i);
		}
		return null;
	}

	/** Calls the stand-in's API as that (signed up) user. */
	static String as(String phone, String path, String query) throws IOException {
		// Uses the password convention "pw" plus phone, the same one the tests sign in with.
		return Backend.call(Backend.session(phone, "pw" + phone), path, query);
	}
}
