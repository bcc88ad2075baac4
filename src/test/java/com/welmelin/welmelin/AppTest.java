/*
 * Every test that extends this class runs under AppTestRunner. Before each test it turns off
 * AMap's network use and recreates the app's folder; mkdirs does nothing if the folder already
 * exists.
 */
package com.welmelin.welmelin;

import com.amap.api.maps2d.MapsInitializer;
import com.welmelin.welmelin.constant.ConstantWelmelin;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * Base of the app's tests: the stand-in server, the AMap map kept off the network before any MapView is made, and the app's
 * folder (ConstantWelmelin.FILE_PATH keeps the first test's external storage for the whole sandbox) made again.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	@Before
	public void offlineMap() {
		MapsInitializer.setNetworkEnable(false);
		new File(ConstantWelmelin.FILE_PATH).mkdirs();
	}
}
