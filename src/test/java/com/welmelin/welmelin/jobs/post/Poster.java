package com.welmelin.welmelin.jobs.post;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;

/** Another person on the stand-in server, with their own session: posts, likes and comments as the app would send them. */
class Poster {
	final String phone, id;
	private final String cookie;

	Poster(String phone) throws IOException {
		this.phone = phone;
		Backend.signUp("+86", phone, "pw" + phone);
		HttpURLConnection c = open("/account/login/", "countryCode=%2B86&phone=" + phone + "&password=pw" + phone);
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		id = field(read(c), "userId");
	}

	/** Posts one wide picture (cards stay short) with the text; returns the post id. */
	String post(String content) throws IOException {
		return post("/post/addpost/", content, 1, "");
	}

	/** Posts (or hides) pics pictures with the text and extra parameters ("&k=v..."); returns the new post's id. */
	String post(String path, String content, int pics, String extra) throws IOException {
		Store st = AppTestRunner.server.store;
		StringBuilder keys = new StringBuilder(), sizes = new StringBuilder();
		synchronized (st) {
			for (int i = 0; i < pics; i++) {
				String key = "j10-" + System.nanoTime() + ".png";
				st.files.put(key, st.files.get("game1.png"));
				keys.append(i == 0 ? "" : ",").append(key);
				sizes.append(i == 0 ? "" : ",").append("800,100");
			}
		}
		call(path, "piclist=" + keys + "&imageSizeList=" + sizes + "&category=&tag=&content=" + enc(content) + extra);
		synchronized (st) {
			int last = 0;
			for (Store.Post p : st.posts.values())
				if (String.valueOf(p.uid).equals(id))
					last = Math.max(last, p.id);
			return String.valueOf(last);
		}
	}

	String call(String path, String query) throws IOException {
		return read(open(path, query));
	}

	private HttpURLConnection open(String path, String query) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("welmelin.server") + "/androidv0.2.php" + path).openConnection();
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream o = c.getOutputStream()) {
			o.write(query.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		if (!m.find())
			throw new IllegalStateException(name + " not in " + json);
		return m.group(1);
	}
}
