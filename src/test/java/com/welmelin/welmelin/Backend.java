/*
 * Test helpers that talk to the StubServer directly over HTTP and reach into its Store. They
 * register accounts with the SMS code the store holds, log in for a session cookie, look up user
 * ids and count logged requests per route. The waiting helpers run the Robolectric main looper
 * while the app's replies arrive on other threads. Code that reads the store locks it, because the
 * server's threads write to it.
 */
package com.welmelin.welmelin;

import android.widget.EditText;

import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.account.ActFullLogin;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Another person's client of the stand-in server (signs accounts up with the SMS code from its log), and waiting for the app. */
public class Backend {

	/** Runs the main looper until the condition holds (the app's requests answer on other threads), at most 10 s. */
	public static boolean waitUntil(BooleanSupplier condition) {
		// Runs 200 rounds of 50 ms. It returns false on timeout instead of failing, so callers
		// decide what to do.
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Signs the account up (if new) and signs it in through the app's login screen, as a user would; leaves no started screen queued. */
	public static void signIn(String phone, String password) throws IOException {
		signUp("+86", phone, password);
		ActFullLogin act = Robolectric.buildActivity(ActFullLogin.class).setup().get();
		((EditText) act.findViewById(R.id.et_phoneno)).setText(phone);
		((EditText) act.findViewById(R.id.et_password)).setText(password);
		act.findViewById(R.id.btn_login).performClick();
		// Login counts as done once the USERPHONE preference holds this phone; otherwise it throws
		// after the wait.
		if (!waitUntil(() -> phone.equals(ActionCommon.readPreference(act, "USERPHONE", ""))))
			throw new IllegalStateException("login failed: " + phone);
		// Drops the screen the login opened, so a test's next getNextStartedActivity sees only its
		// own screens.
		shadowOf(act).clearNextStartedActivities();
	}

	/** Runs the main looper for about a second, for replies that change nothing to wait for. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1000;
		// The condition depends only on the clock, so this always runs the looper for the full
		// second.
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Waits until the stand-in has had more requests on the route than before, then settles while the app takes the reply. */
	public static void settle(String route, int before) {
		// before must be read from requests(route) before the action that sends the request.
		waitUntil(() -> requests(route) > before);
		settle();
	}

	/** How many requests to that route (lower case, e.g. "my/showhide") the stand-in has had. */
	public static int requests(String route) {
		synchronized (AppTestRunner.server.store) {
			// A log line counts only when it holds the route between spaces, so "my/show" does not
			// match "my/showhide".
			return (int) AppTestRunner.server.store.log.stream().filter(l -> l.contains(" " + route + " ")).count();
		}
	}

	public static String call(String path, String query) throws IOException {
		return call(null, path, query);
	}

	/** POSTs to the stand-in with that session cookie (null: none); returns the reply. */
	public static String call(String cookie, String path, String query) throws IOException {
		try (InputStream in = post(cookie, path, query).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs the account in over the stand-in's API; returns its session cookie. */
	public static String session(String phone, String password) throws IOException {
		// %2B is the URL-encoded +, while phone and password are sent as given. The cookie's
		// name=value is everything before the first semicolon of Set-Cookie.
		HttpURLConnection c = post(null, "/account/login/", "countryCode=%2B86&phone=" + phone + "&password=" + password);
		c.getInputStream().close();
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Signs the account up (password "pw" + phone) if new, names it (unless name is null) and returns its id. */
	public static int user(String phone, String name) throws IOException {
		signUp("+86", phone, "pw" + phone);
		// Renamed under the store's lock, because the server's threads also use the store.
		synchronized (AppTestRunner.server.store) {
			if (name != null)
				AppTestRunner.server.store.user(userId(phone)).name = name;
			return userId(phone);
		}
	}

	/** The stand-in's id of the account with that phone. */
	public static int userId(String phone) {
		synchronized (AppTestRunner.server.store) {
			// Scans all users in turn; an unknown phone throws after the loop.
			for (Store.User u : AppTestRunner.server.store.users.values())
				if (u.phone.equals(phone))
					return u.id;
		}
		throw new IllegalStateException(phone);
	}

	private static HttpURLConnection post(String cookie, String path, String query) throws IOException {
		// Every path is under /androidv0.2.php on the server named by welmelin.server.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("welmelin.server") + "/androidv0.2.php" + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		// Turning on output makes HttpURLConnection send a POST. query is written as the form body
		// unchanged, so callers must encode it.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(query.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/** Signs the account up unless it exists; countryCode as the app sends it ("+86"). */
	public static void signUp(String countryCode, String phone, String password) throws IOException {
		String cc = URLEncoder.encode(countryCode, "UTF-8");
		// Asking for the code makes the store record it. The code is then read back under the
		// country code without its + ("86") and the phone, and sent with the registration.
		call("/account/getMessauthcode/", "countryCode=" + cc + "&phone=" + phone);
		String code = AppTestRunner.server.store.code(countryCode.replace("+", ""), phone);
		call("/account/register/", "countryCode=" + cc + "&phone=" + phone + "&password=" + password + "&verifyCode=" + code);
	}
}
