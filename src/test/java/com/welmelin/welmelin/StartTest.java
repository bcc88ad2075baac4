/*
 * Checks the launch path end to end: with no saved login the app opens the introduction, and after
 * a login supplied through the start.login property it saves the phone and opens MainActivity.
 */
package com.welmelin.welmelin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

	@Test
	public void startReachesIntroductionThenMainActivityAfterLogin() throws Exception {
		assertEquals(".account.ActIntroduction", AppStart.launch());
		System.setProperty("start.login", "+86,13900000001,secret1");
		try {
			new AppStart().start();
		} finally {
			// The property is cleared even when start() throws, so it can't reach later tests in
			// the same JVM.
			System.clearProperty("start.login");
		}
		assertEquals("13900000001", com.tortemex.sdk.action.ActionCommon.readPreference(org.robolectric.RuntimeEnvironment.getApplication(), "USERPHONE", ""));
		assertEquals(".activity.MainActivity", AppStart.launch());
	}
}
