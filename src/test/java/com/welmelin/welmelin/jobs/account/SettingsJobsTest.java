/*
 * Tests the settings jobs and the screens that no control opens, each started directly with
 * Acc.open. Most tests change the Store, work through the screen, and read the toasts, dialogs,
 * web views or intents that follow. Server-side settings that a test changes are put back in a
 * finally block. Contacts come from AddressBook.set, which decides what the invite and referral
 * lists show.
 */
package com.welmelin.welmelin.jobs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.welmelin.welmelin.AddressBook;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.explore.ActExploreAddReferralCode;
import com.welmelin.welmelin.activity.explore.ActQuestion;
import com.welmelin.welmelin.activity.me.ActMeChangepassword;
import com.welmelin.welmelin.activity.me.ActMeCredits;
import com.welmelin.welmelin.activity.me.ActMeMyhome;
import com.welmelin.welmelin.activity.me.ActMeNumSetting;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.model.Codes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

import static com.welmelin.welmelin.jobs.account.Acc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J50–J54 and the screens no control opens: info pages, update, cache, inviter, credits, password, number, referral code, FAQ. */
public class SettingsJobsTest extends AppTest {

	@Test
	public void j50_infoPages() throws Exception {
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_search).performClick();
		Intent privacy = shadowOf(h).getNextStartedActivity();
		// Each row gives the flag, the asset URL that must load and a title fragment; a null flag
		// means the intent from the privacy row is used instead, and a null title skips the title
		// check.
		String[][] pages = { { "1", "file:///android_asset/terms_cn.html", "用户协议" }, { "2", "file:///android_asset/origin_cn.html", null },
				{ "3", "file:///android_asset/rule.html", null }, { null, "file:///android_asset/privacy_cn.html", "隐私政策" },
				{ "5", "file:///android_asset/howto.html", "使用帮助" } };
		for (String[] p : pages) {
			Intent i = p[0] == null ? privacy : new Intent().putExtra("flag", p[0]);
			ActUserAgreement a = open(ActUserAgreement.class, i);
			assertEquals(p[1], shadowOf((WebView) a.findViewById(R.id.wv_useragreement)).getLastLoadedUrl());
			// Opening the asset throws if the file is missing from the APK's assets, so this
			// checks that the page exists.
			a.getAssets().open(p[1].replace("file:///android_asset/", "")).close();
			if (p[2] != null)
				assertTrue(text(a, R.id.tv_title).contains(p[2]));
		}
	}

	@Test
	public void j51_checkForUpdateDownloadsAndInstalls() throws Exception {
		Backend.signIn("13800085101", "pw5101");
		Store st = store();
		// The APK is served from the Store's files, and its URL points at this server's base from
		// the welmelin.server property.
		byte[] apk = "PK new version".getBytes();
		synchronized (st) {
			st.files.put("j8.apk", apk);
			st.versionUrl = System.getProperty("welmelin.server") + "/files/j8.apk";
			st.latestVersion = "0.2";
		}
		new File(ConstantWelmelin.FILE_PATH).mkdirs();
		try {
			ActMeMyhome h = open(ActMeMyhome.class, new Intent());
			ShadowDialog.reset();
			// The request count is taken before the tap, so settle can wait for this exact check
			// to finish.
			int asked = Backend.requests("system/checkversion");
			h.findViewById(R.id.rl_checkversion).performClick();
			Backend.settle("system/checkversion", asked);
			// A latest version of "0.2", the same version the app reported in j1, brings up no
			// dialog.
			assertNull(ShadowDialog.getLatestDialog());

			synchronized (st) {
				st.latestVersion = "0.3";
				st.versionDescription = "更快";
			}
			h.findViewById(R.id.rl_checkversion).performClick();
			assertTrue(Backend.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null));
			// A newer version brings up a dialog that shows the version and its description on two
			// lines.
			assertEquals("发现新版本 0.3\n更快", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			press(AlertDialog.BUTTON_POSITIVE);
			Intent install = next(h, 10);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Confirming downloads the file and starts an install intent whose data path holds
			// exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			synchronized (st) {
				// The version fields are reset even when an assertion fails, so later tests don't
				// see this update.
				st.latestVersion = "1.0";
				st.versionUrl = st.versionDescription = "";
			}
		}
	}

	@Test
	public void j52_clearCache() throws Exception {
		File cached = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + "/images/j8.cnt");
		cached.getParentFile().mkdirs();
		// A 1536-byte file gives 1536 / 1024 = 1.5 KB; the check fixes the start and the end of
		// the message, so trailing digits after 1.5 are allowed.
		Files.write(cached.toPath(), new byte[1536]);
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_clear).performClick();
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.startsWith("当前缓存大小为：1.5") && msg.endsWith("KB\n是否清除缓存？"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming clears the cache and shows the completion toast.
		assertTrue(toastIs("清除缓存完成"));
	}

	@Test
	public void j53_setTheInviterLater() throws Exception {
		Backend.signUp("+86", "13800085301", "pw5301");
		Backend.signIn("13800085302", "pw5302");
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		// The inviter row becomes clickable only after the screen has loaded that no inviter is
		// set.
		assertTrue(Backend.waitUntil(() -> h.findViewById(R.id.rl_inviter_setting).isClickable()));
		h.findViewById(R.id.rl_inviter_setting).performClick();
		Intent i = shadowOf(h).getNextStartedActivity();
		// From settings the inviter screen opens with type "2", and sending closes it with a
		// result.
		assertEquals("2", i.getStringExtra("type"));
		Activity inv = open(i);
		text(inv, R.id.et_phoneno, "13800085301");
		inv.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitUntil(inv::isFinishing));
		shadowOf(h).receiveResult(i, Activity.RESULT_OK, shadowOf(inv).getResultIntent());
		// The returned result shows the inviter as country code and phone, and the row locks so
		// the inviter can't be set twice.
		assertEquals("+86-13800085301", text(h, R.id.tv_invitation_code));
		assertFalse(h.findViewById(R.id.rl_inviter_setting).isClickable());

		ActMeMyhome again = open(ActMeMyhome.class, new Intent());
		// A new settings screen loads the same inviter from the server.
		assertTrue(Backend.waitUntil(() -> "+86-13800085301".equals(text(again, R.id.tv_invitation_code))));
	}

	@Test
	public void j54_creditsAndInvitingContacts() throws Exception {
		Backend.signUp("+86", "13800085402", "pw5402");
		Backend.signIn("13800085401", "pw5401");
		int me = user("13800085401").id;
		post(me, 2, 0);
		// Two posts, with 2 and 1 pictures and one award of 30, give the expected 3 credits and an
		// award of 30.0.
		post(me, 1, 30);
		// One contact is a registered account, typed with spaces, and the other is not registered.
		AddressBook.set("Bo", "138 0008 5402", "Cy", "13800085499");
		ActMeMyhome h = open(ActMeMyhome.class, new Intent());
		h.findViewById(R.id.rl_credits).performClick();
		ActMeCredits c = open(shadowOf(h).getNextStartedActivity());
		assertTrue(Backend.waitUntil(() -> "13800085401".equals(text(c, R.id.tv_referralno))));
		assertEquals("3", text(c, R.id.tv_creditsno));
		assertEquals("30.0", text(c, R.id.tv_awardno));

		c.findViewById(R.id.rl_invite).performClick();
		Activity g = open(shadowOf(c).getNextStartedActivity());
		ListView lv = (ListView) g.findViewById(R.id.lv_codes);
		// Both contacts are listed, and populateItems builds the row views so position 1 can be
		// clicked.
		assertTrue(Backend.waitUntil(() -> lv.getAdapter().getCount() == 2));
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent sms = shadowOf(g).getNextStartedActivity();
		assertEquals("smsto:13800085499", sms.getDataString());
		// Position 1 is the unregistered contact, so an SMS invite to that number opens, with the
		// user's own phone in its body.
		assertTrue(sms.getStringExtra("sms_body").contains("13800085401"));
	}

	@Test
	public void changePasswordScreen() throws Exception {
		Backend.signIn("13800085501", "pw5501");
		ActMeChangepassword a = open(ActMeChangepassword.class, new Intent());
		text(a, R.id.et_oldpassworld, "nope");
		text(a, R.id.et_newpassworld, "new5501");
		a.findViewById(R.id.btn_summit).performClick();
		// A wrong old password is caught without waiting for the server.
		assertEquals("密码不正确", toast());
		text(a, R.id.et_oldpassworld, "pw5501");
		text(a, R.id.et_newpassworld, "new5501");
		a.findViewById(R.id.btn_summit).performClick();
		// The screen stays open until the server answers, then saves the new password and closes.
		assertFalse(a.isFinishing());
		assertTrue(toastIs("修改密码成功"));
		assertEquals("new5501", pref("USERPWD"));
		assertTrue(a.isFinishing());
		// A direct login with the new password must succeed; %2B is the URL encoding of the plus
		// sign.
		assertTrue(Backend.call("/account/login/", "countryCode=%2B86&phone=13800085501&password=new5501").contains("\"state\":\"1\""));
	}

	@Test
	public void changeNumberScreen() throws Exception {
		Backend.signIn("13800085601", "pw5601");
		ActMeNumSetting a = open(ActMeNumSetting.class, new Intent());
		text(a, R.id.et_newnum, "13800085602");
		a.findViewById(R.id.btn_verificationcode).performClick();
		assertTrue(toastIs("请等待手机短信"));
		// After a code request the code button is disabled.
		assertFalse(a.findViewById(R.id.btn_verificationcode).isEnabled());
		text(a, R.id.et_verificationcode, store().code("86", "13800085602"));
		a.findViewById(R.id.btn_submit).performClick();
		// A missing password is caught on the device; a wrong one is rejected by the server with
		// its error code.
		assertEquals("请输入密码", toast());
		text(a, R.id.et_pwd, "wrong");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastIs("-20094:密码错误"));
		text(a, R.id.et_pwd, "pw5601");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastIs("重新绑定手机号码成功"));
		assertEquals("13800085602", pref("USERPHONE"));
		// On success the saved phone changes, and the server has a user under the new number.
		assertNotNull(user("13800085602"));
	}

	@Test
	public void referralCodeScreenWithCodesFromContacts() throws Exception {
		Backend.signUp("+86", "13800085702", "pw5702");
		Backend.signIn("13800085701", "pw5701");
		// Of the three contacts only the first is another registered account; the second is
		// unknown and the third is the user.
		AddressBook.set("Di", "13800085702", "Ed", "13800085798", "Me", "13800085701");
		ActExploreAddReferralCode a = open(ActExploreAddReferralCode.class, new Intent());
		text(a, R.id.et_referral_code, "13800085701");
		a.findViewById(R.id.btn_submit).performClick();
		// The user's own phone is rejected on the device, as is a code that matches no account.
		assertEquals("自身邀请码无效，请重新填写", toast());
		text(a, R.id.et_referral_code, "55500000");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("邀请码55500000无效，请重新填写", toast());

		a.findViewById(R.id.btn_referralcode).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		Activity g = open(i);
		ListView lv = (ListView) g.findViewById(R.id.lv_codes);
		// The contact list offers only the registered contact who is not the user.
		assertTrue(Backend.waitUntil(() -> lv.getAdapter().getCount() == 1));
		assertEquals("13800085702", ((Codes) lv.getAdapter().getItem(0)).code);
		lv.performItemClick(null, 0, 0);
		// The picked code comes back as a result, which is delivered by hand and fills the field.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(g).getResultIntent());
		assertEquals("13800085702", text(a, R.id.et_referral_code));
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastIs("修改邀请码成功"));
		// Submitting the picked code makes that contact's account the user's inviter.
		assertEquals(user("13800085702").id, user("13800085701").inviter);

		Activity s = open(i);
		s.findViewById(R.id.btn_system).performClick();
		ListView sys = (ListView) s.findViewById(R.id.lv_codes);
		// The system tab lists exactly one code, and the test expects it to be "93468".
		assertTrue(Backend.waitUntil(() -> sys.getAdapter().getCount() == 1 && "93468".equals(((Codes) sys.getAdapter().getItem(0)).code)));
	}

	@Test
	public void questionsOpenTheirAnswers() throws Exception {
		Backend.signIn("13800085801", "pw5801");
		ActQuestion q = open(ActQuestion.class, new Intent());
		ListView lv = (ListView) q.findViewById(R.id.lv_question);
		// Each tap needs at least four questions and the row views that populateItems builds.
		assertTrue(Backend.waitUntil(() -> lv.getAdapter().getCount() >= 4));
		shadowOf(lv).populateItems();
		lv.performItemClick(null, 2, 2);
		Intent web = shadowOf(q).getNextStartedActivity();
		assertEquals(".activity.explore.ActWeb", web.getComponent().getShortClassName());
		Activity w = open(web);
		String url = shadowOf((WebView) w.findViewById(R.id.wv_useragreement)).getLastLoadedUrl();
		// Item 2 opens a web screen that loads the server's faq2 page.
		assertTrue(url, url.endsWith("/files/faq2.html"));
		lv.performItemClick(null, 3, 3);
		// Item 3 opens the feedback screen instead of a web page.
		assertEquals(".activity.explore.ActExploreAddFeedback", shadowOf(q).getNextStartedActivity().getComponent().getShortClassName());
	}
}
