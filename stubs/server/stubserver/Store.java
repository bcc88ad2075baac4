// Stands in for the app backend's database (and the SMS gateway's outbox): everything the stand-in server keeps, in memory.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class Store {

	public static class User {
		public int id, inviter;
		public String cc, phone, pw, name, logo = "", sign = "", addr = "", client = "";
		public long time;
		public final Map<String, String> device = new HashMap<>();
	}

	public static class Pic {
		public String key;
		public int w, h;
	}

	public static class Post {
		public int id, uid, inc, hide, bonus, explode, award;
		public String content = "", category = "", tagText = "";
		public Double lat, lng;
		public long time, sec, mtime, deleted, showTime;
		public final List<Pic> pics = new ArrayList<>();
		public final List<Tag> tags = new ArrayList<>();
	}

	public static class Comment {
		public int id, post, from, to;
		public String content;
		public long time;
	}

	/** A timed relation: a likes/favourites/reports post b, or a follows user b. */
	public static class Edge {
		public final int a, b, inc;
		public final long sec;

		Edge(int a, int b, long sec, int inc) {
			this.a = a;
			this.b = b;
			this.sec = sec;
			this.inc = inc;
		}
	}

	public static class Msg {
		public int id, type, from, to, post, inc;
		public String content = "";
		public long sec;
		public boolean read;
	}

	public static class Place {
		public int id, uid;
		public String name;
		public double lat, lng, radius;
	}

	public static class Tag {
		public int id;
		public String name, banner = "";
		public boolean game;
	}

	/** A bomb post hitting a treasure, or (bomb 0) a treasure whose showing ended unexposed. */
	public static class Hit {
		public int treasure, bomb, uid, award;
		public long sec;
	}

	public static class Question {
		public String type, title, answer;
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Post> posts = new LinkedHashMap<>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<>();
	public final List<Edge> likes = new ArrayList<>(), favs = new ArrayList<>(), reports = new ArrayList<>(), follows = new ArrayList<>();
	public final List<Msg> msgs = new ArrayList<>();
	public final Map<Integer, Place> places = new LinkedHashMap<>();
	public final List<Tag> tags = new ArrayList<>();
	public final List<Hit> hits = new ArrayList<>();
	public final List<Question> faq = new ArrayList<>();
	/** "countryCode phone" to {code, expiry second}. */
	public final Map<String, String[]> codes = new HashMap<>();
	public final Map<String, Integer> sessions = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	public final List<String> feedback = new ArrayList<>(), errors = new ArrayList<>(), log = new ArrayList<>();
	public String latestVersion = "1.0", versionDescription = "", versionUrl = "", welcomeKey = "", systemCode = "93468";
	public int treasureBonus = 10, bombRadius = 200, showSeconds = 3 * 86400;
	final String ak, sk;
	final SecureRandom random = new SecureRandom();
	int seq;

	Store() {
		ak = token(20);
		sk = token(40);
		Tag t = tag("捉迷藏，看世界");
		t.game = true;
		t.banner = png("game1.png", new Color(0x3EBF6F));
		t = tag("街拍");
		t.game = true;
		t.banner = png("game2.png", new Color(0x345D99));
		file("faq1.html", "<html><body><p>拍一张照片，选择标签后点发送即可发布。</p></body></html>");
		file("faq2.html", "<html><body><p>藏宝后，附近的玩家可以用带游戏标签的照片炸出宝藏。</p></body></html>");
		question("使用", "如何发布照片？", "faq1.html");
		question("游戏", "如何藏宝和炸宝？", "faq2.html");
	}

	private String png(String key, Color c) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(key, out.toByteArray());
		return key;
	}

	private void file(String key, String text) {
		files.put(key, text.getBytes(StandardCharsets.UTF_8));
	}

	private void question(String type, String title, String answerKey) {
		Question q = new Question();
		q.type = type;
		q.title = title;
		q.answer = answerKey;
		faq.add(q);
	}

	String token(int n) {
		String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(abc.charAt(random.nextInt(abc.length())));
		return b.toString();
	}

	/** An upload token as the SDK's UpToken.parse reads it: AK:sign:urlsafe_b64({scope,deadline}). */
	String uploadToken() {
		// Only scope and deadline go into the policy, unlike a real Qiniu policy, which can also
		// carry settings such as returnBody or a callback. Here the upload handlers always answer
		// with just hash and key.
		String policy = b64(("{\"scope\":\"welmelin\",\"deadline\":" + (now() + 3600) + "}").getBytes(StandardCharsets.UTF_8));
		return ak + ":" + b64(hmac(policy)) + ":" + policy;
	}

	boolean tokenOk(String token) {
		String[] t = token == null ? new String[0] : token.split(":");
		if (t.length != 3 || !t[0].equals(ak) || !t[1].equals(b64(hmac(t[2]))))
			return false;
		Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
		return m.find() && Long.parseLong(m.group(1)) >= now();
	}

	private byte[] hmac(String s) {
		try {
			Mac m = Mac.getInstance("HmacSHA1");
			m.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return m.doFinal(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	int next() {
		return ++seq;
	}

	/** The SMS code last sent to this number (countryCode digits, phone), or null. */
	public synchronized String code(String cc, String phone) {
		String[] c = codes.get(cc + " " + phone);
		return c == null ? null : c[0];
	}

	public User user(int id) {
		return users.get(id);
	}

	User byPhone(String cc, String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone) && (cc.isEmpty() || u.cc.equals(cc)))
				return u;
		return null;
	}

	Tag findTag(String name) {
		for (Tag t : tags)
			if (t.name.equals(name))
				return t;
		return null;
	}

	Tag tag(String name) {
		if (findTag(name) != null)
			return findTag(name);
		Tag t = new Tag();
		t.id = tags.size() + 1;
		t.name = name;
		tags.add(t);
		return t;
	}

	Tag tag(int id) {
		return id > 0 && id <= tags.size() ? tags.get(id - 1) : null;
	}

	private static final Pattern HASHTAG = Pattern.compile("[#＃]([^#＃]+)[#＃]");

	void setContent(Post p, String content) {
		p.content = content;
		p.tags.clear();
		Matcher m = HASHTAG.matcher(content);
		while (m.find()) {
			String name = m.group(1).trim();
			if (!name.isEmpty() && !p.tags.contains(tag(name)))
				p.tags.add(tag(name));
		}
	}

	boolean follows(int a, int b) {
		for (Edge e : follows)
			if (e.a == a && e.b == b)
				return true;
		return false;
	}

	/** From viewer v to user u: 0 none, 1 v follows u, 2 both, 3 u follows v. */
	int rel(int v, int u) {
		boolean f1 = follows(v, u), f2 = follows(u, v);
		return f1 && f2 ? 2 : f1 ? 1 : f2 ? 3 : 0;
	}

	static Edge find(List<Edge> l, int a, int b) {
		for (Edge e : l)
			if (e.a == a && e.b == b)
				return e;
		return null;
	}

	boolean link(List<Edge> l, int a, int b) {
		if (find(l, a, b) != null)
			return false;
		l.add(new Edge(a, b, now(), next()));
		return true;
	}

	/** Newest first. */
	static List<Edge> of(List<Edge> l, boolean byA, int id) {
		List<Edge> r = new ArrayList<>();
		for (Edge e : l)
			if ((byA ? e.a : e.b) == id)
				r.add(e);
		Collections.reverse(r);
		return r;
	}

	void message(int type, int from, int to, int post, String content) {
		if (from == to || to == 0)
			return;
		Msg m = new Msg();
		m.id = next();
		m.inc = m.id;
		m.sec = now();
		m.type = type;
		m.from = from;
		m.to = to;
		m.post = post;
		m.content = content;
		msgs.add(m);
	}

	void touch(Post p) {
		p.mtime = now();
	}

	boolean visible(Post p, int viewer) {
		return p != null && p.deleted == 0 && (p.hide != 1 || p.uid == viewer);
	}

	Post post(int id) {
		return posts.get(id);
	}

	int goods(Post p) {
		int n = 0;
		for (Edge e : likes)
			if (e.b == p.id)
				n++;
		return n;
	}

	/** A showing treasure that outlives its showing time unexposed is shown, and its owner wins the bonus. */
	void settle() {
		long now = now();
		for (Post p : posts.values())
			if (p.deleted == 0 && p.hide == 2 && p.showTime + showSeconds <= now) {
				p.hide = 5;
				p.award += p.bonus;
				touch(p);
				Hit h = new Hit();
				h.treasure = p.id;
				h.uid = p.uid;
				h.award = p.bonus;
				h.sec = now;
				hits.add(h);
			}
	}

	/** A located post tagged with the treasure game (tag 1) bombs the other players' treasures around it. */
	void bomb(Post b) {
		if (b.lat == null || !b.tags.contains(tag(1)))
			return;
		for (Post t : posts.values()) {
			if (t.deleted != 0 || t.uid == b.uid || t.lat == null || t.hide == 0 || t.hide == 5
					|| Api.distance(b.lat, b.lng, t.lat, t.lng) > bombRadius)
				continue;
			Hit h = new Hit();
			h.treasure = t.id;
			h.bomb = b.id;
			h.uid = b.uid;
			h.sec = now();
			t.explode++;
			if (t.hide != 3) {
				h.award = t.bonus;
				b.award += t.bonus;
				message(t.hide == 1 ? 5 : 4, b.uid, t.uid, t.id, "");
				t.hide = 3;
			}
			hits.add(h);
			touch(t);
		}
	}
}
