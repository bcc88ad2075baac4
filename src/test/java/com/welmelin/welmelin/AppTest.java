package com.welmelin.welmelin;

import com.amap.api.maps2d.MapsInitializer;

import org.junit.Before;
import org.junit.runner.RunWith;

/** Base of the app's tests: the stand-in server, and the AMap map kept off the network before any MapView is made. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	@Before
	public void offlineMap() {
		MapsInitializer.setNetworkEnable(false);
	}
}
