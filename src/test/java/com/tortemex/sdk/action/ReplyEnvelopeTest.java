/*
 * Robolectric tests of how IFNetworkGeneralAction and IFNetworkManager turn a
 * {"json":{state,msg,data}} reply into success or failure callbacks. They also cover what happens
 * when the session is lost, and whether failures with no callback are handled. Each test sets up
 * LoopbackResponder's replies, fires requests whose queryCode keys the outcome in replies, and
 * waits for the expected number of outcomes or requests. setUp points the SDK at the server with
 * Activity as the login screen, the preference keys for stored credentials and the login path, and
 * gives each test a fresh cookie store.
 */
package com.tortemex.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.tortemex.sdk.LoopbackResponder;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.SimpleModel;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyEnvelopeTest {
	/**
	 * Typed reply model, whose data is filled from the envelope's data object.
	 */
	public static class Named extends SimpleModel {
		public Payload data;

		public static class Payload {
			public String name;
		}
	}

	private LoopbackResponder server;
	private Application app;
	/**
	 * Written on whatever thread the callbacks run on and read by the test, hence concurrent.
	 */
	private final Map<Integer, String> replies = new ConcurrentHashMap<Integer, String>();
	private final IFOnNetworkListener listener = new IFOnNetworkListener() {
		@Override
		public void onSuccessReply(Object data, int queryCode) {
			// A success is stored as "ok " plus the payload's name for Named, or else the
			// envelope's msg. A failure is stored as "fail " plus the message passed in.
			replies.put(queryCode, "ok " + (data instanceof Named ? ((Named) data).data.name : ((SimpleModel) data).msg));
		}

		@Override
		public void onFailureReply(String msg, int queryCode) {
			replies.put(queryCode, "fail " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new LoopbackResponder();
		app = RuntimeEnvironment.getApplication();
		IFNetworkManager.init(app, server.url(), Activity.class, "USERPHONE", "USERPWD", "CLIENTID", "/account/login/");
		IFNetworkManager.setCookieStore(new BasicCookieStore());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void stateAboveZeroSucceedsOtherwiseFailsWithHint() throws Exception {
		// The first body starts with a byte-order mark, which must not stop it parsing. States 1
		// and 2 are above zero and succeed; 0 and -20093 fail.
		server.reply("/a/", "\uFEFF{\"json\":{\"state\":\"1\",\"msg\":\"ok\",\"data\":{\"name\":\"x\"}}}");
		server.reply("/b/", "{\"json\":{\"state\":\"2\",\"msg\":\"done\"}}");
		server.reply("/c/", "{\"json\":{\"state\":\"0\",\"msg\":\"no\"}}");
		server.reply("/d/", "{\"json\":{\"state\":\"-20093\",\"msg\":\"bad code\"}}");
		RequestParams params = new RequestParams();
		params.put("k", "v");
		IFNetworkGeneralAction.getData(app, listener, "/a/", params, Named.class, 1);
		IFNetworkGeneralAction.postSimpleData(app, listener, "/b/", params, 2);
		IFNetworkGeneralAction.getSimpleData(app, listener, "/c/", null, 3);
		IFNetworkGeneralAction.postData(app, listener, "/d/", null, SimpleModel.class, 4);
		LoopbackResponder.await(() -> replies.size() == 4);

		assertEquals("ok x", replies.get(1));
		assertEquals("ok done", replies.get(2));
		// A failed state reaches onFailureReply as the state string, not the msg: "0" rather than
		// "no".
		assertEquals("fail 0", replies.get(3));
		assertEquals("fail -20093", replies.get(4));
		// The GET call carries the params in its query and the POST in its form body.
		// LoopbackResponder merges both, so k=v is found either way.
		for (LoopbackResponder.Request r : server.requests) {
			if (r.path.equals("/a/") || r.path.equals("/b/")) {
				assertEquals(r.path.equals("/a/") ? "GET" : "POST", r.method);
				assertEquals("v", r.params.get("k"));
			}
		}
		// hintError shows a toast made of the code, a colon and that code's hint text.
		IFNetworkErrorHinter.hintError(app, "-20093");
		assertEquals("-20093:验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionLostOpensLoginOrLogsInAgain() throws Exception {
		// State -1001 marks a lost session, and the caller gets "Please relogin". With no
		// credentials stored, the SDK opens the login screen given to init, flagged so it can
		// start from the application context and clear the task.
		server.reply("/p/", "{\"json\":{\"state\":\"-1001\",\"msg\":\"login\"}}");
		IFNetworkGeneralAction.getSimpleData(app, listener, "/p/", null, 1);
		LoopbackResponder.await(() -> replies.size() == 1);
		assertEquals("fail Please relogin", replies.get(1));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("sessionExpired", false));
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// Credentials stored under the keys passed to init make the SDK log in again instead: it
		// POSTs them, plus platform 1, to the login path.
		ActionCommon.writePreference(app, "USERPHONE", "13800000000");
		ActionCommon.writePreference(app, "USERPWD", "secret");
		ActionCommon.writePreference(app, "CLIENTID", "cid");
		server.reply("/p/", "{\"json\":{\"state\":\"-1001\",\"msg\":\"login\"}}");
		IFNetworkGeneralAction.getSimpleData(app, listener, "/p/", null, 2);
		// Three requests are expected: the two /p/ calls and the login.
		LoopbackResponder.await(() -> server.requests.size() == 3);
		assertEquals("fail Please relogin", replies.get(2));
		LoopbackResponder.Request relogin = server.last();
		assertEquals("POST", relogin.method);
		assertEquals("/account/login/", relogin.path);
		assertEquals("13800000000", relogin.params.get("phone"));
		assertEquals("secret", relogin.params.get("password"));
		assertEquals("cid", relogin.params.get("clientID"));
		assertEquals("1", relogin.params.get("platform"));
	}

	@Test
	public void failuresWithoutCallbackAreDropped() throws Exception {
		// An unparsable body and an HTTP 500, each with a null listener; the handler must reach
		// onFinish for both without throwing.
		server.reply("/e/", "not json");
		server.serverError("/f/");
		AtomicInteger finished = new AtomicInteger();
		for (String path : new String[] {"/e/", "/f/"}) {
			IFNetworkManager.get(app, path, null, new IFNetworkResponseHandler<SimpleModel>(null, path, SimpleModel.class, 1) {
				@Override
				public void onFinish() {
					finished.incrementAndGet();
				}
			}, false);
		}
		LoopbackResponder.await(() -> finished.get() == 2);
	}
}
