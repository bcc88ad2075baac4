/*
 * Wraps the two ways an activity gets a photo, plus static file helpers used before upload. The
 * caller sets photoPath for the camera and a ShowPicsListener, then starts
 * pickPhotoFromTakePicture or pickPhotoFromGallery. The activity must forward its onActivityResult
 * to handleActivityResult, which resolves the file, decodes a preview of screen width and reports
 * through the listener. The static helpers read and write the EXIF GPS tags, read pixel sizes and
 * write a downscaled JPEG copy.
 */
package com.welmelin.welmelin.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.tortemex.sdk.util.MULog;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gets a photo from the camera (into photoPath) or the gallery (photoPath becomes the picked
 * file), and the photo-file helpers of the upload.
 */
public class TakePics {

	public interface ShowPicsListener {
		/**
		 * mode 1: picked from the gallery; 2: a new camera shot. bmp is a preview at most the
		 * screen width.
		 */
		void onSuccess(int mode, Bitmap bmp);

		void onFailure();
	}

	/**
	 * These codes tell the two returns apart in handleActivityResult, so the host activity's other
	 * request codes must not reuse them.
	 */
	private static final int REQUEST_GALLERY = 3021;
	private static final int REQUEST_CAMERA = 3022;
	private static final int COMPRESS_MAX_SIDE = 1280;
	/**
	 * Copied onto compressed files, because Bitmap.compress writes a JPEG without the source's
	 * EXIF.
	 */
	private static final String[] KEPT_EXIF_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_GPS_LATITUDE,
			ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

	private final Activity mActivity;
	/**
	 * Camera target set by the caller before pickPhotoFromTakePicture. After a gallery pick it is
	 * replaced by the chosen file's path, so getPhotoPath then points at that image.
	 */
	private String photoPath;
	private ShowPicsListener mShowPicsListener;

	public TakePics(Activity activity) {
		mActivity = activity;
	}

	public void setShowPicsListener(ShowPicsListener listener) {
		mShowPicsListener = listener;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void pickPhotoFromTakePicture() {
		File file = new File(photoPath);
		// The camera app writes into EXTRA_OUTPUT, so the folder must exist first; photoPath must
		// be set before this call.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void pickPhotoFromGallery() {
		mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_GALLERY);
	}

	/**
	 * Takes the results of the two requests above and ignores all others.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
			return;
		}
		Bitmap bmp = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_GALLERY) {
				// A missing intent or an unresolved URI leaves photoPath unchanged and ends in
				// onFailure.
				String path = data == null ? null : getPath(data.getData());
				if (path != null) {
					photoPath = path;
				}
				bmp = path == null ? null : decodeSampled(path, GetFocus4Edit.getScreenWidth(mActivity));
			} else {
				// The camera writes to photoPath instead of returning data, so that file is
				// decoded. A cancelled shot leaves bmp null, which also leads to onFailure.
				bmp = decodeSampled(photoPath, GetFocus4Edit.getScreenWidth(mActivity));
			}
		}
		if (mShowPicsListener == null) {
			return;
		}
		if (bmp != null) {
			// Mode 2 marks a camera shot and mode 1 a gallery pick.
			mShowPicsListener.onSuccess(requestCode == REQUEST_CAMERA ? 2 : 1, bmp);
		} else {
			mShowPicsListener.onFailure();
		}
	}

	private String getPath(Uri uri) {
		// file URIs already carry the path. Other URIs are looked up through the media DATA
		// column, which yields null when there is no row.
		if (uri == null || "file".equals(uri.getScheme())) {
			return uri == null ? null : uri.getPath();
		}
		Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	/**
	 * Decoded at a power-of-two scale that brings the longer side to maxSide or below; null when
	 * the file is no image.
	 */
	private static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 file and a maxSide of 1080, the loop tries 4000, 2000 and 1000, so it
		// settles on 4 and gives about 1000x750. When the bounds cannot be read the sides are not
		// positive, the loop stops at 1, and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the GPS position into the photo's EXIF.
	 */
	public static void writeInLatLng(String path, double lat, double lng) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(lat));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(lng));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng >= 0 ? "E" : "W");
			exif.saveAttributes();
		} catch (IOException e) {
			MULog.printException(e);
		}
	}

	/**
	 * 116.3 gives "116/1,18/1,0/10000" (degrees, minutes, seconds).
	 */
	private static String toDms(double value) {
		// Works in units of 1/10000 second: 36,000,000 per degree and 600,000 per minute. The sign
		// is dropped because the REF tags carry it. For 0.5005, t is 18018000, giving
		// "0/1,30/1,18000/10000", that is 30' 1.8". Rounding once before splitting means no field
		// reaches 60.
		long t = Math.round(Math.abs(value) * 36000000);
		return t / 36000000 + "/1," + t / 600000 % 60 + "/1," + t % 600000 + "/10000";
	}

	/**
	 * The photo's EXIF GPS position in degrees as "lat_lng", e.g. "39.9_116.3"; "" without one.
	 */
	public static String getGeoDegree(String path) {
		try {
			float[] latLng = new float[2];
			if (new ExifInterface(path).getLatLong(latLng)) {
				// getLatLong returns false when the tags are absent, which falls through to the
				// empty result.
				return latLng[0] + "_" + latLng[1];
			}
		} catch (IOException e) {
			MULog.printException(e);
		}
		return "";
	}

	/**
	 * "widthxheight" in pixels as stored, e.g. "1280x960".
	 */
	public static String getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only the bounds are decoded, so no pixels are loaded; a file that cannot be decoded
		// gives -1x-1.
		return options.outWidth + "x" + options.outHeight;
	}

	/**
	 * Writes src as a JPEG of at most COMPRESS_MAX_SIDE (power-of-two scale) to dst, keeping the
	 * orientation and GPS tags.
	 */
	public static void getCompressPic(String src, String dst) throws IOException {
		Bitmap bmp = decodeSampled(src, COMPRESS_MAX_SIDE);
		FileOutputStream fos = new FileOutputStream(dst);
		// JPEG at quality 85. The stream is closed before ExifInterface opens dst below.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		fos.close();
		bmp.recycle();
		// EXIF is copied only after the JPEG is written, because the new file carries none.
		// saveAttributes rewrites dst with the copied tags.
		ExifInterface in = new ExifInterface(src);
		ExifInterface out = new ExifInterface(dst);
		for (String tag : KEPT_EXIF_TAGS) {
			// Tags absent from src are skipped rather than set to null.
			if (in.getAttribute(tag) != null) {
				out.setAttribute(tag, in.getAttribute(tag));
			}
		}
		out.saveAttributes();
	}
}
