/*
 * Hosts the photo-publishing flow in one container: a gallery fragment for picking photos, a
 * publish fragment for the post, and preview and extra gallery fragments stacked on the back
 * stack. The activity owns the list of selected photo paths, capped at maxPhotosNumber. Fragments
 * reach it through the listener interfaces, and it finds fragments again by using each class's
 * simple name as its tag. It also requests location and camera permissions, keeps the latest fix
 * in lat/lng, and saves camera shots under ConstantWelmelin.FILE_PATH. Each shot is tagged with
 * the fix when one exists and then added to the selection. Whether a photo goes at full size is
 * tracked per path, with the default set by hasWifi.
 */
package com.welmelin.welmelin.activity.publish;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.model.OnBackPressedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ActPublishNew extends ActBase implements LocationListener,
		PublishFragmentInteractionListener,
		PhotoFragment.OnPhotoFragmentViewClickListener {

	/**
	 * The selection, in pick order. It is saved across recreation and passed to PublishFragment
	 * through newInstance and refresh.
	 */
	private ArrayList<String> mSelectedPhotos = new ArrayList<>();
	private int maxPhotosNumber = 9;
	private String hashtag = "";

	private LocationManager mLocationManager;
	/**
	 * The permission codes and the settings codes both use 0 and 1. They arrive through different
	 * callbacks, onRequestPermissionsResult and onActivityResult, so each is handled on its own
	 * path.
	 */
	private final int REQUEST_CODE_ASK_LOCATION_PERMISSION = 0;
	private final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1;
	private final int OPEN_APPLICATION_SETTINGS = 0;
	private final int OPEN_APPLICATION_SETTINGS_FOR_CAMERA = 1;

	/**
	 * Request code for the camera intent. It is distinct from the two settings codes, which also
	 * come back through onActivityResult.
	 */
	private int Take_Camera = 2;
	/**
	 * The file URI the camera writes to. It is kept in saved state so it survives if the activity
	 * is recreated while the camera runs.
	 */
	private Uri mPhotoOnSDCardUri;
	// 91/181 are out of range and mark "no location yet"
	private double lat = 91.0;
	private double lng = 181.0;

	/**
	 * Set after a camera shot when no PublishFragment exists; onResume then opens one.
	 */
	private boolean mStartPublish = false;
	private boolean hasWifi = false;

	/**
	 * Only one of these two lists is used for a given hasWifi value. Off wifi it lists checked
	 * paths; on wifi it lists unchecked paths.
	 */
	private ArrayList<String> mFullImageChecked = new ArrayList<>();
	private ArrayList<String> mFullImageUnchecked = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_act_publish);
		// A recreated activity gets back the camera's output file and the selection.
		if (savedInstanceState != null) {
			mPhotoOnSDCardUri = savedInstanceState.getParcelable("PhotoOnSDCardUri");
			mSelectedPhotos = savedInstanceState.getStringArrayList("SelectedPhotos");
		}
		hashtag = getIntent().getStringExtra("Hashtag");
		if (hashtag == null) {
			hashtag = "";
		}
		initLocationWrapper();
		// hasWifi is true when getNetType() returns 1. It is set only here, so the full-image
		// defaults keep this value for the activity's lifetime.
		hasWifi = ((MUSoftApplication) getApplicationContext()).getNetType() == 1;
		// The gallery is added without a back stack entry, so it is the base fragment that back
		// presses finally reach.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		PhotoGalleryFragment galleryFragment = PhotoGalleryFragment
				.newInstance("", "");
		fragmentTransaction.add(R.id.container, galleryFragment,
				PhotoGalleryFragment.class.getSimpleName());
		fragmentTransaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("PhotoOnSDCardUri", mPhotoOnSDCardUri);
		outState.putStringArrayList("SelectedPhotos", mSelectedPhotos);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationManager is set only in initLocation, so it stays null when location never
		// started. removeUpdates is wrapped in a try because it may throw SecurityException.
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {
			}
			mLocationManager = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishing runs here rather than in onActivityResult. The flag is then cleared, so one
		// shot opens the publish screen only once.
		if (mStartPublish) {
			startPublish();
			mStartPublish = false;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null || fm.getFragments() == null) {
			super.onBackPressed();
		} else if (fm.getBackStackEntryCount() > 0) {
			// Entries are added with the fragment's tag as their name, so the top entry's name
			// finds its fragment.
			String fragmentTag = fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName();
			Fragment fragment = fm.findFragmentByTag(fragmentTag);
			if (fragment != null && fragment instanceof OnBackPressedListener) {
				// A listener that returns true has handled the press; otherwise the top entry is
				// popped.
				if (!((OnBackPressedListener) fragment).onBackPressed()) {
					fm.popBackStackImmediate();
				}
			} else {
				fm.popBackStackImmediate();
			}
		} else {
			// With no back stack, only the fragment shown in the container is asked.
			Fragment fragment = fm.findFragmentById(R.id.container);
			if (fragment != null && fragment instanceof OnBackPressedListener) {
				if (!((OnBackPressedListener) fragment).onBackPressed()) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	private void initLocationWrapper() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// When the system says a rationale should be shown, the dialog sends the user to app
			// settings. The return lands in onActivityResult under OPEN_APPLICATION_SETTINGS,
			// where the permission is checked again.
			if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				new android.app.AlertDialog.Builder(this)
						.setMessage(getString(R.string.get_location_permission))
						.setPositiveButton(
								getString(R.string.grant_button_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										startActivityForResult(
												new Intent(
														Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
														Uri.parse("package:"
																+ getPackageName())),
												OPEN_APPLICATION_SETTINGS);
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								getString(R.string.cancel_button_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				requestPermissions(
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						REQUEST_CODE_ASK_LOCATION_PERMISSION);
			}
		} else {
			initLocation();
		}
	}

	private void initLocation() {
		// Updates arrive through onLocationChanged. When getNetType() is 1, only the network
		// provider is used, at most every 2 minutes or 50 m. Otherwise GPS is added at 10 minutes
		// or 200 m, and its last known fix fills lat/lng at once.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			if (((MUSoftApplication) getApplication()).getNetType() == 1) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 120000, 50, this);
			} else {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 120000, 50, this);
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 600000, 200, this); // gps
				Location location = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
				}
			}
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_CAMERA_PERMISSION:
			// Only the first result is read, since each request asks for a single permission. A
			// denial does nothing.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startTakePhoto();
			}
			break;
		case REQUEST_CODE_ASK_LOCATION_PERMISSION:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initLocation();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	public ArrayList<String> getSelectedPhotos() {
		return mSelectedPhotos;
	}

	@Override
	public void onPhotoSelectButtonClick(String photoPath) {
		// Tapping a selected photo deselects it. The cap applies only to adding: with 9 selected,
		// a tenth is refused with a toast, but any selected photo can still be removed.
		if (mSelectedPhotos.contains(photoPath)) {
			mSelectedPhotos.remove(photoPath);
		} else {
			if (mSelectedPhotos.size() >= maxPhotosNumber) {
				Toast.makeText(getApplicationContext(),
						R.string.max_select_photo_message, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				mSelectedPhotos.add(photoPath);
			}
		}
		// The gallery is refreshed so its marks match the list.
		FragmentManager fm = getSupportFragmentManager();
		PhotoGalleryFragment fragment = (PhotoGalleryFragment) fm
				.findFragmentByTag(PhotoGalleryFragment.class.getSimpleName());
		if (fragment != null) {
			fragment.refresh();
		}
	}

	@Override
	public void onSendButtonClick() {
		startPublish();
	}

	public void startPublish() {
		// Nothing happens with an empty selection.
		if (mSelectedPhotos.size() == 0) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		PublishFragment fragment = (PublishFragment) fm
				.findFragmentByTag(PublishFragment.class.getSimpleName());
		// The publish fragment replaces whatever is in the container. If it already exists, it is
		// given the current list instead.
		if (fragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.container,
					PublishFragment.newInstance(mSelectedPhotos, hashtag),
					PublishFragment.class.getSimpleName());
			transaction.commit();
		} else {
			fragment.refresh(mSelectedPhotos);
		}
		// Every back stack entry is then popped, so any gallery or preview stacked on top is
		// removed.
		while (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	@Override
	public void startPreview(ArrayList<String> photoPaths,
			int currentPosition, boolean deletable) {
		// With no paths given, the preview starts at the first photo and shows a copy of the
		// selection, not mSelectedPhotos itself.
		if (photoPaths == null || photoPaths.size() == 0) {
			currentPosition = 0;
			photoPaths = new ArrayList<>();
			for (String photoPath : mSelectedPhotos) {
				photoPaths.add(photoPath);
			}
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Added on top with a back stack entry named by its tag, so onBackPressed can find it and
		// back removes it.
		fragmentTransaction.add(R.id.container, PhotoPreviewFragment
				.newInstance(photoPaths, currentPosition, deletable),
				PhotoPreviewFragment.class.getSimpleName());
		fragmentTransaction.addToBackStack(PhotoPreviewFragment.class
				.getSimpleName());
		fragmentTransaction.commit();
	}

	@Override
	public void onBackButtonClick() {
		onBackPressed();
	}

	@Override
	public void onAddPhotoButtonClick() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		PhotoGalleryFragment galleryFragment = PhotoGalleryFragment
				.newInstance("", "");
		// This second gallery goes on top with a back stack entry and shares the base gallery's
		// tag.
		fragmentTransaction.add(R.id.container, galleryFragment,
				PhotoGalleryFragment.class.getSimpleName());
		fragmentTransaction.addToBackStack(PhotoGalleryFragment.class
				.getSimpleName());
		fragmentTransaction.commit();
	}

	@Override
	public void takeCamera() {

		// Same permission flow as initLocationWrapper, using the camera codes. A grant leads to
		// startTakePhoto through onRequestPermissionsResult or onActivityResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				new android.app.AlertDialog.Builder(this)
						.setMessage(getString(R.string.get_camera_permission))
						.setPositiveButton(
								getString(R.string.grant_button_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										startActivityForResult(
												new Intent(
														Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
														Uri.parse("package:"
																+ getPackageName())),
												OPEN_APPLICATION_SETTINGS_FOR_CAMERA);
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								getString(R.string.cancel_button_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				requestPermissions(
						new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_ASK_CAMERA_PERMISSION);
			}
		} else {
			startTakePhoto();
		}

	}

	public void startTakePhoto() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1. In the file name, %02d zero-pads month,
		// day, hour, minute and second to two digits each.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);

		String imagePath = ConstantWelmelin.FILE_PATH
				+ String.format("IMG%4d%02d%02d%02d%02d%02d.jpg", year, month,
						day, hour, minute, second);
		// The URI is stored before launch so onActivityResult knows where the camera wrote.
		mPhotoOnSDCardUri = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoOnSDCardUri);
		startActivityForResult(intent, Take_Camera);
	}

	@Override
	public void onDeletePhotoButtonClick(String photoPath) {
		FragmentManager fm = getSupportFragmentManager();
		PublishFragment fragment = (PublishFragment) fm
				.findFragmentByTag(PublishFragment.class.getSimpleName());
		if (fragment != null) {
			fragment.deletePhoto(photoPath);
			// A photo leaves the selection only when a PublishFragment exists.
			if (mSelectedPhotos.contains(photoPath)) {
				mSelectedPhotos.remove(photoPath);
			}
		}
	}

	@Override
	public void onFullImageButtonClick(String photoPath) {
		if (hasWifi) {
			// Each tap toggles the path in the list for the current mode. For example, on wifi the
			// first tap adds it to mFullImageUnchecked, turning full image off, and a second tap
			// removes it again.
			if (mFullImageUnchecked.contains(photoPath)) {
				mFullImageUnchecked.remove(photoPath);
			} else {
				mFullImageUnchecked.add(photoPath);
			}
		} else {
			if (mFullImageChecked.contains(photoPath)) {
				mFullImageChecked.remove(photoPath);
			} else {
				mFullImageChecked.add(photoPath);
			}
		}
	}

	// On wifi full images are on unless unchecked; otherwise off unless checked
	public boolean isFullImageChecked(String photoPath) {
		if (hasWifi) {
			return !mFullImageUnchecked.contains(photoPath);
		} else {
			return mFullImageChecked.contains(photoPath);
		}
	}

	@Override
	public void onPhotoFragmentViewClick() {
		FragmentManager fm = getSupportFragmentManager();
		PhotoPreviewFragment fragment = (PhotoPreviewFragment) fm
				.findFragmentByTag(PhotoPreviewFragment.class.getSimpleName());
		// Only an open preview is told to update its menu.
		if (fragment != null) {
			fragment.updateMenu();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPEN_APPLICATION_SETTINGS) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				initLocation();
			}
		} else if (requestCode == OPEN_APPLICATION_SETTINGS_FOR_CAMERA) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startTakePhoto();
			}
		} else if (requestCode == Take_Camera && resultCode == RESULT_OK) {
			// The new file is announced to the media scanner both by broadcast and by scanFile,
			// and it is handed to the gallery fragment if one is found.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					mPhotoOnSDCardUri));
			PhotoGalleryFragment photoGalleryFragment = (PhotoGalleryFragment) getSupportFragmentManager()
					.findFragmentByTag(
							PhotoGalleryFragment.class.getSimpleName());
			if (photoGalleryFragment != null) {
				photoGalleryFragment.addPhotoPath(mPhotoOnSDCardUri.getPath());
			}
			android.media.MediaScannerConnection.scanFile(this,
					new String[] { mPhotoOnSDCardUri.getPath() },
					null /* mimeTypes */,
					new MediaScannerConnection.MediaScannerConnectionClient() {
						@Override
						public void onMediaScannerConnected() {
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
						}

					});
			// Tagging is skipped when either coordinate still holds its sentinel, meaning no fix
			// has arrived.
			if (lat != 91.0 && lng != 181.0) {
				TakePics.writeInLatLng(mPhotoOnSDCardUri.getPath(), lat, lng);
			}
			// The new shot joins the selection. An open PublishFragment is pointed at the
			// selection, which it may already share, so the shot is not listed twice; otherwise
			// publishing starts on the next onResume.
			mSelectedPhotos.add(mPhotoOnSDCardUri.getPath());
			FragmentManager fm = getSupportFragmentManager();
			PublishFragment fragment = (PublishFragment) fm
					.findFragmentByTag(PublishFragment.class.getSimpleName());
			if (fragment != null) {
				fragment.refresh(mSelectedPhotos);
			} else {
				mStartPublish = true;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix overwrites the last, so a later shot is tagged with the most recent one.
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

}
