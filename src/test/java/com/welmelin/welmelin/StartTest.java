package com.welmelin.welmelin;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void startReachesIntroductionThenMainActivityAfterLogin() throws Exception {
		com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
		assertEquals(".account.ActIntroduction", AppStart.launch());
		System.setProperty("start.login", "+86,13900000001,secret1");
		try {
			new AppStart().start();
		} finally {
			System.clearProperty("start.login");
		}
		assertEquals("13900000001", com.tortemex.sdk.action.ActionCommon.readPreference(org.robolectric.RuntimeEnvironment.getApplication(), "USERPHONE", ""));
		assertEquals(".activity.MainActivity", AppStart.launch());
	}
}
