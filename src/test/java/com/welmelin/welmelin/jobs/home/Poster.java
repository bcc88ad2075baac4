/*
 * Drives a second account for tests. The constructor signs up, keeps the session id and looks up
 * the numeric user id, and every later call reuses that session. post builds a solid-colour PNG
 * and puts its bytes straight into the server's file store under a fresh key. It then calls the
 * add-post endpoint naming that key, so no image is uploaded over HTTP.
 */
package com.welmelin.welmelin.jobs.home;

import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Another person on the stand-in: logs in over HTTP and adds posts through the add-post endpoint ServicePublish uses. */
class Poster {
	private final String sid;
	final int uid;

	Poster(String phone, String password) throws IOException {
		Backend.signUp("+86", phone, password);
		// The session id is kept for the life of the object; post and call both send it.
		sid = Backend.session(phone, password);
		uid = Backend.userId(phone);
	}

	/** A located photo (a 32x32 PNG of the colour, stored as the upload host would) posted with the caption; returns the post id. */
	String post(double lat, double lng, String content, int rgb) throws IOException {
		// TYPE_INT_RGB has no alpha, and Color(rgb) uses only the low 24 bits, so 0xFF0000 fills
		// all 1024 pixels red.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, new Color(rgb).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// System.nanoTime gives each post its own key, so a later picture does not replace an
		// earlier one's bytes.
		String key = "home" + System.nanoTime() + ".png";
		// Locks the same store monitor that the other test helpers hold when they read or write
		// it.
		synchronized (AppTestRunner.server.store) {
			AppTestRunner.server.store.files.put(key, png.toByteArray());
		}
		// The key in piclist must match the key just stored, and the declared size 32,32 matches
		// the image; lat and lng go in as their Double.toString forms.
		String q = "content=" + URLEncoder.encode(content, "UTF-8") + "&category=&tag=&piclist=" + key + "&degreelist=" + lat + "," + lng + "&imageSizeList=32,32";
		return field(Backend.call(sid, "/post/addpost/", q), "id");
	}

	String call(String path, String query) throws IOException {
		return Backend.call(sid, path, query);
	}

	private static String field(String json, String name) {
		// Reads one field from the JSON reply without a parser: for {"id":"42",...} or {"id":42}
		// the group is 42; if the field is missing, it throws with the whole reply as the message.
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		if (!m.find())
			throw new IllegalStateException(json);
		return m.group(1);
	}
}
