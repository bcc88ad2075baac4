/*
 * Shared base for the card tests. Three Poster accounts are created once and kept in static
 * fields, and the signed-in user is restored before each test. cards() opens a detail screen
 * listing the chosen posts and waits until each has a row. The other helpers find a card's row by
 * post id, click or read views on it, answer dialogs, drain the main looper, read started intents,
 * and read the server store under its lock.
 */
package com.welmelin.welmelin.jobs.post;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.model.News;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as 13800100001 ("me"), with b and c posting; post cards opened in a detail list of chosen posts. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CardTest extends AppTest {
	static Poster me, b, c;
	ActDetailWithFragment act;

	@Before
	public void signIn() throws IOException {
		// Accounts are created only while me is still null, so later tests reuse the same three
		// users and ids.
		if (me == null) {
			me = new Poster("13800100001");
			b = new Poster("13800100002");
			c = new Poster("13800100003");
		}
		// The password follows the same rule Poster used at sign-up: pw followed by the phone.
		Backend.signIn(me.phone, "pw" + me.phone);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The detail list (type 999) of these posts, once every card shows. */
	ListView cards(String... ids) {
		// Type 999 with an ids extra asks the detail screen for exactly these posts.
		Intent i = new Intent(app(), ActDetailWithFragment.class).putExtra("type", 999)
				.putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList(ids)));
		act = Robolectric.buildActivity(ActDetailWithFragment.class, i).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.f_lv_home);
		// Each id must reach an attached row; the tall screen qualifier on the class keeps several
		// cards laid out at once.
		for (String id : ids)
			assertTrue(Backend.waitUntil(() -> card(lv, id) != null));
		return lv;
	}

	/**
	 * Scans only attached children, so a card that is scrolled away or removed gives null, which
	 * callers use to wait for removal.
	 */
	static View card(ListView lv, String id) {
		for (int k = 0; k < lv.getChildCount(); k++) {
			View v = lv.getChildAt(k);
			Object item = lv.getItemAtPosition(lv.getPositionForView(v));
			if (item instanceof News && ((News) item).id.equals(id))
				return v;
		}
		return null;
	}

	static View click(ListView lv, String id, int viewId) {
		View v = card(lv, id).findViewById(viewId);
		// performClick returns false when no listener ran, so a missing handler fails here rather
		// than as a later timeout.
		assertTrue(v.performClick());
		idle();
		return v;
	}

	static String text(ListView lv, String id, int viewId) {
		return ((TextView) card(lv, id).findViewById(viewId)).getText().toString();
	}

	/**
	 * Returns the latest dialog even after it is dismissed; callers check isShowing where that
	 * matters.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the open text dialog and confirms it. */
	static void answer(String text) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.et)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the app started, as the system hands its intent over: a parcelled copy. */
	static Intent next() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Null means no screen was started, which tests assert for taps that should do nothing.
		if (i == null)
			return null;
		// The intent is rewound with setDataPosition(0) and read back, so extras that cannot be
		// parcelled fail here.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	static <T> T store(Function<Store, T> f) {
		Store st = AppTestRunner.server.store;
		// The function runs while holding the store's lock, so it sees one consistent state and
		// should return quickly.
		synchronized (st) {
			return f.apply(st);
		}
	}

	static boolean serverUntil(Function<Store, Boolean> f) {
		// Polls the store through Backend.waitUntil until f yields true.
		return Backend.waitUntil(() -> store(f));
	}

	static int id(String s) {
		// Posts and users travel as id strings in the app, while the store keys them by int.
		return Integer.parseInt(s);
	}

	static void doubleTap(View v) {
		// Two down/up pairs at (10,10), 150 ms apart and each 50 ms long, make a double tap timed
		// from the current uptime.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
