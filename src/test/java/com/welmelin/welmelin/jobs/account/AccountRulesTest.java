/*
 * Checks the single rules the account jobs rely on: device-side checks for missing fields, which
 * screen each push type opens, the session-expired jump to login, and the style extra for the
 * following and fans lists. These checks mostly use the intents and toasts each screen gives back
 * at once. Only the expired-session case waits for the app's request to fail.
 */
package com.welmelin.welmelin.jobs.account;

import android.content.Intent;

import com.welmelin.welmelin.ActGuide;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActFullLogin;
import com.welmelin.welmelin.account.ActSignUp;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.me.ActMeCredits;
import com.welmelin.welmelin.activity.me.ActMeMyhome;

import org.junit.Test;

import static com.welmelin.welmelin.jobs.account.Acc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the account jobs rest on. */
public class AccountRulesTest extends AppTest {

	@Test
	public void accountScreensAskForWhatIsMissing() {
		ActFullLogin l = open(ActFullLogin.class, new Intent());
		// With both fields empty the phone is reported first; the password is reported only once a
		// phone is there.
		l.findViewById(R.id.btn_login).performClick();
		assertEquals(l.getString(R.string.empty_mobile_message), toast());
		text(l, R.id.et_phoneno, "13800087101");
		l.findViewById(R.id.btn_login).performClick();
		assertEquals(l.getString(R.string.empty_password_message), toast());

		// In sign-up mode the code button stays visible after being tapped without a phone, so no
		// countdown started.
		ActSignUp s = open(ActSignUp.class, new Intent().putExtra("type", ActSignUp.TYPE_SIGN_UP));
		s.findViewById(R.id.tv_verificationcode).performClick();
		// Strings are read through the login screen; both screens share the app's resources.
		assertEquals(l.getString(R.string.empty_mobile_message), toast());
		assertTrue(s.findViewById(R.id.tv_verificationcode).isShown());
		text(s, R.id.et_phoneno, "13800087101");
		s.findViewById(R.id.btn_finish).performClick();
		assertEquals(l.getString(R.string.empty_password_message), toast());

		// In reset-phone mode the code is checked instead of the password, which this flow hides,
		// as j7 shows.
		s = open(ActSignUp.class, new Intent().putExtra("type", ActSignUp.TYPE_RESET_PHONE));
		text(s, R.id.et_phoneno, "13800087101");
		s.findViewById(R.id.btn_finish).performClick();
		assertEquals(l.getString(R.string.empty_verification_code_message), toast());
	}

	@Test
	public void pushTargetsOpenTheirScreens() throws Exception {
		Backend.signIn("13800087201", "pw7201");
		// A Profile push opens the person screen, and the extra keys are renamed to lower case:
		// userId becomes userid, userName becomes username.
		MainActivity m = open(MainActivity.class, new Intent().putExtra("notificationType", "Profile").putExtra("userId", "7").putExtra("userName", "Bo"));
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(".activity.me.ActMePersoninfo", screen(i));
		assertEquals("7", i.getStringExtra("userid"));
		assertEquals("Bo", i.getStringExtra("username"));

		// GameDetail passes GameID on as an int extra to the game detail screen.
		m = open(MainActivity.class, new Intent().putExtra("notificationType", "GameDetail").putExtra("GameID", 2).putExtra("GameName", "街拍"));
		i = shadowOf(m).getNextStartedActivity();
		assertEquals(".activity.game.ActGameDetail", screen(i));
		assertEquals(2, i.getIntExtra("GameID", 0));

		// Without a notification type MainActivity starts nothing.
		m = open(MainActivity.class, new Intent());
		assertNull(shadowOf(m).getNextStartedActivity());

		// A guide brought to the front finishes without opening another screen.
		ActGuide g = open(ActGuide.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		assertTrue(g.isFinishing());
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void expiredSessionWithoutStoredLoginAsksToLogIn() throws Exception {
		Backend.signIn("13800087301", "pw7301");
		int id = user("13800087301").id;
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		// Logging out first clears the saved password, so the app has no stored login to fall back
		// on.
		h.findViewById(R.id.rl_logout).performClick();
		press(android.app.AlertDialog.BUTTON_POSITIVE);
		shadowOf(app()).clearNextStartedActivities();
		synchronized (store()) {
			store().sessions.values().removeIf(v -> v == id);
		}
		open(ActMeCredits.class, new Intent());
		Intent[] login = new Intent[1];
		// The login screen is looked for on the application's shadow, not on the credits screen,
		// and is waited for because it follows a failed request.
		assertTrue(Backend.waitUntil(() -> (login[0] = shadowOf(app()).getNextStartedActivity()) != null));
		assertEquals(".account.ActFullLogin", screen(login[0]));
		assertTrue(login[0].getBooleanExtra("sessionExpired", false));
	}

	@Test
	public void settingsRowsOpenFollowingAndFans() throws Exception {
		Backend.signIn("13800087401", "pw7401");
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_attention).performClick();
		// Following opens the list with style "0", and fans with style "1".
		assertEquals("0", shadowOf(h).getNextStartedActivity().getStringExtra("style"));
		h.findViewById(R.id.rl_fans).performClick();
		assertEquals("1", shadowOf(h).getNextStartedActivity().getStringExtra("style"));
	}
}
