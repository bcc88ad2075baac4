// Stands in for the app backend's PHP controllers (account, system, common, my, post, index, search, message, game):
// one branch per endpoint the app calls, each computing its reply from the Store.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Comment;
import stubserver.Store.Edge;
import stubserver.Store.Hit;
import stubserver.Store.Msg;
import stubserver.Store.Pic;
import stubserver.Store.Place;
import stubserver.Store.Post;
import stubserver.Store.Tag;
import stubserver.Store.User;

class Api {

	static class Req {
		Map<String, String> p;
		int uid;
		String sid, newSid, base;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		long l(String k) {
			try {
				return (long) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k) {
			return (int) l(k);
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static class Ok {
		final String state, msg;
		final Object data;

		Ok(String state, String msg, Object data) {
			this.state = state;
			this.msg = msg;
			this.data = data;
		}
	}

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final String state;

		Fail(String state, String msg) {
			super(msg);
			this.state = state;
		}
	}

	private static final Set<String> PUBLIC = Set.of("account/getmessauthcode", "account/register", "account/login",
			"account/forgotpassword", "system/checkversion", "system/getsystemsetting", "system/errorinfo", "system/commitcrash");
	private static final Comparator<Post> NEWEST = Comparator.comparingLong((Post p) -> p.sec).thenComparingInt(p -> p.inc).reversed();

	private final Store st;

	Api(Store st) {
		this.st = st;
	}

	Ok call(String route, Req q) {
		if (!PUBLIC.contains(route) && st.user(q.uid) == null)
			throw new Fail("-1001", "请重新登录");
		st.settle();
		Object data = switch (route) {
			case "account/getmessauthcode" -> sendCode(q);
			case "account/register" -> register(q);
			case "account/login" -> login(q);
			case "account/forgotpassword" -> forgotPassword(q);
			case "account/editinfo" -> editInfo(q);
			case "account/logout" -> {
				st.sessions.remove(q.sid);
				yield null;
			}
			case "account/changepassword" -> {
				if (!me(q).pw.equals(hash(q.s("oldPw"))))
					throw new Fail("-20094", "密码错误");
				need(q, "newPw");
				me(q).pw = hash(q.s("newPw"));
				yield null;
			}
			case "account/updateinvitedcode" -> updateInviter(q);
			case "account/getreferralcodefromaddressbook" -> contactCodes(q, true);
			case "common/getisfollowedfromaddressbook" -> contactCodes(q, false);
			case "account/getsystemreferralcode" -> list(List.of(m("name", "Welmelin", "phone", "", "code", st.systemCode)));
			case "post/toppost" -> {
				Post p = post(q, "postID");
				p.sec = Store.now();
				p.inc = st.next();
				st.touch(p);
				yield null;
			}
			case "system/checkversion" -> {
				Map<String, Object> d = m("version", st.latestVersion, "versionDescription", st.versionDescription, "versionUrl", st.versionUrl);
				yield newer(st.latestVersion, q.s("version")) ? new Ok("20011", "有新版本", d) : d;
			}
			case "system/myreferralcode" -> {
				int pics = 0, award = 0;
				for (Post p : st.posts.values())
					if (p.uid == q.uid && p.deleted == 0)
						pics += p.pics.size();
				for (Hit h : st.hits)
					if (h.uid == q.uid)
						award += h.award;
				yield m("code", me(q).phone, "picNum", pics, "award", award);
			}
			case "system/recommendedsms" -> {
				Tag t = st.tag(q.i("hashtag"));
				String game = q.i("type") == 1 && t != null ? "「" + t.name + "」" : "";
				yield m("content", "我在拍照游戏" + game + "里等你，注册时填我的邀请码 " + me(q).phone + " 一起玩吧！");
			}
			case "system/changephone" -> changePhone(q);
			case "system/gethistoryawards" -> newsList(q, posts(q, p -> p.award > 0, NEWEST));
			case "system/errorinfo", "system/commitcrash" -> {
				st.errors.add(route + " " + q.p);
				yield null;
			}
			case "system/getsystemsetting" -> m("picUrl", url(q, st.welcomeKey, ""));
			case "system/myinvitationhide" -> invitedTreasures(q);
			case "common/getuploadtoken" -> m("token", st.uploadToken());
			case "common/getuserinfobyuserid" -> userInfo(q);
			case "common/getfollowersbyuserid" -> follows(q, user(q, "uid").id, true, false);
			case "common/getfansbyuserid" -> follows(q, user(q, "uid").id, false, true);
			case "my/myfollowers" -> follows(q, q.uid, true, false);
			case "my/myfans" -> follows(q, q.uid, false, true);
			case "common/addfollower" -> {
				User u = user(q, "uid");
				if (u.id == q.uid)
					throw new Fail("-2", "不能关注自己");
				if (st.link(st.follows, q.uid, u.id))
					st.message(3, q.uid, u.id, 0, "");
				yield null;
			}
			case "common/cancelfollower" -> {
				int u = user(q, "uid").id;
				st.follows.removeIf(e -> e.a == q.uid && e.b == u);
				st.msgs.removeIf(g -> g.type == 3 && g.from == q.uid && g.to == u);
				yield null;
			}
			case "common/addfollowplace", "search/addfollowplace" -> {
				Place pl = new Place();
				pl.id = st.next();
				pl.uid = q.uid;
				pl.lat = q.d("lat");
				pl.lng = q.d("lng");
				pl.radius = q.d("radius");
				pl.name = q.s("address").isEmpty() ? coords(pl.lat, pl.lng) : q.s("address");
				st.places.put(pl.id, pl);
				yield m("place_id", "" + pl.id);
			}
			case "common/cancelfollowedplace" -> {
				Place pl = st.places.get(q.i("id"));
				if (pl == null || pl.uid != q.uid)
					throw new Fail("-2", "地点不存在");
				st.places.remove(pl.id);
				yield null;
			}
			case "common/getfollowedplaceformap" -> {
				List<Object> l = new ArrayList<>();
				for (Place pl : st.places.values())
					if (pl.uid == q.uid)
						l.add(0, m("place_id", "" + pl.id, "place_name", pl.name, "lat", "" + pl.lat, "lng", "" + pl.lng, "radius", pl.radius,
								"postCount", "" + posts(q, p -> inside(p, pl.lat, pl.lng, pl.radius), NEWEST).size()));
				yield list(l);
			}
			case "common/commonproblem" -> {
				List<Object> l = new ArrayList<>();
				for (Store.Question f : st.faq)
					l.add(m("type", f.type, "title", f.title, "answer", url(q, f.answer, "")));
				yield list(l);
			}
			case "my/myinfo" -> {
				User u = me(q);
				yield m("userName", u.name, "userSignature", u.sign, "userLocation", u.addr, "userLogo", url(q, u.logo, ""), "userLogoKey", u.logo);
			}
			case "my/myhome" -> {
				int hide = q.i("type") == 2 ? 1 : q.i("type") == 3 ? 2 : 3;
				yield mypostList(q, posts(q, p -> p.uid == q.uid && (p.hide == hide || hide == 2 && p.hide == 5), NEWEST));
			}
			case "my/delmypostbypostid" -> {
				Post p = own(q, post(q, "id"));
				p.deleted = Store.now();
				st.likes.removeIf(e -> e.b == p.id);
				st.favs.removeIf(e -> e.b == p.id);
				st.comments.values().removeIf(c -> c.post == p.id);
				st.msgs.removeIf(g -> g.post == p.id);
				yield null;
			}
			case "my/showhide" -> {
				Post p = own(q, post(q, "id"));
				if (p.hide != 1)
					throw new Fail("-2", "不是藏宝中的照片");
				p.hide = 2;
				p.showTime = Store.now();
				st.touch(p);
				yield null;
			}
			case "my/getconcernedorinvitation" -> contacts(q);
			case "my/getmyhideforlist" -> newsList(q, posts(q, p -> p.uid == q.uid && p.hide == 1, NEWEST));
			case "my/getmyshowforlist" -> newsList(q, posts(q, p -> p.uid == q.uid && (p.hide == 2 || p.hide == 5), NEWEST));
			case "my/getmyexposurehideforlist" -> newsList(q, posts(q, p -> p.uid == q.uid && p.hide == 3, NEWEST));
			case "my/getnearforlist" -> newsList(q, posts(q, p -> inside(p, q.d("lat"), q.d("lng"), 5000), NEWEST));
			case "my/getotherusergalleryforlist" -> newsList(q, posts(q, p -> p.uid == user(q, "userid").id, NEWEST));
			case "my/getotherusershowforlist" -> newsList(q, posts(q, p -> p.uid == user(q, "userid").id && (p.hide == 2 || p.hide == 5), NEWEST));
			case "my/getmygalleryforlistview" -> newsList(q, posts(q, p -> p.uid == q.uid && p.tags.contains(st.tag(q.i("hashTagID"))), NEWEST));
			case "my/getmyfavoriteforgridview", "my/getmyfavoriteforlistview" -> {
				User u = q.s("uid").isEmpty() && q.s("userid").isEmpty() ? me(q) : user(q, q.s("uid").isEmpty() ? "userid" : "uid");
				List<Edge> favs = new ArrayList<>();
				for (Edge e : Store.of(st.favs, true, u.id))
					if (st.visible(st.post(e.b), q.uid))
						favs.add(e);
				List<Edge> pg = page(q, favs, e -> "" + e.b, e -> e.sec, e -> e.inc);
				List<Object> l = new ArrayList<>();
				for (Edge e : pg)
					l.add(route.endsWith("gridview") ? m("post_id", "" + e.b, "pic_url", url(q, st.post(e.b).pics.get(0).key, thumb(third(q))))
							: news(q, st.post(e.b)));
				yield list(l);
			}
			case "my/mybadge" -> {
				int n = 0;
				for (Msg g : st.msgs)
					if (g.to == q.uid && !g.read)
						n++;
				yield m("activity", n);
			}
			case "my/getmyinvitationcode" -> {
				User i = st.user(me(q).inviter);
				yield m("phoneNumber", i == null ? "" : i.phone, "countryCode", i == null ? "" : "+" + i.cc);
			}
			case "post/addpost" -> addPost(q, false);
			case "post/addhide" -> addPost(q, true);
			case "post/addcomment" -> addComment(q);
			case "post/addpostlikes" -> {
				Post p = post(q, "id");
				if (st.link(st.likes, q.uid, p.id)) {
					st.message(1, q.uid, p.uid, p.id, "");
					st.touch(p);
				}
				yield null;
			}
			case "post/cancelpostlikes" -> {
				Post p = post(q, "id");
				if (st.likes.removeIf(e -> e.a == q.uid && e.b == p.id))
					st.touch(p);
				st.msgs.removeIf(g -> g.type == 1 && g.from == q.uid && g.post == p.id);
				yield null;
			}
			case "post/postdetail" -> news(q, post(q, "id"));
			case "post/getgood" -> {
				Post p = post(q, "postId");
				List<Edge> pg = page(q, Store.of(st.likes, false, p.id), e -> "" + e.a, e -> e.sec, e -> e.inc);
				List<Object> l = new ArrayList<>();
				for (Edge e : pg) {
					User u = st.user(e.a);
					l.add(m("user_id", "" + u.id, "user_name", u.name, "user_logo", url(q, u.logo, ""), "isConcerned", st.rel(q.uid, u.id), "sec", e.sec));
				}
				yield list(l);
			}
			case "post/getwinnerlist" -> {
				int id = post(q, "postId").id;
				Map<Integer, Integer> won = new LinkedHashMap<>();
				for (Hit h : st.hits)
					if (h.award > 0 && (h.bomb == id || h.treasure == id))
						won.merge(h.uid, h.award, Integer::sum);
				List<Object> l = new ArrayList<>();
				won.forEach((uid, award) -> l.add(m("userId", "" + uid, "userName", st.user(uid).name, "userLogo", url(q, st.user(uid).logo, ""),
						"award", award, "relationShip", st.rel(q.uid, uid))));
				Map<String, Object> d = list(l);
				d.put("totalCount", l.size());
				yield d;
			}
			case "post/getcommentsbypostid" -> {
				List<Object> l = new ArrayList<>();
				for (Comment c : comments(post(q, "id").id))
					l.add(reply(q, c));
				yield list(l);
			}
			case "post/addfavorite" -> {
				Post p = post(q, "id");
				st.link(st.favs, q.uid, p.id);
				yield null;
			}
			case "post/cancelfavorite" -> {
				for (String id : q.s("pidList").split(","))
					st.favs.removeIf(e -> e.a == q.uid && String.valueOf(e.b).equals(id.trim()));
				yield null;
			}
			case "post/addreort" -> {
				Post p = post(q, "id");
				if (st.link(st.reports, q.uid, p.id))
					st.message(6, q.uid, p.uid, p.id, "");
				yield null;
			}
			case "post/getexposurebyloc" -> {
				Post t = post(q, "id");
				List<Object> l = new ArrayList<>();
				for (Hit h : st.hits)
					if (h.treasure == t.id && st.visible(st.post(h.bomb), q.uid)) {
						Map<String, Object> n = news(q, st.post(h.bomb));
						n.put("distance", (int) distance(t.lat, t.lng, st.post(h.bomb).lat, st.post(h.bomb).lng));
						n.put("explode_num", "" + t.explode);
						l.add(0, n);
					}
				yield list(l);
			}
			case "post/postdetailbypostlist" -> {
				List<Object> l = new ArrayList<>();
				for (String id : q.s("idlist").split(","))
					if (id.trim().matches("\\d+") && st.visible(st.post(Integer.parseInt(id.trim())), q.uid))
						l.add(news(q, st.post(Integer.parseInt(id.trim()))));
				yield list(l);
			}
			case "post/delcomment" -> {
				Comment c = st.comments.get(q.i("commentid"));
				if (c == null || c.from != q.uid && st.post(c.post).uid != q.uid)
					throw new Fail("-2", "不能删除这条评论");
				st.comments.remove(c.id);
				st.msgs.removeIf(g -> (g.type == 2 || g.type == 8) && g.from == c.from && g.post == c.post && g.content.equals(c.content));
				st.touch(st.post(c.post));
				yield reply(q, c);
			}
			case "post/updatetitle" -> {
				Post p = own(q, post(q, "post_id"));
				st.setContent(p, q.s("content"));
				st.touch(p);
				yield null;
			}
			case "post/addfeedback" -> {
				need(q, "feedback");
				st.feedback.add(q.uid + ": " + q.s("feedback"));
				yield list(new ArrayList<>());
			}
			case "index/getrecommendformap" -> mapList(q, posts(q, p -> p.lat != null, NEWEST));
			case "index/getfollowingformap" -> mapList(q, posts(q, p -> p.lat != null && following(q, p), NEWEST));
			case "index/getrecommendforlistview" -> newsList(q, posts(q, p -> true, NEWEST));
			case "index/getfollowingforlistview" -> newsList(q, posts(q, p -> following(q, p), NEWEST));
			case "index/getlatestforgridview" -> {
				Tag t = q.s("hashtagID").isEmpty() ? st.findTag(q.s("hashtagName")) : st.tag(q.i("hashtagID"));
				List<Post> pg = page(q, posts(q, p -> p.tags.contains(t), NEWEST), p -> "" + p.id, p -> p.sec, p -> p.inc);
				yield list(photos(q, pg));
			}
			case "index/getrecommendforgridview" -> list(photos(q, page(q, posts(q, p -> true, NEWEST), p -> "" + p.id, p -> p.sec, p -> p.inc)));
			case "index/getfollowingforgridview" -> list(photos(q, page(q, posts(q, p -> following(q, p), NEWEST), p -> "" + p.id, p -> p.sec, p -> p.inc)));
			case "index/getpostsbypostidsforgridview" -> {
				List<Post> l = new ArrayList<>();
				for (String id : q.s("postIds").split(","))
					if (id.trim().matches("\\d+") && st.visible(st.post(Integer.parseInt(id.trim())), q.uid))
						l.add(st.post(Integer.parseInt(id.trim())));
				yield list(photos(q, l));
			}
			case "index/getlatestforlistview" -> newsList(q, posts(q, p -> p.tags.contains(st.tag(q.i("hashTagID"))), NEWEST));
			case "index/gethottestforlistview" -> newsList(q, posts(q, p -> p.tags.contains(st.tag(q.i("hashTagID"))),
					Comparator.comparingInt((Post p) -> st.goods(p)).reversed().thenComparing(NEWEST)), p -> st.goods(p));
			case "common/getpostsbyuseridforgridview" -> {
				User u = user(q, "uid");
				List<Post> all = posts(q, p -> p.uid == u.id, NEWEST);
				Map<String, Object> d = mypostList(q, all);
				int pics = 0;
				for (Post p : all)
					pics += p.pics.size();
				d.put("picCount", pics);
				d.put("totalCount", all.size());
				yield d;
			}
			case "common/getpostsbyuseridforlistview" -> newsList(q, posts(q, p -> p.uid == user(q, "userid").id, NEWEST));
			case "common/getpostsbyuseridformap" -> mapList(q, posts(q, p -> p.lat != null && p.uid == user(q, "userid").id, NEWEST));
			case "search/searchuser" -> {
				String in = q.s("input").toLowerCase();
				List<User> found = new ArrayList<>();
				for (User u : st.users.values())
					if (u.id != q.uid && !in.isEmpty() && (u.name.toLowerCase().contains(in) || u.phone.contains(in)))
						found.add(u);
				List<Object> l = new ArrayList<>();
				for (User u : page(q, found, u -> "" + u.id, u -> 0, u -> 0))
					l.add(m("user_id", "" + u.id, "name", u.name, "user_logo", url(q, u.logo, ""), "signature", u.sign, "address", "",
							"isConcerned", st.rel(q.uid, u.id), "phone", ""));
				yield list(l);
			}
			case "search/searchplace" -> mapList(q, posts(q, p -> inside(p, q.d("lat"), q.d("lng"), q.d("radius")), NEWEST));
			case "message/getusermess" -> {
				List<Msg> mine = new ArrayList<>();
				for (Msg g : st.msgs)
					if (g.to == q.uid)
						mine.add(0, g);
				List<Object> l = new ArrayList<>();
				for (Msg g : page(q, mine, g -> "" + g.id, g -> g.sec, g -> g.inc)) {
					l.add(dynamic(q, g, null));
					g.read = true;
				}
				yield list(l);
			}
			case "message/getconcernedmessage" -> concernedMessages(q);
			case "game/getgamelist" -> {
				List<Object> l = new ArrayList<>();
				for (Tag t : st.tags)
					if (t.game)
						l.add(game(q, t));
				yield list(page(q, l, g -> "" + ((Map<?, ?>) g).get("gameID"), g -> 0, g -> 0));
			}
			case "game/getgameinfo" -> m("homePicUrl", st.tag(q.i("gameID")) == null ? "" : url(q, st.tag(q.i("gameID")).banner, ""));
			case "game/getgames" -> {
				List<Object> l = new ArrayList<>();
				for (Tag t : st.tags)
					if (t.game)
						l.add(m("gameID", t.name, "gameName", t.name));
				yield list(l);
			}
			case "game/getuserranking" -> ranking(q);
			case "game/mybomb", "system/mybonb" -> {
				List<Object> l = new ArrayList<>();
				for (Post b : posts(q, p -> p.uid == q.uid, NEWEST)) {
					List<Object> hit = new ArrayList<>();
					for (Hit h : st.hits)
						if (h.bomb == b.id)
							hit.add(m("id", "" + h.treasure, "thumbnial", url(q, st.post(h.treasure).pics.get(0).key, thumb(100))));
					if (!hit.isEmpty())
						l.add(m("id", "" + b.id, "thumbnail", url(q, b.pics.get(0).key, thumb(100)), "hitPreciousList", hit));
				}
				yield list(l);
			}
			default -> throw new Fail("-404", "没有这个接口: " + route);
		};
		return data instanceof Ok o ? o : new Ok("1", "ok", data);
	}

	// ---- account

	private static String cc(Req q) {
		return q.s("countryCode").replaceAll("\\D", "");
	}

	private static void need(Req q, String... keys) {
		for (String k : keys)
			if (q.s(k).isEmpty())
				throw new Fail("-20092", "缺少参数" + k);
	}

	private Object sendCode(Req q) {
		need(q, "phone");
		String code = String.valueOf(100000 + st.random.nextInt(900000));
		st.codes.put(cc(q) + " " + q.s("phone"), new String[] { code, "" + (Store.now() + 600) });
		// Here the code is only logged and printed, while the real endpoint texts it to the phone.
		String line = "SMS to +" + cc(q) + " " + q.s("phone") + ": " + code;
		st.log.add(line);
		System.out.println(line);
		return new Ok("10011", "验证码已发送", null);
	}

	/** Checks and uses up the code sent to the number. */
	private void checkCode(Req q, String cc, String phone) {
		String[] c = st.codes.get(cc + " " + phone);
		if (c == null || Long.parseLong(c[1]) < Store.now() || !c[0].equals(q.s("verifyCode")))
			throw new Fail("-20093", "验证码错误");
		st.codes.remove(cc + " " + phone);
	}

	private static String hash(String pw) {
		try {
			return Store.b64(java.security.MessageDigest.getInstance("SHA-256").digest(pw.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void session(Req q, User u) {
		q.newSid = st.token(26);
		st.sessions.put(q.newSid, u.id);
		u.client = q.s("clientID");
		for (String k : List.of("version", "lcoal", "deviceType", "modelNumber", "osVersion", "platform"))
			if (!q.s(k).isEmpty())
				u.device.put(k, q.s(k));
	}

	private Object register(Req q) {
		need(q, "phone", "password", "verifyCode");
		String cc = cc(q).isEmpty() ? "86" : cc(q);
		if (st.byPhone(cc, q.s("phone")) != null)
			throw new Fail("-20095", "手机号已注册");
		checkCode(q, cc(q), q.s("phone"));
		User u = new User();
		u.id = st.next();
		u.cc = cc;
		u.phone = q.s("phone");
		u.pw = hash(q.s("password"));
		u.name = "用户" + u.phone.substring(Math.max(0, u.phone.length() - 4));
		u.time = Store.now();
		st.users.put(u.id, u);
		session(q, u);
		return m("userId", "" + u.id);
	}

	private Object login(Req q) {
		need(q, "phone", "password");
		User u = st.byPhone(cc(q), q.s("phone"));
		if (u == null)
			throw new Fail("-2", "用户不存在");
		if (!u.pw.equals(hash(q.s("password"))))
			throw new Fail("-20094", "密码错误");
		session(q, u);
		return m("userId", "" + u.id, "userName", u.name, "userLogo", url(q, u.logo, ""));
	}

	private Object forgotPassword(Req q) {
		need(q, "phone", "password", "verifyCode");
		User u = st.byPhone(cc(q), q.s("phone"));
		if (u == null)
			throw new Fail("-2", "用户不存在");
		checkCode(q, cc(q), q.s("phone"));
		u.pw = hash(q.s("password"));
		return null;
	}

	private Object editInfo(Req q) {
		User u = me(q);
		if (!q.s("logoKey").isEmpty())
			u.logo = q.s("logoKey");
		if (q.p.containsKey("nick"))
			u.name = q.s("nick");
		if (q.p.containsKey("signature"))
			u.sign = q.s("signature");
		if (q.p.containsKey("address"))
			u.addr = q.s("address");
		return m("userLogo", url(q, u.logo, ""));
	}

	private Object changePhone(Req q) {
		String phone = q.s("phone").isEmpty() ? q.s("phoneNumber") : q.s("phone");
		if (phone.isEmpty() || q.s("verifyCode").isEmpty())
			throw new Fail("-20092", "缺少参数");
		User u = me(q);
		String cc = cc(q).isEmpty() ? u.cc : cc(q);
		if (q.p.containsKey("password") && !u.pw.equals(hash(q.s("password"))))
			throw new Fail("-20094", "密码错误");
		if (cc.equals(u.cc) && phone.equals(u.phone))
			throw new Fail("-20096", "与原号码相同");
		if (st.byPhone(cc, phone) != null)
			throw new Fail("-20095", "新手机号已注册");
		checkCode(q, cc(q), phone);
		u.cc = cc;
		u.phone = phone;
		return new Ok("20091", "修改成功", null);
	}

	private Object updateInviter(Req q) {
		User me = me(q);
		String code = q.s("invitedCode");
		if (code.equals(st.systemCode))
			return null;
		User i = code.isEmpty() ? st.byPhone(cc(q), q.s("phoneNumber")) : st.byPhone("", code);
		if (i == null || i.id == me.id)
			throw new Fail("-2", "邀请人无效");
		me.inviter = i.id;
		return null;
	}

	// ---- lists

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> list(List<?> l) {
		return list(l, new ArrayList<>(), new ArrayList<>());
	}

	static Map<String, Object> list(List<?> l, List<?> modified, List<?> deleted) {
		return m("list", l, "modifyList", modified, "delList", deleted);
	}

	static <T> List<T> page(Req q, List<T> all, Function<T, String> id, ToLongFunction<T> sec, ToIntFunction<T> inc) {
		return page(q, all, id, null, sec, inc);
	}

	/**
	 * The app's paging: refresh (or none) gives the first pageSize rows, more the rows after row id (else after the
	 * goodNum/sec/inc cursor, else page pageNum), pre the rows before row id (else newer than the cursor), at most pageSize.
	 */
	static <T> List<T> page(Req q, List<T> all, Function<T, String> id, ToLongFunction<T> good, ToLongFunction<T> sec, ToIntFunction<T> inc) {
		int size = q.i("pageSize"), n = all.size(), newer = -1, notOlder = -1;
		for (int i = 0; i < n && !q.s("id").isEmpty(); i++)
			if (q.s("id").equals(id.apply(all.get(i)))) {
				newer = i;
				notOlder = i + 1;
			}
		if (newer < 0 && q.l("sec") > 0) {
			long[] cursor = { good == null ? 0 : q.l("goodNum"), q.l("sec"), q.l("inc") };
			newer = notOlder = 0;
			for (T t : all) {
				int c = Arrays.compare(new long[] { good == null ? 0 : good.applyAsLong(t), sec.applyAsLong(t), inc.applyAsInt(t) }, cursor);
				newer += c > 0 ? 1 : 0;
				notOlder += c >= 0 ? 1 : 0;
			}
		}
		int from = 0, to = n;
		switch (q.s("pageType")) {
			case "more" -> from = notOlder >= 0 ? notOlder : Math.max(0, q.i("pageNum") - 1) * size;
			case "pre" -> to = Math.max(newer, 0);
			default -> {
			}
		}
		from = Math.min(from, to);
		if (size > 0)
			to = Math.min(to, from + size);
		return new ArrayList<>(all.subList(from, to));
	}

	private List<Post> posts(Req q, Predicate<Post> f, Comparator<Post> order) {
		List<Post> r = new ArrayList<>();
		for (Post p : st.posts.values())
			if (st.visible(p, q.uid) && f.test(p))
				r.add(p);
		r.sort(order);
		return r;
	}

	private Map<String, Object> newsList(Req q, List<Post> all) {
		return newsList(q, all, null);
	}

	private Map<String, Object> newsList(Req q, List<Post> all, ToLongFunction<Post> good) {
		List<Object> l = new ArrayList<>();
		for (Post p : page(q, all, p -> "" + p.id, good, p -> p.sec, p -> p.inc))
			l.add(news(q, p));
		List<Object> mod = new ArrayList<>();
		long since = q.l("refreshTime");
		if (q.s("pageType").equals("pre") && since > 0) {
			boolean in = false;
			for (Post p : all) {
				in |= q.s("id").equals("" + p.id);
				if (in && p.mtime > since)
					mod.add(news(q, p));
				if (q.s("lastId").equals("" + p.id))
					break;
			}
		}
		return list(l, mod, deleted(q, since));
	}

	/** Ids deleted after since, for a pre refresh or a map update. */
	private List<String> deleted(Req q, long since) {
		List<String> r = new ArrayList<>();
		for (Post p : st.posts.values())
			if (since > 0 && p.deleted > since && (q.s("pageType").equals("pre") || q.p.containsKey("dimension")))
				r.add("" + p.id);
		return r;
	}

	private Map<String, Object> mypostList(Req q, List<Post> all) {
		List<Object> l = new ArrayList<>();
		for (Post p : page(q, all, p -> "" + p.id, p -> p.sec, p -> p.inc)) {
			User u = st.user(p.uid);
			l.add(m("id", "" + p.id, "pic_list", pics(q, p, thumb(third(q))), "sec", p.sec, "inc", p.inc,
					"time", exposedAt(p), "create_time", p.time, "address", address(p), "lat", p.lat, "lng", p.lng,
					"distance", p.lat == null ? 0 : nearest(p),
					"explode_num", "" + p.explode, "user_id", "" + u.id, "user_name", u.name, "user_logo", url(q, u.logo, "")));
		}
		return list(l, new ArrayList<>(), deleted(q, q.l("refreshTime")));
	}

	/** An exposed treasure's time is when a bomb exposed it. */
	private long exposedAt(Post t) {
		for (Hit h : st.hits)
			if (t.hide == 3 && h.treasure == t.id && h.bomb != 0)
				return h.sec;
		return t.time;
	}

	/** Metres from a treasure to the nearest post another player made since it was hidden; 0 when none. */
	private int nearest(Post t) {
		double d = -1;
		for (Post p : st.posts.values())
			if (t.hide != 0 && p.uid != t.uid && p.lat != null && p.deleted == 0 && p.time >= t.time)
				d = d < 0 ? distance(t.lat, t.lng, p.lat, p.lng) : Math.min(d, distance(t.lat, t.lng, p.lat, p.lng));
		return d < 0 ? 0 : (int) d;
	}

	/** Map markers: everything (capped) when refreshTime is 0, else what was posted or deleted after it. */
	private Map<String, Object> mapList(Req q, List<Post> all) {
		long since = q.l("refreshTime");
		int dim = q.i("dimension") > 0 ? q.i("dimension") : 100;
		List<Object> l = new ArrayList<>();
		for (Post p : all)
			if (p.time > since && l.size() < 500)
				l.add(m("id", "" + p.id, "lat", p.lat, "lng", p.lng, "pic_url", url(q, p.pics.get(0).key, thumb(dim)), "time", "" + p.time));
		return list(l, new ArrayList<>(), deleted(q, since));
	}

	private List<Object> photos(Req q, List<Post> l) {
		List<Object> r = new ArrayList<>();
		for (Post p : l)
			r.add(m("id", "" + p.id, "time", p.time, "sec", p.sec, "inc", p.inc, "pic_list", pics(q, p, thumb(third(q)))));
		return r;
	}

	private Map<String, Object> follows(Req q, int uid, boolean following, boolean fans) {
		List<Edge> edges = Store.of(st.follows, following, uid);
		List<Object> l = new ArrayList<>();
		for (Edge e : page(q, edges, e -> "" + (following ? e.b : e.a), e -> e.sec, e -> e.inc)) {
			User u = st.user(following ? e.b : e.a);
			int rel = st.rel(q.uid, u.id);
			l.add(m("user_id", "" + u.id, "user_name", u.name, "user_logo", url(q, u.logo, ""), "user_sign", u.sign, "isConcerned", fans ? "" + rel : rel));
		}
		return list(l);
	}

	// ---- rows

	/** A grid cell: a third of the screen. */
	private static int third(Req q) {
		return q.i("screenWidth") > 0 ? q.i("screenWidth") / 3 : 240;
	}

	static String thumb(int w) {
		return "?imageView2/1/w/" + w + "/h/" + w;
	}

	static String url(Req q, String key, String suffix) {
		return key == null || key.isEmpty() ? "" : q.base + "/files/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20") + suffix;
	}

	private static String coords(double lat, double lng) {
		return String.format("%.4f, %.4f", lat, lng);
	}

	private static String address(Post p) {
		return p.lat == null ? "" : coords(p.lat, p.lng);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static boolean inside(Post p, double lat, double lng, double radius) {
		return p.lat != null && distance(lat, lng, p.lat, p.lng) <= (radius > 0 ? radius : 2000);
	}

	private boolean following(Req q, Post p) {
		if (p.uid == q.uid || st.follows(q.uid, p.uid))
			return true;
		for (Place pl : st.places.values())
			if (pl.uid == q.uid && inside(p, pl.lat, pl.lng, pl.radius))
				return true;
		return false;
	}

	private List<Object> pics(Req q, Post p, String suffix) {
		List<Object> l = new ArrayList<>();
		for (Pic pic : p.pics)
			l.add(m("pic_url", url(q, pic.key, suffix), "pic_detail_url", url(q, pic.key, "")));
		return l;
	}

	private List<Comment> comments(int post) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : st.comments.values())
			if (c.post == post)
				l.add(c);
		return l;
	}

	private Map<String, Object> reply(Req q, Comment c) {
		User f = st.user(c.from), t = st.user(c.to);
		return m("commentid", "" + c.id, "post_id", "" + c.post, "from_user_id", "" + f.id, "from_user_name", f.name, "from_user_logo", url(q, f.logo, ""),
				"to_user_id", t == null ? "" : "" + t.id, "to_user_name", t == null ? "" : t.name, "to_user_logo", t == null ? "" : url(q, t.logo, ""),
				"content", c.content, "time", c.time);
	}

	private Map<String, Object> news(Req q, Post p) {
		int sw = q.i("screenWidth") > 0 ? q.i("screenWidth") : 720;
		User u = st.user(p.uid);
		List<Object> tags = new ArrayList<>(), good = new ArrayList<>(), cl = new ArrayList<>();
		for (Tag t : p.tags)
			tags.add(m("type", t.game ? "1" : "0", "hashtagID", t.id, "hashtagName", t.name));
		for (Edge e : Store.of(st.likes, false, p.id)) {
			User g = st.user(e.a);
			good.add(m("user_id", "" + g.id, "user_name", g.name, "user_logo", url(q, g.logo, "")));
		}
		List<Comment> cs = comments(p.id);
		for (Comment c : cs.subList(Math.max(0, cs.size() - 4), cs.size()))
			cl.add(reply(q, c));
		String place = "";
		for (Place pl : st.places.values())
			if (pl.uid == q.uid && inside(p, pl.lat, pl.lng, pl.radius))
				place = "" + pl.id;
		Pic f = p.pics.get(0);
		return m("id", "" + p.id, "user_id", "" + u.id, "user_name", u.name, "user_logo", url(q, u.logo, ""), "time", p.time, "create_time", p.time,
				"sec", p.sec, "inc", p.inc, "content", p.content, "address", address(p), "lat", p.lat == null ? "" : "" + p.lat,
				"lng", p.lng == null ? "" : "" + p.lng, "place_id", place, "pic_list", pics(q, p, "?imageView2/2/w/" + sw),
				"imageHeight", Math.max(1, sw * f.h / Math.max(1, f.w)), "hashtagList", tags, "good_num", good.size(), "likes_num", good.size(),
				"isGood", Store.find(st.likes, q.uid, p.id) != null ? 1 : 0, "user_good_list", good, "comment_num", cs.size(), "comment_list", cl,
				"isCollect", Store.find(st.favs, q.uid, p.id) != null ? 1 : 0, "isDel", p.uid == q.uid ? 1 : 0,
				"isReport", Store.find(st.reports, q.uid, p.id) != null ? 1 : 0, "isHide", p.hide, "isAward", p.award > 0 ? 1 : 0,
				"bonus", p.hide != 0 ? p.bonus : p.award, "awards_time", "", "share_num", 0, "isShare", 0, "hasVoice", 0, "voice_url", "",
				"postCount", "" + p.pics.size(), "category", p.category);
	}

	private Map<String, Object> dynamic(Req q, Msg g, List<Object> postList) {
		User a = st.user(g.from), t = st.user(g.to);
		Post p = st.post(g.post);
		return m("id", "" + g.id, "sec", g.sec, "inc", g.inc, "mess_type", g.type, "from_user_id", "" + a.id, "user_name", a.name,
				"user_logo", url(q, a.logo, ""), "to_user_id", "" + t.id, "to_user_name", t.name, "post_id", g.post == 0 ? "" : "" + g.post,
				"pic_url", p == null ? "" : url(q, p.pics.get(0).key, thumb(100)), "mess_content", g.content, "isConcerned", "" + st.rel(q.uid, a.id),
				"time", "" + g.sec, "post_list", postList);
	}

	/** Likes (grouped per liker and day), comments, follows and replies by the users I follow. */
	@SuppressWarnings("unchecked")
	private Object concernedMessages(Req q) {
		List<Map<String, Object>> rows = new ArrayList<>();
		Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
		for (int i = st.msgs.size() - 1; i >= 0; i--) {
			Msg g = st.msgs.get(i);
			if (!st.follows(q.uid, g.from) || !Arrays.asList(1, 2, 3, 8).contains(g.type))
				continue;
			Map<String, Object> row = groups.get(g.from + " " + g.sec / 86400);
			Map<String, Object> item = m("id", "" + g.id, "post_id", "" + g.post, "pic_url", url(q, st.post(g.post) == null ? "" : st.post(g.post).pics.get(0).key, thumb(100)));
			if (g.type == 1 && row != null) {
				if (row.get("post_list") == null)
					row.put("post_list", new ArrayList<>(List.of(m("id", row.get("id"), "post_id", row.get("post_id"), "pic_url", row.get("pic_url")))));
				((List<Object>) row.get("post_list")).add(item);
				continue;
			}
			row = dynamic(q, g, null);
			if (g.type == 1)
				groups.put(g.from + " " + g.sec / 86400, row);
			rows.add(row);
		}
		List<Object> l = new ArrayList<>(page(q, rows, r -> (String) r.get("id"), r -> (Long) r.get("sec"), r -> (Integer) r.get("inc")));
		return list(l);
	}

	private Map<String, Object> userInfo(Req q) {
		User u = null;
		if (q.s("uid").isEmpty()) {
			for (User x : st.users.values())
				if (x.name.equals(q.s("userName")))
					u = x;
		} else
			u = st.user(q.i("uid"));
		if (u == null)
			throw new Fail("-2", "用户不存在");
		int id = u.id, got = 0;
		List<Post> ps = posts(q, p -> p.uid == id, NEWEST);
		for (Post p : ps)
			got += st.goods(p);
		return m("userId", "" + u.id, "userName", u.name, "userLogo", url(q, u.logo, ""), "userSignature", u.sign, "userLocation", u.addr,
				"post", "" + ps.size(), "concerned", "" + Store.of(st.follows, true, id).size(), "fans", "" + Store.of(st.follows, false, id).size(),
				"likesNum", got, "isConcerned", st.rel(q.uid, id));
	}

	private static final Pattern NUM = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

	private static List<Double> numbers(String s) {
		List<Double> r = new ArrayList<>();
		Matcher m = NUM.matcher(s);
		while (m.find())
			r.add(Double.parseDouble(m.group()));
		return r;
	}

	/** piclist, degreelist (EXIF lat/lng per picture) and imageSizeList (w,h per picture) are aligned, comma-joined. */
	private Object addPost(Req q, boolean hide) {
		need(q, "piclist");
		String[] keys = q.s("piclist").split(",");
		Post p = new Post();
		List<Double> sizes = numbers(q.s("imageSizeList")), geo = numbers(q.s("degreelist"));
		for (int i = 0; i < keys.length; i++) {
			Pic pic = new Pic();
			pic.key = keys[i].trim();
			byte[] f = st.files.get(pic.key);
			if (f == null)
				throw new Fail("-3", "图片未上传: " + pic.key);
			int step = sizes.size() == 3 * keys.length ? 3 : 2;
			if (sizes.size() == step * keys.length) {
				boolean turn = step == 3 && Math.abs(sizes.get(3 * i + 2)) % 180 == 90;
				pic.w = sizes.get(step * i + (turn ? 1 : 0)).intValue();
				pic.h = sizes.get(step * i + (turn ? 0 : 1)).intValue();
			}
			if (pic.w <= 0 || pic.h <= 0) {
				try {
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(f));
					pic.w = img == null ? 1 : img.getWidth();
					pic.h = img == null ? 1 : img.getHeight();
				} catch (java.io.IOException e) {
					pic.w = pic.h = 1;
				}
			}
			p.pics.add(pic);
		}
		for (int i = 0; i + 1 < geo.size(); i += 2)
			if ((geo.get(i) != 0 || geo.get(i + 1) != 0) && Math.abs(geo.get(i)) <= 90 && Math.abs(geo.get(i + 1)) <= 180) {
				p.lat = geo.get(i);
				p.lng = geo.get(i + 1);
				break;
			}
		p.id = st.next();
		p.inc = p.id;
		p.uid = q.uid;
		p.time = p.sec = p.mtime = Store.now();
		p.category = q.s("category");
		st.setContent(p, q.s("content"));
		if (hide && p.lat != null) {
			p.hide = 1;
			p.bonus = st.treasureBonus;
		}
		st.posts.put(p.id, p);
		st.bomb(p);
		return hide ? m("hide", p.hide == 1 ? 1 : 0, "normal", p.hide == 1 ? 0 : 1) : m("id", "" + p.id);
	}

	private Object addComment(Req q) {
		Post p = post(q, "id");
		need(q, "content");
		Comment c = new Comment();
		c.id = st.next();
		c.post = p.id;
		c.from = q.uid;
		c.to = st.user(q.i("toUserId")) == null ? 0 : q.i("toUserId");
		c.content = q.s("content");
		c.time = Store.now();
		st.comments.put(c.id, c);
		if (c.to != p.uid)
			st.message(2, q.uid, p.uid, p.id, c.content);
		st.message(8, q.uid, c.to, p.id, c.content);
		st.touch(p);
		return reply(q, c);
	}

	private Map<String, Object> game(Req q, Tag t) {
		Post last = null;
		Set<Integer> players = new java.util.HashSet<>();
		int n = 0, goods = 0;
		for (Post p : posts(q, p -> p.tags.contains(t), NEWEST)) {
			last = last == null ? p : last;
			players.add(p.uid);
			n++;
			goods += st.goods(p);
		}
		return m("gameID", t.id, "gameName", t.name, "latestPostContent", last == null ? "" : last.content,
				"latestPostPicUrl", last == null ? "" : url(q, last.pics.get(0).key, thumb(200)), "homePicUrl", url(q, t.banner, ""),
				"userCount", players.size(), "postCount", n, "goodCount", goods);
	}

	/** Players of the game ranked by the likes their game posts got. */
	private Object ranking(Req q) {
		Tag t = st.tag(q.i("gameID"));
		Map<Integer, Integer> score = new LinkedHashMap<>();
		for (Post p : posts(q, p -> p.tags.contains(t), NEWEST))
			score.merge(p.uid, st.goods(p), Integer::sum);
		List<Integer> ids = new ArrayList<>(score.keySet());
		ids.sort(Comparator.comparingInt((Integer u) -> score.get(u)).reversed());
		List<Object> l = new ArrayList<>();
		for (Integer u : page(q, ids, u -> "" + u, u -> 0, u -> 0))
			l.add(m("userID", "" + u, "userName", st.user(u).name, "userLogo", url(q, st.user(u).logo, ""),
					"rankingContent", "第" + (ids.indexOf(u) + 1) + "名  获赞" + score.get(u) + "个"));
		return list(l);
	}

	private static String[] split(Req q, String k) {
		return q.p.getOrDefault(k, "").split(",", -1);
	}

	private User member(String phone) {
		String d = phone.replaceAll("\\D", "");
		for (User u : st.users.values())
			if (!d.isEmpty() && (d.equals(u.phone) || d.equals(u.cc + u.phone)))
				return u;
		return null;
	}

	/** Address-book contacts (strname/strphone/strfirst, aligned) matched to members, grouped by initial "#", A..Z. */
	private Object contacts(Req q) {
		String[] name = split(q, "strname"), phone = split(q, "strphone"), first = split(q, "strfirst");
		List<Map<String, Object>> l = new ArrayList<>();
		for (int i = 0; i < phone.length && i < name.length; i++) {
			User u = member(phone[i]);
			if (u != null && u.id == q.uid)
				continue;
			String f = i < first.length && first[i].trim().matches("[A-Za-z]") ? first[i].trim().toUpperCase() : "#";
			l.add(m("first", f, "user_id", u == null ? "" : "" + u.id, "name", name[i].trim(), "nickname", u == null ? "" : u.name,
					"logo", u == null ? "" : url(q, u.logo, ""), "isConcerned", u == null ? 0 : st.rel(q.uid, u.id)));
		}
		l.sort(Comparator.comparing(r -> (String) r.get("first")));
		return list(l);
	}

	/** The contacts (or only the members among them), with the members' referral codes. */
	private Object contactCodes(Req q, boolean members) {
		String[] name = split(q, "strname"), phone = split(q, "strphone");
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < phone.length && i < name.length; i++) {
			User u = member(phone[i]);
			if ((u != null || !members && !phone[i].isBlank()) && (u == null || u.id != q.uid))
				l.add(m("name", name[i].trim(), "phone", phone[i].trim(), "code", u == null ? "" : u.phone));
		}
		return list(l);
	}

	/** The users I invited, with how many treasures they hid and their bonus, grouped by initial "#", A..Z. */
	private Object invitedTreasures(Req q) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (User u : st.users.values())
			if (u.inviter == q.uid) {
				int n = 0, money = 0;
				for (Post p : st.posts.values())
					if (p.uid == u.id && p.deleted == 0 && p.hide != 0) {
						n++;
						money += p.bonus;
					}
				String f = u.name.isEmpty() ? "#" : u.name.substring(0, 1).toUpperCase();
				l.add(m("first", f.matches("[A-Z]") ? f : "#", "user_id", "" + u.id, "user_name", u.name, "user_sign", u.sign, "user_logo", url(q, u.logo, ""),
						"num", n, "money", money));
			}
		l.sort(Comparator.comparing(r -> (String) r.get("first")));
		return list(l);
	}

	// ---- lookups

	private User me(Req q) {
		return st.user(q.uid);
	}

	private User user(Req q, String k) {
		User u = st.user(q.i(k));
		if (u == null)
			throw new Fail("-2", "用户不存在");
		return u;
	}

	private Post post(Req q, String k) {
		Post p = st.post(q.i(k));
		if (!st.visible(p, q.uid))
			throw new Fail("-4", "暂无内容,或者您查看的帖子已被删除");
		return p;
	}

	private static Post own(Req q, Post p) {
		if (p.uid != q.uid)
			throw new Fail("-5", "只能修改自己的照片");
		return p;
	}

	/** True when version a is later than b (dot-separated numbers). */
	private static boolean newer(String a, String b) {
		List<Double> x = numbers(a.replace('.', ' ')), y = numbers(b.replace('.', ' '));
		for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
			double u = i < x.size() ? x.get(i) : 0, v = i < y.size() ? y.get(i) : 0;
			if (u != v)
				return u > v;
		}
		return false;
	}
}
