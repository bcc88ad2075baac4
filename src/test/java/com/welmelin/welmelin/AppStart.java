/*
 * Runs the app's launch under AppTestRunner and prints where each launch leads. start launches
 * ActGuide and reports the next screen. When start.login is set, it also registers the account
 * through Backend, fills in and submits ActFullLogin, reports where that leads, and launches
 * ActGuide again to show the signed-in start. next polls a screen's started activities while
 * running the main looper.
 */
package com.welmelin.welmelin;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps2d.MapsInitializer;
import com.welmelin.welmelin.account.ActFullLogin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: the stand-in server, then the app as its host starts it (MUSoftApplication, then the launcher ActGuide);
 * prints the screen reached. With -Dstart.login=countryCode,phone,password it signs that account up on the stand-in
 * (if new), signs it in through the login screen, then starts the app again.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Runs only the start test and exits with 0 on success or 1 otherwise.
		System.exit(new JUnitCore().run(Request.method(AppStart.class, "start")).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		MapsInitializer.setNetworkEnable(false);
		System.out.println("ActGuide -> " + launch());
		// Given as countryCode,phone,password; an empty value skips the sign-in.
		String login = System.getProperty("start.login", "");
		if (!login.isEmpty()) {
			String[] a = login.split(",");
			Backend.signUp(a[0], a[1], a[2]);
			ActFullLogin act = Robolectric.buildActivity(ActFullLogin.class).setup().get();
			((android.widget.TextView) act.findViewById(R.id.tv_phoneno)).setText(a[0]);
			((android.widget.EditText) act.findViewById(R.id.et_phoneno)).setText(a[1]);
			((android.widget.EditText) act.findViewById(R.id.et_password)).setText(a[2]);
			act.findViewById(R.id.btn_login).performClick();
			// Allows up to 10 s for the login reply and the screen it opens.
			System.out.println("login -> " + next(act, 10));
			System.out.println("ActGuide -> " + launch());
		}
	}

	/** Launches ActGuide and returns the simple name of the screen it hands on to. */
	static String launch() {
		ActivityController<ActGuide> c = Robolectric.buildActivity(ActGuide.class, new Intent(Intent.ACTION_MAIN)).setup();
		return next(c.get(), 8);
	}

	static String next(Activity from, int seconds) {
		// Runs seconds * 10 rounds of 100 ms each. The sleep gives the app's network threads time
		// to reply, and idleFor also advances the main looper's clock, so delayed posts fire as
		// they would in real time.
		for (int i = 0; i < seconds * 10; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next.getComponent().getShortClassName();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return "interrupted";
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// If no screen started in time, returns "(finished)" when the screen closed itself, or
		// else its simple name followed by " (stayed)".
		return from.isFinishing() ? "(finished)" : from.getClass().getSimpleName() + " (stayed)";
	}
}
