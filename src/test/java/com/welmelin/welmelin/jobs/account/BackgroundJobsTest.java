/*
 * Covers work that starts outside the app's own screens. A push message is turned into a
 * notification whose tap passes through ActGuide and MainActivity to the post. A view link
 * resolves straight to the detail screen. A crash is written to a log file, reported to the server
 * and passed on to the handler that was set before. Posts are put in the Store with Acc.post, and
 * each check waits until the detail screen's text shows the right post's content.
 */
package com.welmelin.welmelin.jobs.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.ActGuide;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.crash.CrashHandler;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.welmelin.welmelin.jobs.account.Acc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J55–J57: a push opened, a link to a post, a crash reported. */
public class BackgroundJobsTest extends AppTest {

	@Test
	public void j55_pushNotificationOpensThePost() throws Exception {
		Backend.signIn("13800086501", "pw6501");
		int uid = user("13800086501").id;
		// Two posts exist, and the push names the second, so opening the wrong post would fail the
		// content check.
		post(uid, 1, 0);
		int second = post(uid, 1, 0);
		ActionCommon.writePreference(app(), "WELCOME_SHOW_TIME", System.currentTimeMillis());
		String payload = "{\"title\":\"Welmelin\",\"message\":\"Bo liked your photo\",\"json\":{\"notificationType\":\"PhotoDetail\",\"postId\":\"" + second + "\"}}";
		// The push arrives as a broadcast whose payload extra holds the JSON as UTF-8 bytes; its
		// inner json object carries the target.
		app().sendBroadcast(new Intent("com.igexin.sdk.action.welmelin").putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		Backend.waitUntil(() -> true);

		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification is posted, with the message text as its body.
		assertEquals(1, shown.size());
		assertEquals("Bo liked your photo", shadowOf(shown.get(0)).getContentText());
		// The notification's saved intent is what a tap would launch; it goes through the guide
		// first.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		ActGuide g = open(ActGuide.class, tap);
		Intent main = next(g, 8);
		assertEquals("" + second, main.getStringExtra("postId"));
		MainActivity m = open(main);
		// MainActivity forwards the postId to the detail screen it starts at once.
		ActDetailWithFragment d = open(shadowOf(m).getNextStartedActivity());
		assertTrue(Backend.waitUntil(() -> shown(d.getWindow().getDecorView()).contains("j8 post " + second)));
	}

	@Test
	public void j56_linkToAPostOpensIt() throws Exception {
		Backend.signIn("13800086601", "pw6601");
		int uid = user("13800086601").id;
		int first = post(uid, 1, 0);
		int second = post(uid, 1, 0);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("welmelin://p/" + first));
		// The link resolves through the manifest to the detail screen with no other app code
		// involved.
		ResolveInfo ri = app().getPackageManager().resolveActivity(view, 0);
		assertEquals(ActDetailWithFragment.class.getName(), ri.activityInfo.name);
		ActDetailWithFragment d = open(ActDetailWithFragment.class, view);
		assertTrue(Backend.waitUntil(() -> shown(d.getWindow().getDecorView()).contains("j8 post " + first)));
		// Only the linked post's content is shown, not the other post's.
		assertFalse(shown(d.getWindow().getDecorView()).contains("j8 post " + second));
	}

	@Test
	public void j57_crashIsLoggedAndReported() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// This handler stands in for whatever handled crashes before, so the test can see that
		// CrashHandler passes the exception on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			handedOn.add(e);
			e.printStackTrace();
		});
		try {
			// The log directory must exist before the crash happens.
			new File(ConstantWelmelin.FILE_PATH).mkdirs();
			CrashHandler.getInstance().init(app());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("j8 boom");
			});
			t.start();
			// The wait is capped at ten seconds, so a thread that hangs can't stall the suite.
			t.join(10000);
			assertEquals("j8 boom", handedOn.get(0).getMessage());
			synchronized (store()) {
				// The report reaches the server as an error entry that starts with the crash path
				// and holds the message.
				assertTrue(store().errors.stream().anyMatch(e -> e.startsWith("system/commitcrash") && e.contains("j8 boom")));
			}
			File[] logs = new File(ConstantWelmelin.FILE_PATH).listFiles((dir, name) -> name.startsWith("crash-"));
			// The crash file starts with "crash-" and holds the exception's type and message.
			assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: j8 boom"));
		} finally {
			// The old default handler is put back even when an assertion fails, so later tests
			// keep normal crash handling.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
