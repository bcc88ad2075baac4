/*
 * Sets up shared services once per process, then holds login, location and selection state for the
 * rest of the app. onCreate configures the Fresco image pipeline with a disk cache and a cache key
 * factory that trims certain image URLs. It then creates the external directory and initializes
 * the image manager, the network layer (given the login screen and login URL) and the crash
 * handler. Screens reach the state by casting the application context, as ActFullLogin does.
 * Location and user-id getters fall back to stored preferences when their fields are empty.
 */
package com.welmelin.welmelin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.manager.IFImageManager;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MUFileUtil;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.PersistentCookieStore;
import com.orm.SugarApp;
import com.welmelin.welmelin.account.ActFullLogin;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MUSoftApplication extends SugarApp {	
	private int userStatus = 0;
	/**
	 * Starts as null, but clearData sets it to an empty string, so callers may see either when no
	 * session is active.
	 */
	private String sessionId = null;
	private String userName = "";
	private String userPhone = "";
	private String userCountryCode = "";
	private String userId = "";
	private String userLogo = "";
	private String codeUser;
	private String key;
	private String userCategory;
	private String unionID;
	/**
	 * A lat or lng of 0 counts as unset: getLat and getLng then fall back to the stored preference
	 * or a default.
	 */
	public double lat;
	public double lng;
	private String Name = "";
	/**
	 * onCreate creates this directory, and creates the same path again through MUFileUtil.makeDir.
	 */
	public String headIconPath = Environment.getExternalStorageDirectory().getPath() + "/welmelin/";
	
	/**
	 * Public and replaceable: resetPaths and setPaths swap the list object, so a reference taken
	 * earlier from getPaths keeps pointing at the old list.
	 */
	public ArrayList<String> paths = new ArrayList<String>();
	public ArrayList<Activity> actList = new ArrayList<>();
	
	private boolean isLogin = false;
	private int netType = -1;
	/**
	 * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load once
	 * onCreate and the libraries it initializes run.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MULog.setDEBUG(true);

		// 1024 * 1024 * 200 is 209,715,200 bytes, kept in an "images" folder inside a directory
		// named after the package on external storage.
		DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder().setMaxCacheSize(1024 * 1024 * 200).setBaseDirectoryPath(
				new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getPackageName())).setBaseDirectoryName("images").build();
		// Each key method below passes the request URI through getCacheKeySourceUri, so URLs that
		// differ only from "e=" onward share one cache entry in memory and on disk.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
				.setMainDiskCacheConfig(mainDiskCacheConfig).setCacheKeyFactory(new CacheKeyFactory() {
					@Override
					public CacheKey getBitmapCacheKey(ImageRequest request) {
						return new BitmapMemoryCacheKey(getCacheKeySourceUri(request.getSourceUri()).toString(), request.getResizeOptions(),
								request.getAutoRotateEnabled(), request.getImageDecodeOptions(), null, null);
					}

					@Override
					public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request) {
						// The postprocessor's key and class name join the key, so the same image
						// with different postprocessing is cached separately. Without a
						// postprocessor both stay null, which gives the same key as
						// getBitmapCacheKey.
						final Postprocessor postprocessor = request.getPostprocessor();
						CacheKey postprocessorKey = null;
						String postprocessorName = null;
						if (postprocessor != null) {
							postprocessorKey = postprocessor.getPostprocessorCacheKey();
							postprocessorName = postprocessor.getClass().getName();
						}
						return new BitmapMemoryCacheKey(getCacheKeySourceUri(request.getSourceUri()).toString(), request.getResizeOptions(),
								request.getAutoRotateEnabled(), request.getImageDecodeOptions(), postprocessorKey, postprocessorName);
					}

					@Override
					public CacheKey getEncodedCacheKey(ImageRequest request) {
						return new SimpleCacheKey(getCacheKeySourceUri(request.getSourceUri()).toString());
					}

					// Strips the "e=" query part from image host URLs so the cache key stays stable
					@Override
					public Uri getCacheKeySourceUri(Uri sourceUri) {
						String u = sourceUri.toString();
						// Only the two listed hosts are rewritten, and only when "e=" appears
						// somewhere in the string.
						if ((u.startsWith("http://images.cdnbucket.example") || u.startsWith("http://img.photocdn.example")) && u.indexOf("e=") != -1) {
							String e = sourceUri.getQueryParameter("e");
							String url = "";
							if (e != null) {
								url = u.substring(0, u.indexOf("e=" + e));
							} else {
								url = u.substring(0, u.indexOf("e="));
							}
							return Uri.parse(url);
						}
						return sourceUri;
					}
				}).build();
		// Fresco.initialize must run before any SimpleDraweeView is inflated, such as the pager
		// backgrounds in ActIntroduction.
		Fresco.initialize(this, config);

		File headIconFile = new File(headIconPath);
		if (!headIconFile.exists()) {
			headIconFile.mkdirs();
		}

		new IFImageManager().initDefault(getApplicationContext());

		// The preference keys passed here are the ones ActFullLogin writes after a successful
		// login, and ActFullLogin is also passed as the login screen class.
		IFNetworkManager.init(this.getApplicationContext(), ConstantUrl.BASE, ActFullLogin.class, "USERPHONE", "USERPWD", "CLIENTID", ConstantUrl.ACCOUNT_LOGIN);
		IFNetworkManager.setTimeout(60000);
		IFNetworkManager.setCookieStore(new PersistentCookieStore(this));

		String sdcardTempFilePath = Environment.getExternalStorageDirectory().getPath() + "/welmelin/";
		MUFileUtil.makeDir(sdcardTempFilePath);

		CrashHandler.getInstance().init(getApplicationContext());
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public void setNetType(int type) {
		netType = type;
	}
	
	public int getNetType() {
		return netType;
	}
	
	public ArrayList<String> getPaths() {
		return paths;
	}
	
	public void addPaths(String path) {
		paths.add(path);
	}
	
	public void removePaths(int position) {
		paths.remove(position);
	}
	
	public void resetPaths() {
		paths = new ArrayList<String>();
	}
	
	/**
	 * Stores the caller's list itself, so later changes made by either side are shared.
	 */
	public void setPaths(ArrayList<String> path) {
		paths = path;
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * Only the session fields are reset; userId, userPhone, userLogo, userCountryCode, isLogin and
	 * paths keep their values.
	 */
	public void clearData() {
		userStatus = 0;
		sessionId = "";
		userName = "";
		Name = "";
		codeUser = "";
		userCategory = "";
		key = "";
		unionID = "";
	}

	/**
	 * The other keys ActFullLogin writes, such as "USERPHONE" and "USERID", are left in place.
	 */
	public void clearPref() {
		ActionCommon.removePreference(getApplicationContext(), "USERNAME");
		ActionCommon.removePreference(getApplicationContext(), "USERPWD");
	}

	public String getIMEI() {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			// If getDeviceId returns null, toLowerCase throws and control moves to the catch
			// branch.
			deviceId = tm.getDeviceId().toLowerCase();

			// When the reported id equals this fixed string, a stored "emu" id is reused, or a new
			// one is built from a random number below 1e12.
			if (deviceId.equals("000000000000000")) {
				String storedDeviceId = ActionCommon.readPreference(this, "EMULATOR_DEVICE_ID", "");
				// The stored value already carries the suffix, so it is stripped here and added
				// again below: "emu42_iwindreporter" becomes "emu42", then "emu42_iwindreporter"
				// again, so the suffix never repeats.
				deviceId = storedDeviceId.startsWith("emu") ? storedDeviceId.replace("_iwindreporter", "") : "emu" + (long) (Math.random() * 1000000000000L);
			}
			deviceId = deviceId + "_iwindreporter";
			MULog.i("deviceid", "deviceId=" + deviceId);
			// Each path through the try block stores its result under "EMULATOR_DEVICE_ID", real
			// device ids included.
			ActionCommon.writePreference(this, "EMULATOR_DEVICE_ID", deviceId);
		} catch (Exception e) {
			// Returns the stored value unchanged, suffix included. On the first failure it instead
			// builds an "emu" id from a time-seeded Random; that id may be negative and has no
			// suffix.
			String storedEmulatorDeviceId = ActionCommon.readPreference(this, "EMULATOR_DEVICE_ID", "");

			if (storedEmulatorDeviceId.equals("")) {
				deviceId = "emu" + new Random(System.currentTimeMillis()).nextLong();
				MULog.i("deviceid", "Exception not contains deviceId=" + deviceId);
				ActionCommon.writePreference(this, "EMULATOR_DEVICE_ID", deviceId);
			} else {
				deviceId = storedEmulatorDeviceId;
			}

		}
		return deviceId;
	}

	/**
	 * 获取app版本名
	 */
	public String getAppVersion() {
		// "0.1" is returned when the version name is null or empty, or when the package lookup
		// throws.
		String version = "0.1";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			if (info.versionName != null && info.versionName.length() > 0) {
				version = info.versionName;
			}
		} catch (Exception e) {
			version = "0.1";
		}
		return version;
	}

	/** userStatus */
	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	/** SessionId */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** UserName */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// get and set codeUser and key
	public String getCodeUser() {
		return codeUser;
	}

	public void setCodeUser(String codeUser) {
		this.codeUser = codeUser;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUserCategory() {
		return userCategory;
	}

	public void setUserCategory(String userCategory) {
		this.userCategory = userCategory;
	}

	public String getUnionID() {
		return unionID;
	}

	public synchronized void setUnionID(String unionID) {
		this.unionID = unionID;
	}

	/**
	 * If the field is 0, the "LONGITUDE" preference is read. ConstantWelmelin.DEFAULT_LNG is used
	 * when that preference is "0" or absent; for example, lng 0 with a preference of "113.2"
	 * returns 113.2.
	 */
	public double getLng() {
		if (lng == 0) {
			if (ActionCommon.readPreference(getApplicationContext(), "LONGITUDE", "0").equals("0")) {
				return ConstantWelmelin.DEFAULT_LNG;
			} else {
				return Double.valueOf(ActionCommon.readPreference(getApplicationContext(), "LONGITUDE", "0"));
			}
		}
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Same fallback as getLng, using "LATITUDE" and ConstantWelmelin.DEFAULT_LAT.
	 */
	public double getLat() {
		if (lat == 0) {
			if (ActionCommon.readPreference(getApplicationContext(), "LATITUDE", "0").equals("0")) {
				return ConstantWelmelin.DEFAULT_LAT;
			} else {
				return Double.valueOf(ActionCommon.readPreference(getApplicationContext(), "LATITUDE", "0"));
			}
		}
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * @return the userCountryCode
	 */
	public String getUserCountryCode() {
		return userCountryCode;
	}

	/**
	 * @param userCountryCode
	 *            the userCountryCode to set
	 */
	public void setUserCountryCode(String userCountryCode) {
		this.userCountryCode = userCountryCode;
	}

	/**
	 * Returns the field when it is non-empty, otherwise the stored "USERID", or an empty string
	 * when neither is set.
	 */
	public String getCurrentUserId() {
		// Only MainActivity's auto-login sets the field; every login stores USERID.
		return userId.isEmpty() ? ActionCommon.readPreference(this, "USERID", "") : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
}
