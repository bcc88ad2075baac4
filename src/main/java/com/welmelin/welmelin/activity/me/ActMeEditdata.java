/*
 * Edits the user profile (name, signature, location and head image) and submits it to the
 * edit-info endpoint. Outside registration mode the current profile is loaded first. A new head
 * image comes from the camera or gallery, is cropped square into a local file and sets headChange.
 * On submit, a changed image is uploaded first: a token request, then an upload, then the edit
 * request carrying the uploaded key. Otherwise the edit request goes out directly. A successful
 * save updates preferences, posts a ProfileUpdateEvent and finishes. Any failure re-enables the
 * locked form.
 */
package com.welmelin.welmelin.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.soundcloud.android.crop.Crop;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Editinfo;
import com.welmelin.welmelin.model.Getuploadtoken;
import com.welmelin.welmelin.model.MyInfo;
import com.welmelin.welmelin.model.ProfileUpdateEvent;
import com.welmelin.welmelin.util.GetFocus4Edit;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class ActMeEditdata extends ActBase {
	/**
	 * Activity request codes and network query codes arrive through different callbacks, so equal
	 * values across the two groups do not clash.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int CAMERA_RESULT_CUT = 1;
	private static final int CAMERA_RESULT_CUT_OVER = 3;
	private static final int CAMERA_RESULT = 4;
	private static final int NET_GETUPLOADTOKEN = 2;
	private static final int NET_EDITINFO = 1;
	private static final int NET_MYINFO = 3;
	/**
	 * mPhotoFile and mPhotoPath are always set together, by runCamera or by a gallery pick. They
	 * name the file the cropped head image ends up in, and upImg uploads from mPhotoPath.
	 */
	private File mPhotoFile;
	private Uri mPhotoOnSDCardUri;
	private Bitmap photo;
	private TextView btnfinish;
	private ImageView ibtnback;
	private SimpleDraweeView ivheader;
	private EditText etname;
	private EditText etautograph;
	private TextView tvaddress;
	private RelativeLayout rlposition;
	private static final int REQUEST_POSITION = 5;
	private String autograph;
	private String address;
	private String name;
	private String uploadToken;
	/**
	 * Stays empty until an upload-token reply sets it. After that, editdata sends it instead of
	 * logokey.
	 */
	private String key="";
	/**
	 * The current image key from the NET_MYINFO reply. It stays null in registration mode, where
	 * that request is skipped.
	 */
	private String logokey;
	private ProgressDialog dialog;
	private int outputX = 100;
	private int outputY = 100;
	private int aspectX = 1;
	private int aspectY = 1;
	private String mPhotoPath;
	/**
	 * Becomes true only after a crop succeeds. editdata uses it to decide whether to upload an
	 * image before saving.
	 */
	private boolean headChange=false;
	private MUSoftApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_editdata);
		IFsetShowWaitingDialog(false);
		LayoutInflater.from(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.edit_profile_title);
		btnfinish=(TextView)findViewById(R.id.btn_finish);
		ibtnback=(ImageView)findViewById(R.id.ibtn_back);
		ivheader=(SimpleDraweeView) findViewById(R.id.iv_header);
		etname=(EditText)findViewById(R.id.et_name);
		etautograph=(EditText)findViewById(R.id.et_autograph);
		tvaddress=(TextView)findViewById(R.id.tv_address);
		rlposition=(RelativeLayout) findViewById(R.id.rl_position);
		app=(MUSoftApplication) getApplication();
		btnfinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editdata();
			}
		});
		ibtnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivheader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicDialog();
			}
		});
		tvaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMeEditdata.this, ActMePosition.class);
				startActivityForResult(intent,REQUEST_POSITION);
			}
		});
		rlposition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMeEditdata.this, ActMePosition.class);
				startActivityForResult(intent,REQUEST_POSITION);
			}
		});
		etname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns once the name passes 10 characters; the text is not shortened
				// here.
				if(s.length()>10){
					MU_Toast.showDefaultToast(getApplicationContext(), "只能输入10个字符，多余字符不显示");
				}
			}
		});

		// In registration mode nothing is loaded, so the fields start empty.
		if(!getIntent().getBooleanExtra("isRegister",false))
			IFGetNetworkData(ConstantUrl.MY_MYINFO,null,MyInfo.class,NET_MYINFO);

	}
	@Override
	public void onDestroy()
	{
		// The views are nulled here, so late callbacks such as the upload handler and
		// onFailureReply must null-check them before use.
		ibtnback.setOnClickListener(null);
		ibtnback = null;
		btnfinish.setOnClickListener(null);
		btnfinish = null;
		ivheader.setOnClickListener(null);
		ivheader = null;
		rlposition.setOnClickListener(null);
		rlposition = null;
		tvaddress.setOnClickListener(null);
		tvaddress = null;
		// The progress dialog is dismissed only while it still has a window.
		if(dialog!=null&&dialog.getWindow()!=null)
		{
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	private final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1;
	private final int OPEN_APPLICATION_SETTINGS_FOR_CAMERA = 6;
	private void showPicDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// This local dialog shadows the progress-dialog field. Each button starts its action and
		// then dismisses the chooser.
		final Dialog dialog=builder.create();
		dialog.show();
		dialog.setContentView(R.layout.dia_headerchange1);
		Button rbcamera=(Button)dialog.findViewById(R.id.rb_camera);
		Button rbpic=(Button)dialog.findViewById(R.id.rb_pic);
		rbcamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runCameraWrapper();
				dialog.dismiss();
			}
		});
		rbpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhotoFromGallery();
				dialog.dismiss();
			}
		});
	}

	private void runCameraWrapper(){
		// On API 23 and later without camera permission: if a rationale should be shown, a dialog
		// offers this app's settings page; otherwise the runtime request is made and answered in
		// onRequestPermissionsResult. Below 23, or once the permission is granted, the camera
		// starts directly.
		if(Build.VERSION.SDK_INT>=23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.get_camera_permission))
						.setPositiveButton(getString(R.string.grant_button_title), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
								// onActivityResult handles this return by re-checking the
								// permission rather than reading resultCode.
								startActivityForResult(intent, OPEN_APPLICATION_SETTINGS_FOR_CAMERA);
								dialog.dismiss();
							}
						})
						.setNegativeButton(getString(R.string.cancel_button_title), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
			} else {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSION);
			}
		}else{
			runCamera();
		}
	}

	private void runCamera(){
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a new file named headIcon, then the current milliseconds, then .jpg,
		// so earlier captures are never overwritten.
		mPhotoPath = app.headIconPath+"headIcon"+System.currentTimeMillis()+".jpg";
		mPhotoFile = new File(mPhotoPath);
		// A failed createNewFile is only logged; the camera is launched with the Uri anyway.
		if (!mPhotoFile.exists()) {
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				MULog.printException(e);
			}
		}
		mPhotoOnSDCardUri = Uri.fromFile(mPhotoFile);
		// The camera writes the full photo into this file, and the result returns as
		// CAMERA_RESULT_CUT.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoOnSDCardUri);
		startActivityForResult(intent, CAMERA_RESULT_CUT);
	}

	private void editdata() {
		name = etname.getText().toString();
		// A blank or whitespace-only name focuses the field and stops here, before anything is
		// disabled.
		if (name.trim().equals("")) {
			GetFocus4Edit.getFocus(etname);
			Toast.makeText(getApplicationContext(), R.string.empty_profile_name, Toast.LENGTH_SHORT).show();
		} 
		else {
			// All inputs are disabled and a non-cancelable progress dialog is shown so the profile
			// cannot be submitted twice. onFailureReply undoes this; on success the screen
			// finishes.
			etname.setEnabled(false);
			btnfinish.setEnabled(false);
			rlposition.setEnabled(false);
			ivheader.setEnabled(false);
			tvaddress.setEnabled(false);
			etautograph.setEnabled(false);
			dialog= ProgressDialog.show(this, null,getString(R.string.uploading_going), true, false);
			if (headChange) {
				upImg();
			} else {
				autograph = etautograph.getText().toString();
				address = tvaddress.getText().toString();
				// key is non-empty only after an upload-token reply; otherwise the key loaded with
				// the profile is sent.
				String appkey=key.equals("")?logokey:key;
				RequestParams params = new RequestParams();
				params.put("logoKey", appkey);
				params.put("nick", name);
				params.put("signature", autograph);
				params.put("address", address);
				IFPostNetworkData(ConstantUrl.ACCOUNT_EDITINFO, params,Editinfo.class, NET_EDITINFO);
			}
		}
	}
	@Override
	public void onFailureReply(String errorMsg, int queryCode)
	{
		super.onFailureReply(errorMsg, queryCode);
		// Every view is null-checked because this can run after onDestroy has nulled them, for
		// example from a late upload callback. upImg and the upload handler also call it directly
		// to unlock the form.
		if(etname!=null)
		etname.setEnabled(true);
		if(btnfinish!=null)
		btnfinish.setEnabled(true);
		if(rlposition!=null)
		rlposition.setEnabled(true);
		if(ivheader!=null)
		ivheader.setEnabled(true);
		if(tvaddress!=null)
		tvaddress.setEnabled(true);
		if(etautograph!=null)
		etautograph.setEnabled(true);
		if(dialog!=null&&dialog.getWindow()!=null)
		{
		     dialog.dismiss();
		}
	}
	@Override
	public void onSuccessReply(Object object, int queryCode)
	{
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_EDITINFO:
			// Stores the returned logo and the trimmed name as the USERLOGO and USERNAME
			// preferences.
			Editinfo data = (Editinfo) object;
			ActionCommon.writePreference(this, "USERLOGO",data.getUserLogo());		
			ActionCommon.writePreference(this, "USERNAME",etname.getText().toString().trim());
			// Only in edit mode is RESULT_OK returned to the caller, using the original intent.
			if(!getIntent().getBooleanExtra("isRegister",false))
			{
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
			}
			if(dialog!=null&&dialog.getWindow()!=null)
			{
				dialog.dismiss();
			}

			// The event goes out on the default EventBus for subscribers elsewhere. Apart from the
			// logo, its values are read from the views, not from the reply.
			ProfileUpdateEvent event = new ProfileUpdateEvent();
			event.userLogo = data.getUserLogo();
			event.userName = etname.getText().toString().trim();
			event.userId = ActionCommon.readPreference(this, "USERID","");
			event.userLocation = tvaddress.getText().toString();
			event.userSignature = etautograph.getText().toString();
			EventBus.getDefault().post(event);

			finish();
			break;
		case NET_GETUPLOADTOKEN:
			Getuploadtoken mGetuploadtoken=(Getuploadtoken) object;
			uploadToken=mGetuploadtoken.getToken();
			// Each token reply builds a new key from logo, the current milliseconds and .jpg.
			key="logo"+System.currentTimeMillis()+".jpg";
			// Both upload hosts come from the welmelin.server system property when it is set;
			// otherwise each uses its own default. Backup IPs are taken from zone0.
			UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(System.getProperty("welmelin.server", "http://upload.qiniu.com"), Zone.zone0.up.backupIps), new ServiceAddress(System.getProperty("welmelin.server", "http://up.qiniu.com"), Zone.zone0.upBackup.backupIps))).build());
			// The completion handler runs later and may fire after the activity is destroyed.
			uploadManager.put(mPhotoPath,key,uploadToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String uploadedKey, ResponseInfo info,
								JSONObject response) {
							MULog.d("QINIU1", "devx1" + uploadedKey);
							MULog.d("QINIU2", "devx2" + info);
							MULog.d("QINIU3", "devx3" + response);
							// On failure it shows a toast, reports info.toString() with type 1 to
							// the error endpoint while ignoring that call's outcome, and then
							// calls onFailureReply to unlock the form.
							if (!info.isOK()) {
								MU_Toast.showDefaultToast(getApplicationContext(),getString(R.string.upload_profile_head_fail));
								//上传出错记录错误信息
								RequestParams errorParams = new RequestParams();
								errorParams.put("type", 1);
								errorParams.put("errorInfo", info.toString());
								IFNetworkGeneralAction.getData(null, new IFOnNetworkListener() {
									@Override
									public void onSuccessReply(Object result, int code) {

									}

									@Override
									public void onFailureReply(String errorMsg, int code) {

									}
								}, ConstantUrl.WelmelinUploadErrorInfo, errorParams, SimpleModel.class, 1);
								onFailureReply("", NET_GETUPLOADTOKEN);
							}
							else if (tvaddress != null) {
							autograph = etautograph.getText().toString();
							address = tvaddress.getText().toString();
							name = etname.getText().toString();
							RequestParams params = new RequestParams();
							params.put("logoKey", uploadedKey);
							params.put("nick", name);
							params.put("signature", autograph);
							params.put("address", address);
							IFPostNetworkData(ConstantUrl.ACCOUNT_EDITINFO,params, Editinfo.class,NET_EDITINFO);
						}
					}
					},null);
			break;
		case NET_MYINFO:
			// Null profile fields show as empty text. logokey is kept so that a save without a new
			// image resends it.
			MyInfo myInfo = (MyInfo) object;
			etname
			.setText(getIsNullString(myInfo.getUserName()));
			etautograph
			.setText(getIsNullString(myInfo.getUserSignature()));
			tvaddress.setText(getIsNullString(myInfo.getUserLocation()));
			logokey=myInfo.getUserLogoKey();
			ivheader.setImageURI(Uri.parse(getIsNullString(myInfo.getUserLogo())));
			break;

		}

	}
	
	private String getIsNullString(String string)
	{
	  // Maps null to an empty string so setText and Uri.parse never receive null.
	  return string == null?"":string;
	}

	/**
	 * 从相册选择图片
	 */
	protected void pickPhotoFromGallery() {
		Crop.pickImage(this);
	}

	private void setCropIntent() {
		// Broadcasts a media scan for the captured file, then crops it to a square in place,
		// because source and destination are the same Uri.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				mPhotoOnSDCardUri);
		sendBroadcast(intent);
		Crop.of(mPhotoOnSDCardUri, mPhotoOnSDCardUri).asSquare().start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The settings return is handled before the resultCode test because only the permission
		// state matters here. The camera starts if the permission is now granted.
		if(requestCode == OPEN_APPLICATION_SETTINGS_FOR_CAMERA){
			if(Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				runCamera();
			}
		}else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_RESULT_CUT:
				setCropIntent();
				break;
			case Crop.REQUEST_PICK:
				// A gallery pick gets its own new local file and the picked image is cropped into
				// it, so the later upload always reads a file under headIconPath.
				mPhotoPath = app.headIconPath+"headIcon"+System.currentTimeMillis()+".jpg";
				mPhotoFile = new File(mPhotoPath);
				if (!mPhotoFile.exists()) {
					try {
						mPhotoFile.createNewFile();
					} catch (IOException e) {
						MULog.printException(e);
					}
				}
				mPhotoOnSDCardUri = Uri.fromFile(mPhotoFile);
				Crop.of(data.getData(), mPhotoOnSDCardUri).asSquare().start(this);
				break;
			case Crop.REQUEST_CROP:
				// Only a successful crop sets headChange; cancelling any step leaves both the old
				// image and the flag as they were.
				Uri resultUri = Crop.getOutput(data);
				ivheader.setImageURI(resultUri);
				headChange = true;
				break;
			case REQUEST_POSITION:
				// ActMePosition returns the chosen place in the address extra.
				tvaddress.setText(data.getStringExtra("address"));
				break;
			}
		}
    }
	private void SavePic() {
		if (ivheader.getDrawable() != null) {
			RequestParams params = new RequestParams();
			MUSoftApplication application = (MUSoftApplication) getApplication();
			File file = new File(application.headIconPath+"headIcon.jpg");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					MULog.printException(e);
				}
			}
			try {
				params.put("image", file);
			} catch (FileNotFoundException e) {
				MULog.printException(e);
			} catch (Exception e) {
				MULog.printException(e);
			}

		}
	}
	  private void upImg(){

			// A path and an existing file are required; otherwise it shows a toast and calls
			// onFailureReply to undo the locking done in editdata.
			if (mPhotoPath != null && !mPhotoPath.equals("") && mPhotoFile.exists()) {

				// The token reply continues the flow in onSuccessReply under NET_GETUPLOADTOKEN,
				// which performs the upload.
				IFGetNetworkData(ConstantUrl.COMMON_GETUPLOADTOKEN,null, Getuploadtoken.class,NET_GETUPLOADTOKEN);
			} else {
				Toast.makeText(getApplicationContext(), R.string.empty_profile_head,Toast.LENGTH_SHORT).show();
				onFailureReply("", NET_GETUPLOADTOKEN);
			}

		} 
	  @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        switch (requestCode) {
	            case REQUEST_CODE_ASK_CAMERA_PERMISSION:
	                // an interrupted request delivers an empty result array
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                			runCamera();
	                }
	                break;
	            default:
	                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
}
