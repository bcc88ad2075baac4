// Stands in for the app's PHP backend at ConstantUrl.BASE, for the Qiniu upload hosts the app uploads to (form and
// mkblk/bput/mkfile uploads) and for the image host that serves the stored files. Run: StubServer [port].
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;


/**
 * Serves every request on the loopback address through one handler that routes by path. /files/
 * returns stored bytes with a content type sniffed from their first bytes, a POST to / is a form
 * upload, mkblk/bput/mkfile are chunked uploads, and anything else is an API call. API parameters
 * come from the path segments after the first two (as name/value pairs), then the query string,
 * then a urlencoded body, so later sources overwrite earlier ones. The call runs under the Store
 * lock with the user found from the PHPSESSID cookie, and the reply is wrapped as
 * {"json":{state,msg,data}}. Any exception becomes a 500 carrying the exception text.
 */
public class StubServer {

	public final Store store = new Store();
	private final Api api = new Api(store);
	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		});
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + "  (-Dwelmelin.server=http://127.0.0.1:" + s.port() + ")");
	}

	private void handle(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getRawPath();
		byte[] body = x.getRequestBody().readAllBytes();
		if (path.startsWith("/files/")) {
			byte[] f;
			synchronized (store) {
				f = store.files.get(decode(path.substring(7)));
			}
			if (f == null)
				send(x, 404, "text/plain", new byte[0]);
			else
				send(x, 200, type(f), f);
		} else if (path.equals("/") && "POST".equals(x.getRequestMethod())) {
			formUpload(x, body);
		} else if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
			chunkUpload(x, path, body);
		} else {
			api(x, path, body);
		}
	}

	private void api(HttpExchange x, String path, byte[] body) throws IOException {
		if (path.startsWith("/androidv0.2.php"))
			path = path.substring(16);
		String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
		Map<String, String> p = new HashMap<>();
		for (int i = 2; i + 1 < seg.length; i += 2)
			p.put(decode(seg[i]), decode(seg[i + 1]));
		form(p, x.getRequestURI().getRawQuery());
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || ct.startsWith("application/x-www-form-urlencoded"))
			form(p, new String(body, StandardCharsets.ISO_8859_1));
		Api.Req q = new Api.Req();
		q.p = p;
		q.base = "http://" + (x.getRequestHeaders().getFirst("Host") != null ? x.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
		String cookie = x.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("PHPSESSID="))
					q.sid = c.substring(10);
		String route = seg.length >= 2 ? (seg[0] + "/" + seg[1]).toLowerCase() : "";
		Map<String, Object> json = new LinkedHashMap<>();
		synchronized (store) {
			store.log.add(x.getRequestMethod() + " " + route + " " + p);
			Integer uid = q.sid == null ? null : store.sessions.get(q.sid);
			q.uid = uid == null ? 0 : uid;
			Api.Ok r;
			try {
				r = api.call(route, q);
			} catch (Api.Fail f) {
				r = new Api.Ok(f.state, f.getMessage(), null);
			}
			json.put("state", r.state);
			json.put("msg", r.msg);
			json.put("data", r.data == null ? new LinkedHashMap<>() : r.data);
		}
		if (q.newSid != null)
			x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + q.newSid + "; Path=/");
		send(x, 200, "application/json; charset=utf-8", gson.toJson(Map.of("json", json)).getBytes(StandardCharsets.UTF_8));
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String type(byte[] f) {
		if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P')
			return "image/png";
		if (f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8)
			return "image/jpeg";
		return f.length > 0 && f[0] == '<' ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
	}

	private void reply(HttpExchange x, int status, Object o) throws IOException {
		send(x, status, "application/json", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** Qiniu's etag: 0x16 + sha1 for one 4 MB block, else 0x96 + sha1 of the blocks' sha1s. */
	static String etag(byte[] f) {
		int n = Math.max(1, (f.length + (1 << 22) - 1) >> 22);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++)
			all.writeBytes(sha1(java.util.Arrays.copyOfRange(f, i << 22, Math.min(f.length, (i + 1) << 22))));
		byte[] r = new byte[21];
		r[0] = (byte) (n == 1 ? 0x16 : 0x96);
		System.arraycopy(n == 1 ? all.toByteArray() : sha1(all.toByteArray()), 0, r, 1, 20);
		return Store.b64(r);
	}

	private static byte[] sha1(byte[] b) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void stored(HttpExchange x, String key, byte[] f) throws IOException {
		String hash = etag(f);
		if (key == null)
			key = hash;
		synchronized (store) {
			store.files.put(key, f);
		}
		reply(x, 200, Map.of("hash", hash, "key", key));
	}

	/** The SDK's FormUploader: multipart POST to the zone's up host with token, key, crc32, x:* and file. */
	private void formUpload(HttpExchange x, byte[] body) throws IOException {
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		int bi = ct == null ? -1 : ct.indexOf("boundary=");
		if (bi < 0) {
			reply(x, 400, Map.of("error", "not multipart"));
			return;
		}
		String delim = "--" + ct.substring(bi + 9).replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		byte[] file = null;
		for (int i = s.indexOf(delim); i >= 0; ) {
			int next = s.indexOf("\r\n" + delim, i + delim.length());
			if (next < 0)
				break;
			int hs = s.indexOf("\r\n", i) + 2, he = s.indexOf("\r\n\r\n", hs);
			if (hs > 1 && he > 0 && he < next) {
				String head = s.substring(hs, he);
				int ni = head.indexOf("name=\"");
				String name = ni < 0 ? "" : head.substring(ni + 6, head.indexOf('"', ni + 6));
				if (name.equals("file"))
					file = java.util.Arrays.copyOfRange(body, he + 4, next);
				else
					fields.put(name, new String(body, he + 4, next - he - 4, StandardCharsets.UTF_8));
			}
			i = next + 2;
		}
		if (!store.tokenOk(fields.get("token"))) {
			reply(x, 401, Map.of("error", "bad token"));
		} else if (file == null) {
			reply(x, 400, Map.of("error", "file is required"));
		} else if (fields.containsKey("crc32") && !fields.get("crc32").equals(String.valueOf(crc(file, 0, file.length)))) {
			reply(x, 406, Map.of("error", "crc32 not match"));
		} else {
			stored(x, fields.get("key"), file);
		}
	}

	private static long crc(byte[] b, int off, int len) {
		CRC32 c = new CRC32();
		c.update(b, off, len);
		return c.getValue();
	}

	/** The SDK's ResumeUploader: mkblk/<blockSize>, bput/<ctx>/<offset>, mkfile/<size>/key/<b64>/... with "Authorization: UpToken". */
	private void chunkUpload(HttpExchange x, String path, byte[] body) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("UpToken ") || !store.tokenOk(auth.substring(8))) {
			reply(x, 401, Map.of("error", "bad token"));
			return;
		}
		String[] seg = path.substring(1).split("/");
		if (seg[0].equals("mkfile")) {
			String key = null;
			for (int i = 2; i + 1 < seg.length; i += 2)
				if (seg[i].equals("key"))
					key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			synchronized (blocks) {
				for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
					ByteArrayOutputStream b = blocks.remove(ctx.trim());
					if (b == null) {
						reply(x, 701, Map.of("error", "context expired"));
						return;
					}
					b.writeTo(f);
				}
			}
			if (f.size() != Long.parseLong(seg[1]))
				reply(x, 400, Map.of("error", "file size mismatch"));
			else
				stored(x, key, f.toByteArray());
			return;
		}
		String ctx;
		long offset;
		synchronized (blocks) {
			ByteArrayOutputStream b;
			// Blocks stay in memory until mkfile removes them, with no expiry, so each ctx can be
			// used only once. The reply below has no expired_at field, unlike Qiniu's block
			// replies.
			if (seg[0].equals("mkblk")) {
				ctx = store.token(32);
				b = new ByteArrayOutputStream();
				blocks.put(ctx, b);
			} else {
				ctx = seg[1];
				b = blocks.get(ctx);
				if (b == null || b.size() != Long.parseLong(seg[2])) {
					reply(x, b == null ? 701 : 400, Map.of("error", "bad context or offset"));
					return;
				}
			}
			b.write(body);
			offset = b.size();
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("ctx", ctx);
		r.put("checksum", Store.b64(sha1(body)));
		r.put("crc32", crc(body, 0, body.length));
		r.put("offset", offset);
		r.put("host", "http://" + x.getRequestHeaders().getFirst("Host"));
		reply(x, 200, r);
	}
}
