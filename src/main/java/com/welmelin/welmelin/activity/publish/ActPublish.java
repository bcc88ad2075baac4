/*
 * Lets the user assemble a post of pictures, text and hashtags, then hands it to ServicePublish or
 * uploads it itself. onCreate fetches the game list that later fills the hashtag dialog, builds a
 * thumbnail strip and a full-size pager that both read the shared gvList, and starts a
 * location-permission flow that always ends by opening the camera or the gallery. Each picture
 * TakePics delivers is appended to gvList and orginalPath, and camera shots get the latest lat/lng
 * written into them. The upImg path uploads every file through the Qiniu UploadManager on a
 * background thread and posts the collected keys to the server once every file has reported back.
 */
package com.welmelin.welmelin.activity.publish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soundcloud.android.crop.Crop;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.model.Editinfo;
import com.welmelin.welmelin.model.GameList;
import com.welmelin.welmelin.model.Games;
import com.welmelin.welmelin.model.Getuploadtoken;
import com.welmelin.welmelin.model.Label;
import com.welmelin.welmelin.model.PublishReturn;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActPublish extends ActBase implements LocationListener {

	/**
	 * Query codes passed with each network request so that onSuccessReply can route the reply it
	 * gets back.
	 */
	private static final int NET_EDITINFO = 1;
	private static final int NET_GETUPLOADTOKEN = 2;
	private static final int NET_EDITINFO_HIDE = 3;
	private static final int TO_CROP = 4;
	private static final int NET_GET_GAMES = 5;

	/**
	 * Paths in the order they were picked, kept aligned with gvList by position. They are used to
	 * reject a repeat pick and as the crop source. After a crop this list keeps the uncropped
	 * path, while gvList holds the cropped one.
	 */
	private ArrayList<String> orginalPath = new ArrayList<String>();
	/**
	 * Rows read by both the grid adapter and the pager adapter. Each map holds only "img_path",
	 * and an empty string there makes both adapters show a blank image.
	 */
	private ArrayList<HashMap<String, Object>> gvList = new ArrayList<HashMap<String, Object>>();

	private HorizontalScrollView hScrollViewPics;

	private EditText etPublish;
	private CheckBox checkboxUploadOriginalPhoto;

	private GridView gv;
	private ScrollView scrollView;
	private BaseAdapter adaptergv;
	private TakePics tp;
	private TextView tvPicNum;

	private MyViewPagerAdapter adapter;

	private ProgressDialog mProgressDialog;

	protected String uploadToken;
	/**
	 * Pixel defaults that onCreate replaces with 70dp and 8dp. The thumbnail size, the grid width
	 * and the Fresco resize all derive from them.
	 */
	int itemWidth = 100;
	int itemWidthMargin = 10;
	private ViewPager mViewPager;	
	private ImageView ivLabel;
	private TextView tvLabel;

	/**
	 * Incremented on every pick callback, including picks rejected as duplicates.
	 */
	private int curPos = -1;
	/**
	 * Index of the page the pager last selected. Cropping uses it to choose both the source file
	 * and the row to overwrite.
	 */
	private int curPosVp = 0;
	/**
	 * Comma-separated upload keys and geo-degree strings built by upImg in matching order. Each
	 * entry is appended with a trailing comma, which is cut off before sending.
	 */
	protected String keys = "";
	protected String degrees = "";
	/**
	 * Counts of finished uploads. When their sum reaches gvList.size(), the batch is complete.
	 */
	protected int uploadSuccessNum = 0;

	protected int uploadFailNum = 0;
	/**
	 * Returned by the UpCancellationSignal so the uploader can stop. It is set by the progress
	 * dialog's cancel button or when a batch ends with no successes.
	 */
	private boolean isUploadCancelled = false;

	/**
	 * Chooses both the progress message and the endpoint in upImg: ADDPOST when true, ADDHIDE
	 * otherwise.
	 */
	private boolean isPublic = false;
	/**
	 * Sizes in KB. totalFileSize is the progress maximum, and uploadedFileSize is the sum of
	 * completed files, used as the base for the file still in flight.
	 */
	private int totalFileSize = 0;
	private int uploadedFileSize = 0;

	/**
	 * Permission request codes and activity request codes share the values 0 and 1, but they
	 * arrive through different callbacks (onRequestPermissionsResult versus onActivityResult).
	 */
	private final int REQUEST_CODE_ASK_LOCATION_PERMISSION = 0;
	private final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1;
	private final int OPEN_APPLICATION_SETTINGS = 0;
	
	private final int OPEN_APPLICATION_SETTINGS_FOR_CAMERA = 1;

	private LocationManager mLocationManager;
	// 91/181 are out of range and mean "no location known yet"
	private double lat = 91.0;
	private double lng = 181.0;

	/**
	 * The screen opens straight into a picker, so only the first activity result decides whether
	 * it stays: anything other than RESULT_OK closes it.
	 */
	private boolean isFirst = true;

	private ArrayList<Label> labelList = new ArrayList<Label>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns the waiting dialog off so the game-list request runs in the background.
		IFsetShowWaitingDialog(false);
		// Loads the games that become hashtag choices; the reply arrives under NET_GET_GAMES.
		IFPostNetworkData(ConstantUrl.GAME_GETGAMES, null, Games.class,NET_GET_GAMES);
		
		setContentView(R.layout.act_publish);

		scrollView = (ScrollView) findViewById(R.id.mainView);
		etPublish = (EditText) findViewById(R.id.etPublicText);

		ivLabel = (ImageView) findViewById(R.id.iv_label);
		tvLabel = (TextView) findViewById(R.id.tv_label);
		tvLabel.setSingleLine(false);

		// A game name passed by the caller pre-fills the tag text as "#name#" and marks the tag
		// icon as selected.
		String gameName = getIntent().getStringExtra("gameName");
		if(gameName != null && !gameName.equals("")){
			tvLabel.setText("#"+gameName+"#");
			ivLabel.setSelected(true);
		}
		
		checkboxUploadOriginalPhoto = (CheckBox) findViewById(R.id.checkboxUploadOriginalPhoto);

		// Converts the thumbnail size and its right margin from dp to pixels before any adapter or
		// grid layout uses them.
		itemWidth = GetFocus4Edit.dp2px(this, 70);
        itemWidthMargin = GetFocus4Edit.dp2px(this, 8);

		tvPicNum = (TextView) findViewById(R.id.tv_picnum);

		hScrollViewPics = (HorizontalScrollView) findViewById(R.id.hscrollview_pics);

		// Must run before the pick listener, because the listener refreshes adaptergv and
		// initThumPics replaces gvList with a fresh list.
		initThumPics();

		IFsetShowWaitingDialog(false);
		tp = new TakePics(this);

		if (isFirstLoadBmp) {
			isFirstLoadBmp = false;
		}

		// TakePics calls this after each pick. For mode 2 the duplicate check is skipped and the
		// file is sent to the media scanner and geotagged; any other mode is rejected with a toast
		// if its path was already added.
		tp.setShowPicsListener(new TakePics.ShowPicsListener() {
			@Override
			public void onSuccess(int mode, Bitmap bmp) {
				
				curPos++;

				// Camera shots get a fresh timestamped path before each capture, so only
				// non-camera picks can repeat a path.
				if (mode != 2 && orginalPath.contains(tp.getPhotoPath())) {

					MU_Toast.showDefaultToast(getApplicationContext(), "图片重复了");

				} else {

					orginalPath.add(tp.getPhotoPath());
					
					if (mode == 2) {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://" + tp.getPhotoPath())));
						
						// Skips geotagging while lat/lng still hold the out-of-range starting
						// values, meaning no fix has arrived yet.
						if (lat != 91.0 && lng != 181.0) {
							TakePics.writeInLatLng(tp.getPhotoPath(), lat, lng);
						}
					}

					// Appends the row, refreshes both adapters, widens the grid by one column and
					// shows the new last picture. Adding a third picture, for example, shows it
					// and sets the counter to "3/3".
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("img_path", tp.getPhotoPath());
					gvList.add(m);

					adaptergv.notifyDataSetChanged();
					adapter.notifyDataSetChanged();

					updateGvWidth();
					gv.smoothScrollToPosition(gvList.size() - 1);
					mViewPager.setCurrentItem(gvList.size() - 1, true);
					tvPicNum.setText(gvList.size() + "/" + gvList.size());
				}
			}

			@Override
			public void onFailure() {
			}
		});

		int screenHeight = GetFocus4Edit.getScreenHeight(getApplicationContext());
				
		// Pager height is the screen height minus the thumbnail strip's layout height minus a
		// fixed 130 px. For example, 1920 − 200 − 130 = 1590.
		int viewPagerHeight = screenHeight - hScrollViewPics.getLayoutParams().height - 130;

		mViewPager = (ViewPager) findViewById(R.id.vpicture);
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		params.height = viewPagerHeight;
		mViewPager.setLayoutParams(params);
		
		adapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Gives the first camera shot a timestamped target before showPicDialog ever sets one.
		tp.setPhotoPath(ConstantWelmelin.FILE_PATH + System.currentTimeMillis()
				+ ".jpg");

		// After the first layout pass, scrolls to the bottom. The post defers the scroll until
		// layout settles, and the listener removes itself so this runs only once.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						scrollView.post(new Runnable() {
							public void run() {
								scrollView
										.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
						scrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}

				});
		
		// Every branch of this flow ends in startTakePhoto, whether directly, after the settings
		// screen, or after the permission dialog.
		initLocationWrapper();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity goes away keeps its window from outliving the
		// activity.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}

		// removeUpdates can throw SecurityException if the location permission was withdrawn; it
		// is ignored because the manager is dropped anyway.
		if (mLocationManager != null) {
			try{
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {
				
			}
			mLocationManager = null;
		}

		// The page listener is detached before the pager reference is cleared, so no page
		// callbacks reach the cleared fields.
		adaptergv = null;
		gv = null;
		gvList.clear();
		gvList = null;
		mViewPager.setOnPageChangeListener(null);
		mViewPager = null;
		adapter = null;
		tp = null;
		super.onDestroy();
	}

	/**
	 * Below Android M the camera permission comes with installation, so the camera opens directly.
	 */
	private void pickPhotoFromTakePictureWrapper() {

		// If the user denied the permission before, a dialog offers the app settings, whose return
		// lands in onActivityResult under OPEN_APPLICATION_SETTINGS_FOR_CAMERA. Cancelling that
		// dialog closes the screen when no picture exists yet. Otherwise the system permission
		// prompt is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage(getString(R.string.get_camera_permission))
							.setPositiveButton(getString(R.string.grant_button_title),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent intent = new Intent(
													Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
													Uri.parse("package:"
															+ getPackageName()));
											startActivityForResult(intent,
													OPEN_APPLICATION_SETTINGS_FOR_CAMERA);
											dialog.dismiss();
										}
									})
							.setNegativeButton(getString(R.string.cancel_button_title),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											if (gvList.size() <= 0) {
												finish();
											}

										}
									}).create().show();

				} else {

					requestPermissions(
							new String[] { Manifest.permission.CAMERA },
							REQUEST_CODE_ASK_CAMERA_PERMISSION);

				}

			} else {
				
				tp.pickPhotoFromTakePicture();
				
			}

		} else {

			tp.pickPhotoFromTakePicture();

		}
	}
	
	private boolean isFirstLoadBmp = true;

	/**
	 * Click handler the layout binds to its buttons by view id.
	 */
	public void btnClk(View view) {

		switch (view.getId()) {
		case R.id.ibtn_back:
			this.onBackPressed();
			break;

		case R.id.btnPost:

			// Publishing runs in ServicePublish, so it can continue after this activity finishes
			// below.
			Intent intent = new Intent(this, ServicePublish.class);
			intent.setAction(ServicePublish.SERVICE_PUBLISH);
			intent.putExtra("Content", etPublish.getText().toString());
			// Each picture with the full-image choice, as ServicePublish reads them.
			HashMap<String, Boolean> photoPathList = new HashMap<String, Boolean>();
			for (HashMap<String, Object> m : gvList) {
				// The map is keyed by path, so two rows with the same path collapse into one
				// entry. Every entry carries the same checkbox value.
				photoPathList.put(m.get("img_path").toString(), checkboxUploadOriginalPhoto.isChecked());
			}
			intent.putExtra("PhotoPathList", photoPathList);
			intent.putExtra("HashTags", tvLabel.getText().toString());
			startService(intent);// 启动Service
			// The list is cleared and the adapters refreshed before leaving for MainActivity.
			gvList.clear();
			adapter.notifyDataSetChanged();
			adaptergv.notifyDataSetChanged();

			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
			// activities above it instead of stacking a new one.
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);

			finish();
			break;

		case R.id.btnCrop:

			if (gvList.size() > 0) {
				// The crop output sits next to the source with a "crop_" prefix, so /p/123.jpg
				// becomes /p/crop_123.jpg. The result comes back under Crop.REQUEST_CROP.
				File f = new File(orginalPath.get(curPosVp));
				String fileName = f.getName();

				Crop.of(
						Uri.fromFile(f),
						Uri.fromFile(new File(orginalPath.get(curPosVp)
								.replace(fileName, "crop_" + fileName))))
						.start(this);
			} else {
				MU_Toast.showDefaultToast(this.getApplicationContext(),
						"您需要先选择一张图片哦");
			}
			break;

		case R.id.imgBtnAdd:

			showPicDialog();

			break;

		case R.id.iv_label:
		case R.id.tv_label:

			showLabelDlg();

			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {

		super.onSuccessReply(object, queryCode);

		switch (queryCode) {

		case NET_GETUPLOADTOKEN:

			// The token is stored before upImg starts, because every put in the upload loop sends
			// it.
			Getuploadtoken data = (Getuploadtoken) object;
			uploadToken = data.getToken();

			upImg();
			break;

		case NET_EDITINFO:

			mProgressDialog.dismiss();
			MU_Toast.showDefaultToast(getApplicationContext(), "发布成功");
			finish();
			break;

		case NET_EDITINFO_HIDE:

			mProgressDialog.dismiss();

			PublishReturn pr = (PublishReturn) object;
			// Builds the summary from the reply's two counts and omits any count that is zero. For
			// example, hide=2 and normal=1 gives the greeting, the hidden count of 2, a line
			// break, then the normal count of 1.
			String s = "恭喜你";

			if (pr.getHide() != 0) {
				s += "成功藏宝" + pr.getHide() + "张";
			}

			if (pr.getNormal() != 0) {
				s += "\n普通发布" + pr.getNormal() + "张";
			}

			MU_Toast.showDefaultToast(getApplicationContext(), s);
			finish();

			break;

		case NET_GET_GAMES:

			// Each game becomes a Label whose id is its list index and whose title is "#gameID#".
			// The list is published through Label.setAllLabelList, which showLabelDlg reads; the
			// field labelList is left untouched.
			Games games = (Games) object;
			List<GameList> gameList = games.getListItem();
			
			ArrayList<Label> labelList = new ArrayList<Label>();
			for (int i = 0; i < gameList.size(); i++) {
				Label l = new Label();
				l.id = "" + i;
				l.title = "#" +gameList.get(i).gameID + "#";
				labelList.add(l);
			}

			Label.setAllLabelList(labelList);

			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureReply(String msg, int queryCode) {

		// A null message skips the base handling and logging, but the progress dialog is dismissed
		// in either case if one exists.
		if (msg != null) {
			super.onFailureReply(msg, queryCode);
			MULog.e("Failed to upload", msg);
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Dialog dialog = builder.create();
		dialog.show();

		// Called after show() because the AlertDialog installs its own content when first shown,
		// which would replace a layout set earlier.
		dialog.setContentView(R.layout.dia_headerchange1);

		Button rbcamera = ((Button) dialog.findViewById(R.id.rb_camera));
		Button rbpic= ((Button) dialog.findViewById(R.id.rb_pic));

		// 设置监听事件
		rbcamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each capture gets a new timestamped path so shots do not overwrite each other
				// and never trip the duplicate check.
				tp.setPhotoPath(ConstantWelmelin.FILE_PATH
						+ System.currentTimeMillis() + ".jpg");
				pickPhotoFromTakePictureWrapper();
				dialog.dismiss();
				
			}
		});

		// 设置监听事件
		rbpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tp.pickPhotoFromGallery();
				dialog.dismiss();
			}
		});
	}

	// 进度对话框
	@SuppressLint("NewApi")
	private void showProgressBar() {
		// The dialog cannot be dismissed by the back key or by touching outside. Only its cancel
		// button closes it, which also sets isUploadCancelled so the uploader's cancellation
		// signal stops the remaining transfers.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("上传");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取  消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						mProgressDialog.dismiss();
						isUploadCancelled = true;
					}
				});

		if (isPublic) {
			mProgressDialog.setMessage("正在上传图片，请稍等...");
		} else {
			mProgressDialog.setMessage("正在藏宝图片，请稍等...");
		}

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMax(totalFileSize);
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mProgressDialog.setProgressNumberFormat("%1d/%2d KB");
		}

		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Runs on a new thread. Each put returns at once, and one completion handler per file reports
	 * back later; the last of them to finish sends the post request.
	 */
	private void upImg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds the uploader with a primary and a backup upload host. Both host strings
				// can be overridden by the same "welmelin.server" system property.
				UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(System.getProperty("welmelin.server", "http://upload.qiniu.com"), Zone.zone0.up.backupIps), new ServiceAddress(System.getProperty("welmelin.server", "http://up.qiniu.com"), Zone.zone0.upBackup.backupIps))).build());

				// Resets the per-batch counters and strings so that a second run does not append
				// to the first run's keys.
				uploadSuccessNum = 0;
				uploadFailNum = 0;
				keys = "";
				degrees = "";
				uploadedFileSize = 0;

				for (int i = 0; i < gvList.size(); i++) {

					String key = "image" + System.currentTimeMillis() + ".jpg";
					final String path = gvList.get(i).get("img_path")
							.toString();

					uploadManager.put(path, key, uploadToken,
							new UpCompletionHandler() {

								@Override
								public void complete(String key,
										ResponseInfo responseInfo,
										JSONObject response) {

									// On success the key and the file's geo degree are appended
									// together, keeping both lists in the same order.
									if (responseInfo.isOK()) {

										keys += key + ",";
										degrees += TakePics.getGeoDegree(path)
												+ ",";

										uploadSuccessNum++;

										MULog.d("Success num", String.format("%d",  uploadSuccessNum));

									} else {

										MULog.d("Cancel", key);

										uploadFailNum++;
									}

									MULog.d("iwind1", "iwind1" + key);
									MULog.d("iwind1", "iwind2" + responseInfo);
									MULog.d("iwind1", "iwind3" + response);

									// Acts only when every file has reported. If none succeeded,
									// it closes the dialog, marks the batch cancelled and stops;
									// otherwise it trims the trailing commas, so "a,b," becomes
									// "a,b", and posts the content.
									if (gvList.size() == uploadSuccessNum
											+ uploadFailNum) {

										if (uploadSuccessNum == 0) {

											mProgressDialog.dismiss();
											isUploadCancelled = true;
											return;

										} else {

											RequestParams p = new RequestParams();

											p.put("content", etPublish.getText().toString());
											keys = keys.substring(0,
													keys.length() - 1);
											degrees = degrees.substring(0,
													degrees.length() - 1);
											
											MULog.d("Degree", degrees);
											
											p.put("piclist", keys);
											p.put("degreelist", degrees);

											String tag = ",";
											for (Label l : labelList) {
												tag += ","
														+ l.id;
											}

											tag = tag.substring(1, tag.length());

											p.put("tag", tag);

											// Public posts expect an Editinfo reply and hidden
											// ones a PublishReturn, each routed by its own query
											// code.
											if (isPublic) {
												IFPostNetworkData(
														ConstantUrl.POST_ADDPOST,
														p, Editinfo.class,
														NET_EDITINFO);
											} else {
												IFPostNetworkData(
														ConstantUrl.POST_ADDHIDE,
														p, PublishReturn.class,
														NET_EDITINFO_HIDE);
											}
										}
									}

									// Adds the finished file's size in KB to the progress base.
									// The zero-success branch returns before reaching this.
									File file = new File(path);
									uploadedFileSize = uploadedFileSize
											+ (int) (file.length() / 1024);
								}
							},
							new UploadOptions(null, null, false,
									new UpProgressHandler() {
										@Override
										public void progress(String key,
												double percent) {

											// Progress is this file's KB times its fraction done,
											// plus the KB of files already complete. For example,
											// a 300 KB file at 0.5 with 500 KB done gives 650.
											File f = new File(path);
											int fileSize = (int) (f.length() / 1024);
											mProgressDialog
													.setProgress((int) (fileSize * percent)
															+ uploadedFileSize);
										}
									}, new UpCancellationSignal() {
										@Override
										public boolean isCancelled() {
											return isUploadCancelled;
										}
									}));
				}
			}
		}).start();
	}

	/**
	 * Replaces gvList with a new list, so the grid adapter, the pager adapter and the pick
	 * listener all share this instance.
	 */
	private void initThumPics() {
		gv = (GridView) findViewById(R.id.gv);
		gvList = new ArrayList<HashMap<String, Object>>();

		adaptergv = getGridViewAdapter(this, gvList);

		gv.setAdapter(adaptergv);

		updateGvWidth();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The bounds check protects against stale positions. A tap jumps the pager without
				// animation, and the counter shows a 1-based position.
				if (gvList.size() > position) {

					mViewPager.setCurrentItem(position, false);
					tvPicNum.setText(position + 1 + "/" + gvList.size());
				}
			}
		});

		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// A long press asks for confirmation and then deletes the row from both lists by
				// position. Returning true consumes the press so no normal click follows it.
				if (gvList.size() > position) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ActPublish.this);
					builder.setMessage(R.string.dlg_delete);
					builder.setPositiveButton(R.string.delete_button_title,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									orginalPath.remove(position);

									// The path is blanked and both adapters refreshed before the
									// row is removed, so views still bound to that row show
									// nothing.
									gvList.get(position).put("img_path", "");
									adaptergv.notifyDataSetChanged();
									adapter.notifyDataSetChanged();

									gvList.remove(position);
									adaptergv.notifyDataSetChanged();
									updateGvWidth();
									adapter.notifyDataSetChanged();
									// Moves the pager to the same index, which now holds the next
									// picture. The counter reads "0/0" once the list is empty.
									mViewPager.setCurrentItem(position, true);

									if (gvList.size() != 0) {

										tvPicNum.setText(position + 1 + "/"
												+ gvList.size());
									} else {
										tvPicNum.setText("0/0");
									}

								}
							});
					builder.setNegativeButton(R.string.cancel_button_title,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();

					return true;
				}

				return false;
			}
		});
	}

	/**
	 * The adapter reads the list passed in, which initThumPics passes as gvList. Rows are recycled
	 * through a ViewHolder stored in the view's tag.
	 */
	public BaseAdapter getGridViewAdapter(final Context context,
			final ArrayList<HashMap<String, Object>> gvList) {

		return new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_gv_pics, null);
					holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv);

					// Makes each thumbnail an itemWidth square with itemWidthMargin to its right.
					// This matches the column width set in updateGvWidth.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
			        if (lp == null) {
			             lp = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			        } else {
			             lp.width = lp.height = itemWidth;
			        }

			        lp.setMargins(0, 0, itemWidthMargin, 0);
					holder.iv.setLayoutParams(lp);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// An empty path shows a blank image instead of loading a file.
				String myJpgPath = getItem(position).get("img_path").toString();

				if (myJpgPath.equals("")) {
					holder.iv.setImageURI(Uri.parse(""));
				} else {
					Uri uri = Uri
							.fromFile(new File(myJpgPath));

					// Decodes at thumbnail size rather than full resolution. Passing the old
					// controller lets Fresco reuse it for the recycled view.
					ImageRequest request = ImageRequestBuilder
							.newBuilderWithSource(uri)
							.setResizeOptions(new ResizeOptions(itemWidth, itemWidth))
							.build();

					DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(holder.iv.getController())
					.setImageRequest(request)
					.build();

					holder.iv.setController(controller);
				}

				return convertView;
			}

			class ViewHolder {
				public SimpleDraweeView iv;
				public TextView tv;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public HashMap<String, Object> getItem(int position) {
				return gvList.get(position);
			}

			@Override
			public int getCount() {
				return gvList.size();
			}
		};

	}

	// Просчет и установка размера грида
	public void updateGvWidth() {
		// gvList is cleared to null in onDestroy, hence the guard. The grid becomes a single row
		// with one fixed-width column per picture, inside the HorizontalScrollView. For example,
		// 210 px items with 24 px margins and 4 pictures give a width of 936 px.
		if (gvList != null) {
			int size = gvList.size();
			int allWidth = (itemWidth + itemWidthMargin) * size;
			int columnWidth = itemWidth + itemWidthMargin;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
					itemWidth);
			gv.setLayoutParams(params);
			gv.setColumnWidth(columnWidth);
			gv.setStretchMode(GridView.NO_STRETCH);
			gv.setNumColumns(size);
		}
	}

	/**
	 * Keeps the thumbnail strip and the counter in step with the pager.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Fires repeatedly during a drag, so the counter follows the page being dragged.
			if (gvList.size() > position) {
				gv.smoothScrollToPosition(position);
				tvPicNum.setText(position + 1 + "/" + gvList.size());
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Records the selected page for cropping before the bounds check, so it is set even
			// when the list is shorter.
			curPosVp = position;
			if (gvList.size() > position) {
				gv.smoothScrollToPosition(position);
				tvPicNum.setText(position + 1 + "/" + gvList.size());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from settings after the location prompt goes straight to the picker whether or
		// not permission was granted; location updates are not started on this path.
		if (requestCode == OPEN_APPLICATION_SETTINGS) {

			startTakePhoto();
			return;

		} else if (requestCode == OPEN_APPLICATION_SETTINGS_FOR_CAMERA) {
			// Returning from the camera settings opens the camera if permission is now granted.
			// Otherwise the screen closes when no picture exists yet.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				tp.pickPhotoFromTakePicture();
				return;
			}

			if (gvList.size() <= 0) {
				finish();
			}
		}

		// The settings results above return early and never reach this first-result check.
		if (isFirst) {
			if (resultCode == RESULT_OK) {
				isFirst = false;
			} else {
				finish();
			}
		}

		// Replaces the current row's path with the cropped file, refreshes both views and tells
		// the media scanner about the new file.
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			Uri cropUri = Crop.getOutput(data);

			String filePath = cropUri.getPath();

			if (filePath != null) {
				gvList.get(curPosVp).put("img_path", filePath);
				adapter.notifyDataSetChanged();
				adaptergv.notifyDataSetChanged();
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					cropUri));
		}

		// Every other result is also passed to TakePics, which calls the ShowPicsListener when a
		// pick succeeds.
		tp.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLocationChanged(Location loc) {

		// The latest fix is kept for geotagging later camera shots.
		if (loc != null) {
			lat = loc.getLatitude();
			lng = loc.getLongitude();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onBackPressed() {

		// Leaving needs confirmation; the negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(R.string.confirm_cancel_publish);
		builder.setPositiveButton(R.string.ok_button_title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel_button_title, null);
		builder.create().show();
	}
	
	/**
	 * Mirrors the camera flow. A rationale dialog leads to settings or straight to the picker, a
	 * fresh request is answered in onRequestPermissionsResult, and a granted permission starts
	 * updates and then the picker.
	 */
	private void initLocationWrapper() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(getString(R.string.get_location_permission))
                            .setPositiveButton(getString(R.string.grant_button_title),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(intent, OPEN_APPLICATION_SETTINGS);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel_button_title),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        	startTakePhoto();
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    
                } else {
                	
                    requestPermissions(
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_ASK_LOCATION_PERMISSION);
                    
                }

            } else {
            	
            	initLocation();
                startTakePhoto();
                
            }

        } else {

        	initLocation();
            startTakePhoto();

        }
	}

	/**
	 * A SecurityException is swallowed, leaving lat/lng at their out-of-range values so photos are
	 * not geotagged.
	 */
	private void initLocation() {

		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		try {
			// When getNetType() is 1, only the network provider is used (every 2 minutes or 50 m).
			// Otherwise GPS is added as well (every 10 minutes or 200 m), and the last GPS fix
			// seeds lat/lng immediately.
			if (((MUSoftApplication) getApplication()).getNetType() == 1) {

				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 50,
						this);
				
			} else {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 50,
						this);

				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 200,
						this);

				Location loc = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc != null) {
					lat = loc.getLatitude();
					lng = loc.getLongitude();
				}
			}
		} catch(SecurityException e) {
			
		}
	}
	
	/**
	 * An intent extra "type" equal to "2" after trimming opens the gallery. Any other value, or
	 * none, goes through the camera permission flow.
	 */
	private void startTakePhoto() {

		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").trim().equals("2")) {

			tp.pickPhotoFromGallery();

		} else {

			pickPhotoFromTakePictureWrapper();

		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_LOCATION_PERMISSION: {
                // An empty grant array, such as from an interrupted request, is treated as denial.
                // The picker opens either way; only location updates depend on the grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                }

                startTakePhoto();
                    
                break;
            }
            case REQUEST_CODE_ASK_CAMERA_PERMISSION: {
                // A denied camera permission closes the screen only when there is no picture to
                // keep.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tp.pickPhotoFromTakePicture();
                } else {
                    if (gvList.size() <= 0) {
                        finish();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged() {
			// The count is captured before super runs, because super makes the pager call
			// getItemPosition for its pages. With three pages, the first three calls return
			// POSITION_NONE.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		// Report every page as changed once per data change so the pager rebuilds them
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return gvList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Adding the page at index 0 makes container.findViewById reach this page's imgView
			// first, since the search walks the children in order.
			View view = getLayoutInflater()
					.inflate(R.layout.view_layout, null);

			((ViewPager) container).addView(view, 0);

			SimpleDraweeView imgView = (SimpleDraweeView) container
					.findViewById(R.id.imgView);

			// An empty path, set while a row is being deleted, shows a blank page.
			if (gvList.get(position).get("img_path").toString().equals("")) {
				imgView.setImageURI(Uri.parse(""));
			} else {
				imgView.setImageURI(Uri.fromFile(new File(gvList.get(
						position).get("img_path").toString())));
			}

			return view;
		}

	}

	/**
	 * Pre-checks each known label that the current selection contains and shows their titles as a
	 * multi-choice list.
	 */
	private void showLabelDlg() {

		String[] items = new String[Label.getAllLabelList().size()];
		final boolean[] isSelected = new boolean[Label.getAllLabelList().size()];
		for (int i = 0; i < Label.getAllLabelList().size(); i++) {
			Label label = Label.getAllLabelList().get(i);
			if (labelList.contains(label)) {
				isSelected[i] = true;
			} else {
				isSelected[i] = false;
			}
			items[i] = label.title;
		}

		// Checkbox edits go to a copy, so cancelling leaves the saved selection unchanged.
		final ArrayList<Label> tempList = new ArrayList<Label>();
		tempList.addAll(labelList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hash_tag_title_in_publish_activity);
		builder.setMultiChoiceItems(items, isSelected,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

						if (isChecked) {
							tempList.add(Label.getAllLabelList().get(which));
						} else {
							tempList.remove(Label.getAllLabelList()
									.get(which));
						}

					}
				});

		builder.setPositiveButton(R.string.ok_button_title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// On confirmation, the copy becomes the selection and the titles are
						// joined with trailing spaces, such as "#a# #b# ". The icon is marked
						// selected whenever at least one tag is chosen.
						labelList.clear();
						labelList.addAll(tempList);
						String s = "";
						for (Label l : tempList) {
							s += l.title + " ";
						}

						tvLabel.setText(s);

						if (!s.equals("")) {
							ivLabel.setSelected(true);
						} else {
							ivLabel.setSelected(false);
						}
					}
				});

		builder.setNegativeButton(R.string.cancel_button_title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();
	}
}
