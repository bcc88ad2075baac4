package com.welmelin.welmelin.jobs.home;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Another person on the stand-in: logs in over HTTP and adds posts through the add-post endpoint ServicePublish uses. */
class Poster {
	private final String sid;
	final int uid;

	Poster(String phone, String password) throws IOException {
		Backend.signUp("+86", phone, password);
		HttpURLConnection c = open("/account/login/", null, "countryCode=%2B86&phone=" + phone + "&password=" + password);
		String cookie = c.getHeaderField("Set-Cookie");
		sid = cookie.substring(0, cookie.indexOf(';'));
		uid = Integer.parseInt(field(read(c), "userId"));
	}

	/** A located photo (a 32x32 PNG of the colour, stored as the upload host would) posted with the caption; returns the post id. */
	String post(double lat, double lng, String content, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, new Color(rgb).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String key = "home" + System.nanoTime() + ".png";
		synchronized (AppTestRunner.server.store) {
			AppTestRunner.server.store.files.put(key, png.toByteArray());
		}
		String q = "content=" + URLEncoder.encode(content, "UTF-8") + "&category=&tag=&piclist=" + key + "&degreelist=" + lat + "," + lng + "&imageSizeList=32,32";
		return field(read(open("/post/addpost/", sid, q)), "id");
	}

	String call(String path, String query) throws IOException {
		return read(open(path, sid, query));
	}

	private static HttpURLConnection open(String path, String sid, String query) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("welmelin.server") + "/androidv0.2.php" + path).openConnection();
		if (sid != null)
			c.setRequestProperty("Cookie", sid);
		c.setDoOutput(true);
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

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		if (!m.find())
			throw new IllegalStateException(json);
		return m.group(1);
	}
}
