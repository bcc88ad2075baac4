/*
 * An in-process HttpServer that the SDK tests point the SDK at. reply and serverError set what
 * each path returns; the handler thread consumes those settings and appends to requests. The test
 * thread reads requests after await has run the main looper until the SDK's callbacks fire. Queued
 * bodies and failing paths sit in concurrent collections because the handler runs on the server's
 * own thread. Call stop after each test to release the port.
 */
package com.tortemex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * HTTP on 127.0.0.1 for the SDK tests: answers each path with the bodies queued for it, in order,
 * and records every request's method, path and parameters (query and form body together).
 */
public class LoopbackResponder {
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}
	}

	/**
	 * Appended in arrival order by the server thread, and synchronized because tests read it from
	 * their own thread.
	 */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Queue<String>> replies = new ConcurrentHashMap<String, Queue<String>>();
	private final Set<String> failing = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public LoopbackResponder() throws IOException {
		// Port 0 lets the system pick a free port, which url then reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			// Form fields are added after the query fields, so a key present in both takes the
			// body's value.
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = exchange.getRequestURI().getPath();
			Queue<String> queue = replies.get(path);
			// A path whose queue is used up, or that never had one, gets an empty body.
			String body = queue == null || queue.isEmpty() ? "" : queue.poll();
			// Recorded before the reply is sent, so the request is already in the list by the time
			// the SDK's callback has run.
			requests.add(new Request(exchange.getRequestMethod(), path, params));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// A length of -1 tells HttpServer there is no body. A failing path still pops its next
			// queued body.
			exchange.sendResponseHeaders(failing.contains(path) ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void reply(String path, String body) {
		replies.computeIfAbsent(path, p -> new ArrayDeque<String>()).add(body);
	}

	/** Answers path with HTTP 500 from now on. */
	public void serverError(String path) {
		failing.add(path);
	}

	public Request last() {
		return requests.get(requests.size() - 1);
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper (where loopj and ListAction post their callbacks) until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 10 s. The short sleep gives the SDK's network threads time to deliver
		// before the looper runs again.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			// Each pair is split at its first = and both halves are URL-decoded; a repeated key
			// keeps its last value. A null or empty input, as for a request with no query, gives
			// an empty map.
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
