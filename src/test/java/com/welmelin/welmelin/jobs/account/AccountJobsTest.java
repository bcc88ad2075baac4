/*
 * These tests drive the account jobs through real screens against the test server: launch,
 * introduction, login, sign-up with an SMS code, inviter, password reset, phone change, auto-login
 * and log-out. Each test sets up accounts with Backend or Acc.stored and opens activities with
 * Acc.open. Since activities aren't linked, it opens the next screen from the intent the last one
 * started, and hands back results with receiveResult. Outcomes are checked in toasts, started
 * intents, saved preferences and the Store. Every phone is unique to its test, so tests don't
 * share accounts.
 */
package com.welmelin.welmelin.jobs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.ActGuide;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActFullLogin;
import com.welmelin.welmelin.account.ActIntroduction;
import com.welmelin.welmelin.account.ActInvitationCode;
import com.welmelin.welmelin.account.ActLoginPrefix;
import com.welmelin.welmelin.account.ActSignUp;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.me.ActMeCredits;
import com.welmelin.welmelin.activity.me.ActMeMyhome;
import com.welmelin.welmelin.constant.ConstantWelmelin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import static com.welmelin.welmelin.jobs.account.Acc.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1–J9: start, log in, sign up, inviter, password, phone, staying signed in, log out. */
public class AccountJobsTest extends AppTest {

	@Test
	public void j1_launchGoesToIntroWithoutLoginElseToMainAfterItsTimer() throws Exception {
		// With no saved login the guide goes to the introduction at once, with no wait.
		ActGuide g = open(ActGuide.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(".account.ActIntroduction", screen(shadowOf(g).getNextStartedActivity()));

		stored("13800080101", "pw0101");
		// A show time of now, a wifi network and a welcome key on the server set up the timed
		// splash path taken next.
		ActionCommon.writePreference(app(), "WELCOME_SHOW_TIME", System.currentTimeMillis());
		File welcome = new File(ConstantWelmelin.FILE_PATH, "welcomeImage.jpg");
		welcome.getParentFile().mkdirs();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		synchronized (store()) {
			store().welcomeKey = "game2.png";
		}
		try {
			// These push extras must come through unchanged on the MainActivity intent after the
			// timer.
			Intent push = new Intent(Intent.ACTION_MAIN).putExtra("notificationType", "Profile").putExtra("userId", "42").putExtra("userName", "Ann");
			g = open(ActGuide.class, push);
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Nothing has started yet, so the jump to MainActivity comes from the timer and not
			// from onCreate.
			assertNull(shadowOf(g).getNextStartedActivity());
			Intent main = next(g, 8);
			assertEquals(".activity.MainActivity", screen(main));
			assertEquals("42", main.getStringExtra("userId"));
			assertEquals("Ann", main.getStringExtra("userName"));
			assertTrue(g.isFinishing());
			// The welcome picture is fetched from the server and written to the file path made
			// above.
			assertTrue(Backend.waitUntil(() -> welcome.length() > 0));
		} finally {
			synchronized (store()) {
				// The key is reset even when an assertion fails, so later tests don't get a
				// welcome picture.
				store().welcomeKey = "";
			}
		}
		synchronized (store()) {
			// The login sent this device's client id and a version of "0.2" to the server.
			assertEquals(pref("CLIENTID"), user("13800080101").client);
			assertEquals("0.2", user("13800080101").device.get("version"));
		}

		// on a mobile network the saved picture shows a second later, unless the splash is gone by then
		ActionCommon.writePreference(app(), "WELCOME_SHOW_TIME", 0L);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<ActGuide> c = Robolectric.buildActivity(ActGuide.class, new Intent(Intent.ACTION_MAIN)).setup();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
		assertTrue(ActionCommon.readPreference(app(), "WELCOME_SHOW_TIME", 0L) > 0);
		// The activity is destroyed before the one-second idle, so the delayed picture step runs
		// with the splash gone; the test fails if that step throws.
		c.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void j2_introPagesAndButtons() {
		ActIntroduction a = open(ActIntroduction.class, new Intent());
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		// The pager has three pages, and the first shows the first slogan.
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals("用照片标记世界", text(a, R.id.txt_m));
		vp.setCurrentItem(2, false);
		// The condition is already true, so this is only one pass through Backend.waitUntil before
		// the page is read.
		Backend.waitUntil(() -> true);
		// After the jump to item 2 the test takes the pager's last child as the third page.
		assertEquals("炫宝或者曝光", ((TextView) vp.getChildAt(vp.getChildCount() - 1).findViewById(R.id.txt_m)).getText().toString());

		a.findViewById(R.id.btn_register).performClick();
		Intent signUp = shadowOf(a).getNextStartedActivity();
		// The sign-up screen is opened from the exact intent the button started, and its title
		// must be the register title.
		ActSignUp s = open(signUp);
		assertEquals(a.getString(R.string.titile_register), text(s, R.id.tv_title));

		a = open(ActIntroduction.class, new Intent());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(".account.ActFullLogin", screen(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void j3_logInWithCountryCodeFromTheList() throws Exception {
		// The same kind of number is registered under two country codes, so only the code chosen
		// in the list decides which account logs in.
		Backend.signUp("+852", "13800080301", "pw0301");
		Backend.signUp("+86", "13800080302", "pw0302");
		ActFullLogin a = open(ActFullLogin.class, new Intent());
		assertEquals("+86", text(a, R.id.tv_phoneno));
		a.findViewById(R.id.tv_phoneno).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		ActLoginPrefix p = open(pick);
		ListView lv = (ListView) p.findViewById(R.id.lv_position);
		assertTrue(lv.getAdapter().getCount() > 3);
		// List position 1 must map to +852, as the assertion after the result checks.
		lv.performItemClick(null, 1, 1);
		// Robolectric does not return results between activities, so the picker's result intent is
		// delivered to the login screen by hand.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("+852", text(a, R.id.tv_phoneno));

		text(a, R.id.et_phoneno, "13800080301");
		text(a, R.id.et_password, "wrong");
		a.findViewById(R.id.btn_login).performClick();
		// The server's wrong-password error reaches the user as a toast showing its code, and no
		// screen opens.
		assertTrue(toastIs("-20094:密码错误"));
		assertNull(shadowOf(a).getNextStartedActivity());

		text(a, R.id.et_password, "pw0301");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(".activity.MainActivity", screen(next(a, 10)));
		assertEquals("+852", pref("COUNTRYCODE"));
		assertEquals("13800080301", pref("USERPHONE"));
		// A good login saves the chosen country code, the phone and the server's user id.
		assertEquals("" + user("13800080301").id, pref("USERID"));
	}

	@Test
	public void j4_signUpWithTheSmsCodeAndTerms() throws Exception {
		ActFullLogin l = open(ActFullLogin.class, new Intent());
		l.findViewById(R.id.btn_sign_up).performClick();
		ActSignUp a = open(shadowOf(l).getNextStartedActivity());

		TextView terms = (TextView) a.findViewById(R.id.terms);
		ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		assertEquals(2, spans.length);
		// The first span opens the agreement screen with flag "1", the second with flag "4".
		spans[0].onClick(terms);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
		spans[1].onClick(terms);
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));

		// The number is typed with spaces, but the code is looked up under the digits alone with
		// country code "86", so the app must strip the spaces and the plus sign before asking.
		text(a, R.id.et_phoneno, "138 0008 0401");
		a.findViewById(R.id.tv_verificationcode).performClick();
		assertTrue(toastIs(a.getString(R.string.waiting_verfication_code)));
		String code = store().code("86", "13800080401");
		text(a, R.id.et_password, "pw0401");
		a.findViewById(R.id.btn_finish).performClick();
		// The empty code is caught on the device, so the toast is there at once, with no wait.
		assertEquals(a.getString(R.string.empty_verification_code_message), toast());

		text(a, R.id.et_verificationcode, code);
		a.findViewById(R.id.btn_finish).performClick();
		assertTrue(toastIs(a.getString(R.string.signup_succeed)));
		Intent inv = shadowOf(a).getNextStartedActivity();
		assertEquals(".account.ActInvitationCode", screen(inv));
		// After sign-up the inviter screen opens with type "1", and the new user's id and country
		// code are already saved.
		assertEquals("1", inv.getStringExtra("type"));
		assertEquals("" + user("13800080401").id, pref("USERID"));
		assertEquals("+86", pref("COUNTRYCODE"));
	}

	@Test
	public void j5_inviterAfterSignUpOrSkip() throws Exception {
		Backend.signUp("+86", "13800080501", "pw0501");
		Backend.signIn("13800080502", "pw0502");
		// Type "1" is the after-sign-up inviter flow that j4 leads to.
		ActInvitationCode a = open(ActInvitationCode.class, new Intent().putExtra("type", "1"));
		a.findViewById(R.id.btn_send).performClick();
		// The empty phone is rejected on the device before any request.
		assertEquals(a.getString(R.string.empty_mobile_message), toast());
		text(a, R.id.et_phoneno, "13800080501");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals(".activity.MainActivity", screen(next(a, 10)));
		// Sending records the inviter's user id on the new user and saves the inviter's phone.
		assertEquals(user("13800080501").id, user("13800080502").inviter);
		assertEquals("13800080501", pref("INVITER_PHONE"));

		a = open(ActInvitationCode.class, new Intent().putExtra("type", "1"));
		// Skip goes straight to MainActivity with no request, so the intent is there without
		// waiting.
		a.findViewById(R.id.btn_skip).performClick();
		assertEquals(".activity.MainActivity", screen(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void j6_forgotPasswordBeforeLoginAndChangeItInSettings() throws Exception {
		Backend.signUp("+86", "13800080601", "pw0601");
		ActFullLogin l = open(ActFullLogin.class, new Intent());
		l.findViewById(R.id.tv_forgotpassword).performClick();
		ActSignUp a = open(shadowOf(l).getNextStartedActivity());
		// From the login screen the reset flow leaves the phone field editable.
		assertTrue(a.findViewById(R.id.et_phoneno).isEnabled());
		text(a, R.id.et_phoneno, "13800080601");
		a.findViewById(R.id.tv_verificationcode).performClick();
		assertTrue(toastIs(a.getString(R.string.waiting_verfication_code)));
		text(a, R.id.et_password, "new0601");
		// The code sent is chosen to differ from the real one: if the real code is "000000" the
		// test uses "111111", otherwise "000000".
		text(a, R.id.et_verificationcode, "000000".equals(store().code("86", "13800080601")) ? "111111" : "000000");
		a.findViewById(R.id.btn_finish).performClick();
		assertTrue(toastIs("-20093:验证码错误"));
		String first = store().code("86", "13800080601");
		a.findViewById(R.id.tv_verification_again).performClick();
		// Asking again goes through a confirm dialog, and the server must then issue a new code
		// that differs from the first.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(toastIs(a.getString(R.string.waiting_verfication_code)));
		assertNotEquals(first, store().code("86", "13800080601"));
		text(a, R.id.et_verificationcode, store().code("86", "13800080601"));
		a.findViewById(R.id.btn_finish).performClick();
		assertTrue(toastIs(a.getString(R.string.change_password_succeed)));
		// A successful reset closes the screen.
		assertTrue(a.isFinishing());

		signedIn("13800080601", "new0601");
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_setting).performClick();
		a = open(shadowOf(h).getNextStartedActivity());
		assertEquals("13800080601", text(a, R.id.et_phoneno));
		// From settings the same screen opens with the signed-in phone filled in and locked, along
		// with its country code.
		assertFalse(a.findViewById(R.id.et_phoneno).isEnabled());
		assertEquals("+86", text(a, R.id.tv_phoneno));
	}

	@Test
	public void j7_changeTheBoundPhone() throws Exception {
		// A second account is made first, so its phone can be tried as an already registered
		// number.
		Backend.signUp("+86", "13800080702", "pw0702");
		signedIn("13800080701", "pw0701");
		int id = user("13800080701").id;
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_numsetting).performClick();
		ActSignUp a = open(shadowOf(h).getNextStartedActivity());
		// The password row is hidden in the phone-change flow.
		assertFalse(a.findViewById(R.id.rl_password).isShown());

		text(a, R.id.et_phoneno, "13800080702");
		a.findViewById(R.id.tv_verificationcode).performClick();
		assertTrue(toastIs(a.getString(R.string.waiting_verfication_code)));
		text(a, R.id.et_verificationcode, store().code("86", "13800080702"));
		a.findViewById(R.id.btn_finish).performClick();
		// The server rejects a phone that is already registered and shows its error code.
		assertTrue(toastIs("-20095:新手机号码已经注册过,请联系客服"));

		text(a, R.id.et_phoneno, "13800080703");
		a.findViewById(R.id.tv_verificationcode).performClick();
		assertTrue(toastIs(a.getString(R.string.waiting_verfication_code)));
		text(a, R.id.et_verificationcode, store().code("86", "13800080703"));
		a.findViewById(R.id.btn_finish).performClick();
		assertTrue(toastIs(a.getString(R.string.reset_mobile_succeed)));
		assertEquals("13800080703", pref("USERPHONE"));
		// The account keeps its id under the new phone, and the saved phone follows.
		assertEquals(id, user("13800080703").id);
	}

	@Test
	public void j8_autoLoginOnConnectivityAndAfterSessionLoss() throws Exception {
		Backend.signUp("+86", "13800080802", "pw0802");
		MainActivity m = signedIn("13800080801", "pw0801");
		int id = user("13800080801").id;
		// Auto-login copies the server's name, id, country code and login state into the
		// application.
		assertEquals(user("13800080801").name, app().getUserName());
		assertEquals("" + id, app().getCurrentUserId());
		assertEquals("+86", app().getUserCountryCode());
		assertTrue(app().isLogin());

		synchronized (store()) {
			// Deleting the user's server sessions makes the next request fail as if the session
			// were lost.
			store().sessions.values().removeIf(v -> v == id);
		}
		open(ActMeCredits.class, new Intent());
		// Opening credits must lead the app to log in again, which creates a new session for the
		// same id.
		assertTrue(Backend.waitUntil(() -> {
			synchronized (store()) {
				return store().sessions.containsValue(id);
			}
		}));
		ActMeCredits c = open(ActMeCredits.class, new Intent());
		// A second credits screen opened after re-login loads the referral number, which is the
		// user's phone.
		assertTrue(Backend.waitUntil(() -> "13800080801".equals(text(c, R.id.tv_referralno))));

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null network plus a connectivity broadcast makes the app show the no-network toast and
		// drop its login.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(toastIs(app().getString(R.string.no_network)));
		assertFalse(app().isLogin());

		shadowOf(cm).setActiveNetworkInfo(net);
		synchronized (store()) {
			// The user's password on the server is set to another account's, so the saved password
			// now fails when the network comes back.
			user("13800080801").pw = user("13800080802").pw;
		}
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(".ActGuide", screen(next(m, 10)));
		// A failed auto-login sends the app back to the guide and clears the saved password.
		assertEquals("", pref("USERPWD"));
	}

	@Test
	public void j9_logOut() throws Exception {
		signedIn("13800080901", "pw0901");
		int id = user("13800080901").id;
		long before;
		synchronized (store()) {
			// Sessions are counted before log-out, because earlier logins in this test may have
			// left more than one.
			before = store().sessions.values().stream().filter(v -> v == id).count();
		}
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_logout).performClick();
		// Cancelling the dialog keeps the saved password.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("pw0901", pref("USERPWD"));
		h.findViewById(R.id.rl_logout).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(".account.ActIntroduction", screen(shadowOf(h).getNextStartedActivity()));
		assertEquals("", pref("USERPWD"));
		assertEquals("", pref("USERID"));
		// Confirming goes to the introduction and clears the password and user id, but keeps the
		// phone for the next login.
		assertEquals("13800080901", pref("USERPHONE"));
		assertTrue(Backend.waitUntil(() -> {
			synchronized (store()) {
				// Log-out ends exactly one of the user's sessions on the server.
				return store().sessions.values().stream().filter(v -> v == id).count() == before - 1;
			}
		}));
	}
}
