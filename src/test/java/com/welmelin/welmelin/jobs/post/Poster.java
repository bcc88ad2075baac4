/*
 * Second-user helper for the post tests. The constructor signs up with a password derived from the
 * phone, keeps the session cookie and stores the numeric user id as a string. post copies the
 * bytes of game1.png in the server store under new keys, one per picture, and sends the form to
 * the given endpoint. It then reads the new post's id back from the store, because the reply is
 * not parsed.
 */
package com.welmelin.welmelin.jobs.post;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** Another person on the stand-in server, with their own session: posts, likes and comments as the app would send them. */
class Poster {
	final String phone, id;
	private final String cookie;

	Poster(String phone) throws IOException {
		this.phone = phone;
		Backend.signUp("+86", phone, "pw" + phone);
		cookie = Backend.session(phone, "pw" + phone);
		// The id is kept as a string because the tests compare it with ids taken from the app and
		// from intents.
		id = String.valueOf(Backend.userId(phone));
	}

	/** Posts one wide picture (cards stay short) with the text; returns the post id. */
	String post(String content) throws IOException {
		return post("/post/addpost/", content, 1, "");
	}

	/** Posts (or hides) pics pictures with the text and extra parameters ("&k=v..."); returns the new post's id. */
	String post(String path, String content, int pics, String extra) throws IOException {
		Store st = AppTestRunner.server.store;
		StringBuilder keys = new StringBuilder(), sizes = new StringBuilder();
		// The files map is written under the store's lock, the same one CardTest.store takes.
		synchronized (st) {
			for (int i = 0; i < pics; i++) {
				String key = "j10-" + System.nanoTime() + ".png";
				// Every picture shares the bytes of game1.png; only the key differs.
				st.files.put(key, st.files.get("game1.png"));
				keys.append(i == 0 ? "" : ",").append(key);
				// Each picture is declared as 800 by 100, matching the piclist entries one for
				// one.
				sizes.append(i == 0 ? "" : ",").append("800,100");
			}
		}
		// extra is appended as given, so it must start with & to form a separate parameter.
		call(path, "piclist=" + keys + "&imageSizeList=" + sizes + "&category=&tag=&content=" + enc(content) + extra);
		synchronized (st) {
			// Takes this user's highest post id as the new one; with no posts at all, it returns
			// 0.
			int last = 0;
			for (Store.Post p : st.posts.values())
				if (String.valueOf(p.uid).equals(id))
					last = Math.max(last, p.id);
			return String.valueOf(last);
		}
	}

	String call(String path, String query) throws IOException {
		return Backend.call(cookie, path, query);
	}

	static String enc(String s) {
		// Form-encodes the text in UTF-8; tests also use it to build comment queries.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
