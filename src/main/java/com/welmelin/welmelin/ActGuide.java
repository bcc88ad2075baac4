/*
 * Launch screen that decides where the app goes at startup. If the task was brought to the front,
 * it closes at once. If the phone, password or country code is not stored, it opens the
 * introduction screen. Otherwise a one-second timer counts ticks. Once the count reaches a
 * threshold, it posts to a main-thread handler that opens MainActivity and forwards any
 * notification extras. The connectivity receiver registered in onCreate fires auto login; on Wi-Fi
 * it also asks the server for a welcome image URL, and the reply leads to downloadWelcomeImage,
 * which shows the image and saves it as a JPEG. A later launch on another network type can show
 * that saved image. The fields count, loadingWelcomeImage and loadingWelcomeComplete link the
 * timer to the download and the receiver.
 */
package com.welmelin.welmelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.activity.IFNetworkActivity;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.account.ActIntroduction;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.model.Login;
import com.welmelin.welmelin.model.WelcomeImage;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActGuide extends IFNetworkActivity {
	private final int NET_LOGIN = 1;
	/**
	 * Query code that tags the welcome-image request so onSuccessReply can route its parsed
	 * WelcomeImage.
	 */
	private final int NET_WELCOME = 2;

	boolean isFirst = false;
	boolean isAutoLogin = false;

	private String username, userpwd, countryCode;
	private String clientID;

	private ConnectionChangeReceiver connectionReceiver = null;
	private SimpleDraweeView mWelcomeImageView = null;
	private SimpleDraweeView mLogoImageView = null;
	private boolean loadingWelcomeImage = false;
	private boolean loadingWelcomeComplete = false;

	private Timer periodTimer = null;
	private TimerTask periodTask = null;
	/**
	 * Timer ticks, one per second. It is reset to 0 when a welcome image starts or finishes
	 * loading, so the new threshold counts from that moment.
	 */
	private int count = 0;
	private Handler handler = null;

	/**
	 * Single cache file for the latest welcome image; each successful download overwrites it.
	 */
	private String welcomeSavePath = ConstantWelmelin.FILE_PATH + "welcomeImage.jpg";

	private long lastWelcomeShowTime = 0;
	/**
	 * 2 * 60 * 60 * 1000 = 7200000 ms, two hours. A welcome image is shown again only if the last
	 * showing is at least this old.
	 */
	private long showWelcomeThreshold = 2 * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_guide);
		mWelcomeImageView = (SimpleDraweeView)findViewById(R.id.iv_guide);
		mLogoImageView = (SimpleDraweeView)findViewById(R.id.iv_logo);
		IFsetShowWaitingDialog(false);

		// This flag is set when an already running task is brought forward, so the launch screen
		// closes instead of starting timers and receivers a second time.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			registerConnectionReceiver();

			PushManager.getInstance().initialize(getApplicationContext());
			initTimer();

			clientID = PushManager.getInstance().getClientid(getApplicationContext());
			// Stored under "CLIENTID" so autoLogin can read it back and send it with the
			// credentials.
			ActionCommon.writePreference(ActGuide.this, "CLIENTID", clientID);

			// 获取上次启动App的时间，确定是否开始计时
			lastWelcomeShowTime = ActionCommon.readPreference(ActGuide.this, "WELCOME_SHOW_TIME", 0L);

			username = ActionCommon.readPreference(ActGuide.this, "USERPHONE", "");
			userpwd = ActionCommon.readPreference(ActGuide.this, "USERPWD", "");
			countryCode = ActionCommon.readPreference(ActGuide.this, "COUNTRYCODE", "");
			// All three stored values are required; if any is empty, the user goes to the
			// introduction screen and the timer is never started.
			if (username.isEmpty() || userpwd.isEmpty() || countryCode.isEmpty()) {
				UtilJump.jump2Act(ActGuide.this, ActIntroduction.class);
				finish();
			} else {
				startTimer();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests posted with this activity as context, which includes the autoLogin
		// post.
		IFNetworkManager.client.cancelRequests(this, true);

		mWelcomeImageView = null;
		mLogoImageView = null;
		// The timer is stopped before handler is cleared because each timer tick calls
		// handler.sendMessage.
		stopTimer();
		handler = null;
		unregisterConnectionReceiver();
	}

	private void unregisterConnectionReceiver() {
		if (null != connectionReceiver) {
			unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
	}

	private void registerConnectionReceiver() {
		IntentFilter mFilter = new IntentFilter();
		// This is the system broadcast action for network connectivity changes.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		connectionReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionReceiver, mFilter);
	}

	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				// With credentials, every connect event sends a login and records the network type
				// in the application.
				if (!username.isEmpty() && !userpwd.isEmpty() && !countryCode.isEmpty()) {
					autoLogin();
					((MUSoftApplication)getApplication()).setNetType(mNetworkInfo.getType());

					// 网络切换到Wi-Fi，尝试获取最新欢迎页图片
					if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi is the only case that asks the server for a new image; other
						// networks reuse the cached file.
						getLaunchImage();
					} else {
						// 判断显示时间门槛
						File savedImg = new File(welcomeSavePath);
						long diff = System.currentTimeMillis() - lastWelcomeShowTime;
						// For example, a last showing 3 hours ago gives diff 10800000, which is at
						// least 7200000, so the cached file is shown and the new show time is
						// saved.
						if (savedImg.exists() && diff >= showWelcomeThreshold) {
							count = 0;
							ActionCommon.writePreference(ActGuide.this, "WELCOME_SHOW_TIME", System.currentTimeMillis());

							if (null != mWelcomeImageView) {
								// Waits 1000 ms, then checks the view again because onDestroy may
								// have cleared it in the meantime.
								mWelcomeImageView.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (null != mWelcomeImageView) {
											mWelcomeImageView.setImageURI(Uri.fromFile(new File(welcomeSavePath)));
										}
										// Marking the image as complete raises the timer threshold
										// to 3 ticks, counted from the reset on the next line.
										loadingWelcomeComplete = true;
										count = 0;
									}
								}, 1000);
							}
						}
					}
				}
			} else {
				((MUSoftApplication)getApplication()).setLogin(false);
				((MUSoftApplication) getApplication()).setNetType(-1);
			}
		}
	}

	private void initTimer() {
		// Created in onCreate, so the handler runs on the main thread. The timer thread can
		// therefore hand navigation over to it instead of starting activities itself.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent mainIntent = new Intent(ActGuide.this, MainActivity.class);
					String notificationType = ActGuide.this.getIntent().getStringExtra("notificationType");
					if (null != notificationType && !notificationType.isEmpty()) {
						mainIntent.putExtra("notificationType", notificationType);
						// Each notification type forwards its own extras; unknown types pass only
						// notificationType.
						if (notificationType.equals("PhotoDetail")) {
							mainIntent.putExtra("postId", ActGuide.this.getIntent().getStringExtra("postId"));
						} else if (notificationType.equals("Profile")) {
							mainIntent.putExtra("userId", ActGuide.this.getIntent().getStringExtra("userId"));
							mainIntent.putExtra("userName", ActGuide.this.getIntent().getStringExtra("userName"));
						} else if (notificationType.equals("GameDetail")) {
							// Missing GameID extras arrive as 0.
							mainIntent.putExtra("GameID", ActGuide.this.getIntent().getIntExtra("GameID", 0));
							mainIntent.putExtra("GameName", ActGuide.this.getIntent().getStringExtra("GameName"));
						}
					}
					ActGuide.this.startActivity(mainIntent);
					ActGuide.this.finish();
				}
				return false;
			}
		});

		periodTimer = new Timer();

		// Runs on the Timer's background thread and only posts a message, because navigation must
		// happen on the main thread.
		periodTask = new TimerTask() {
			@Override
			public void run() {
				count++;
				// Later checks override earlier ones: complete (3) wins over loading (5), which
				// wins over recently shown (1), which wins over the default of 2.
				int threshold = 2;

				// 2小时内免图
				if (System.currentTimeMillis() - lastWelcomeShowTime < showWelcomeThreshold) {
					// The first tick comes after 1000 ms, so an image shown within two hours gives
					// count 1, which meets threshold 1 and navigates after about one second.
					threshold = 1;
				}

				// 正在下载，则增加5s
				if (loadingWelcomeImage) {
					threshold = 5;
				}

				// 下载成功，增加3s，让用户有时间看到最新一幅图片
				if (loadingWelcomeComplete) {
					threshold = 3;
				}

				if (count >= threshold) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					// Cancelling after the message ensures MainActivity is launched only once.
					cancel();
				}
			}
		};
	}

	private void startTimer() {
		// A TimerTask can be scheduled only once, so startTimer must follow initTimer exactly
		// once; the first tick comes after 1 s, then one every second.
		periodTimer.schedule(periodTask, 1000, 1000);
	}

	private void stopTimer() {
		if (null != periodTimer) {
			periodTimer.cancel();
			periodTask.cancel();
			periodTask = null;
			periodTimer = null;
		}
	}

	private void jumpAct() {
		// Refreshes and stores the client ID, then routes the user at once without waiting for the
		// login reply.
		clientID = PushManager.getInstance().getClientid(getApplicationContext());
		ActionCommon.writePreference(ActGuide.this, "CLIENTID", clientID);

		MULog.e("clientID", "clientID=" + clientID);

		username = ActionCommon.readPreference(ActGuide.this, "USERPHONE", "");
		userpwd = ActionCommon.readPreference(ActGuide.this, "USERPWD", "");

		if (!"".equals(username) && !"".equals(userpwd)) {
			((MUSoftApplication) getApplication()).setLogin(false);
			autoLogin();

			UtilJump.jump2Act(ActGuide.this, MainActivity.class);
			finish();
		} else {
			UtilJump.jump2Act(ActGuide.this, ActIntroduction.class);
			finish();
		}
	}

	private void autoLogin() {
		String tmpAppVersion = ((MUSoftApplication) getApplicationContext()).getAppVersion();
		String tmpLocalStr = getResources().getConfiguration().locale.toString();
		// Defaults to "-1" if onCreate never stored a client ID.
		clientID = ActionCommon.readPreference(ActGuide.this, "CLIENTID", "-1");
		RequestParams params = new RequestParams();

		params.put("countryCode", countryCode);
		params.put("phone", username);
		params.put("password", userpwd);
		params.put("clientID", clientID);
		params.put("platform", 1);

		// 处理软件版本信息
		params.put("version", tmpAppVersion);
		params.put("lcoal", tmpLocalStr); // 本地语言
		params.put("deviceType", android.os.Build.DEVICE);
		params.put("modelNumber", android.os.Build.MODEL);
		params.put("osVersion", "API" + android.os.Build.VERSION.SDK_INT + ":" + android.os.Build.VERSION.RELEASE);

		// Both handlers are empty, so this request's result is ignored and nothing here sets the
		// login flag.
		IFNetworkManager.client.post(this, ConstantUrl.BASE + ConstantUrl.ACCOUNT_LOGIN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	private void getLaunchImage() {
		RequestParams params = new RequestParams();
		// Screen size and app version are sent so the server can pick a suitable image; the reply
		// arrives in onSuccessReply under NET_WELCOME.
		int tmpScreenHeight = GetFocus4Edit.getScreenHeight(this);
		int tmpScreenWidth = GetFocus4Edit.getScreenWidth(this);
		String tmpVersion = ((MUSoftApplication) getApplicationContext()).getAppVersion();

		params.put("height", tmpScreenHeight);
		params.put("width", tmpScreenWidth);
		params.put("version", tmpVersion);

		IFNetworkGeneralAction.postData(this, this, ConstantUrl.WelmelinGetWelcomeImage, params, WelcomeImage.class, NET_WELCOME);
	}

	private void downloadWelcomeImage(final String url) {
		DataSubscriber dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableBitmap>>() {
			@Override
			public void onNewResultImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
				// Intermediate results are ignored; only the final decoded image is handled.
				if (!dataSource.isFinished()) {
					return;
				}

				CloseableReference<CloseableBitmap> imageReference = dataSource.getResult();
				if (null != imageReference) {
					// The bitmap is used through a clone of the reference; both references are
					// closed in the finally block once the bitmap has been saved.
					CloseableReference<CloseableBitmap> closeableReference = imageReference.clone();

					try {
						CloseableBitmap closeableBitmap = closeableReference.get();
						// but now you can access the underlying bitmap
						Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();

						if (null != bitmap && !bitmap.isRecycled()) {
							// The image is displayed only if this download set
							// loadingWelcomeImage; otherwise the bitmap is just saved for a later
							// launch.
							if (loadingWelcomeImage) {
								count = 0;
								loadingWelcomeImage = false;
								loadingWelcomeComplete = true;

								if (null != mWelcomeImageView) {
									mWelcomeImageView.setVisibility(View.VISIBLE);
									mLogoImageView.setVisibility(View.GONE);
									// Recording the show time here makes the next launch within
									// two hours skip the image wait.
									ActionCommon.writePreference(ActGuide.this, "WELCOME_SHOW_TIME", System.currentTimeMillis());
									mWelcomeImageView.setImageURI(Uri.parse(url));
								}
							}

							File imageFile = new File(welcomeSavePath);
							FileOutputStream fos = null;

							try {
								fos = new FileOutputStream(imageFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							if (null != fos) {
								// Saves as a JPEG at quality 100, overwriting the previous cache
								// file, then tells the media scanner about the file.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								ActGuide.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.fromFile(imageFile)));
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} finally {
						imageReference.close();
						closeableReference.close();
					}
				}
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				Throwable throwable = dataSource.getFailureCause();
				// Clearing the flag drops the timer threshold from 5 back down, so a failed
				// download does not hold up navigation.
				loadingWelcomeImage = false;
			}
		};

		ImagePipeline imagePipeline = Fresco.getImagePipeline();

		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
		ImageRequest request = builder.build();

		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, this);
		dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());

		// For example, if the last showing was 30 minutes ago, the download still runs and saves
		// the image, but it is not displayed and the timer is not extended.
		if (System.currentTimeMillis() - lastWelcomeShowTime > showWelcomeThreshold) {
			loadingWelcomeImage = true;
			count = 0;
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);

		switch (queryCode) {
			case NET_LOGIN:
				// A NET_LOGIN reply stores the user id and logo, marks the app as logged in and
				// goes straight to MainActivity.
				ActionCommon.writePreference(ActGuide.this, "USERID", ((Login) object).getUserId());
				ActionCommon.writePreference(ActGuide.this, "USERLOGO", ((Login) object).getUserLogo());

				((MUSoftApplication) getApplication()).setLogin(true);
				UtilJump.jump2Act(ActGuide.this, MainActivity.class);
				finish();
				break;
			case NET_WELCOME:
				WelcomeImage welcomeImage = (WelcomeImage) object;
				String imageUrl = welcomeImage.getPicUrl();
				// A null or empty URL skips the download, so the timer keeps its current
				// threshold.
				if (null != imageUrl && !imageUrl.isEmpty()) {
					downloadWelcomeImage(imageUrl);
				}
				break;
		}
	}

	@Override
	public void onFailureReply(String string, int requestCode) {
		super.onFailureReply(string, requestCode);
	}

	public void switchLanguage(Locale locale) {
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Changes the locale only in this activity's resource configuration; screens already
		// showing keep their text until they reload resources.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}
}
