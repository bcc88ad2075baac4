/*
 * Shows a horizontal progress dialog and downloads apkUrl on a new thread into a fixed file under
 * ConstantWelmelin.FILE_PATH. Progress and the result are posted back to the main thread through
 * mHandler. The Cancel button only sets interceptFlag, which the download loop checks before each
 * read. On success the package installer opens; on failure a toast appears, unless the user
 * cancelled.
 */
package com.welmelin.welmelin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tortemex.sdk.util.MULog;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantWelmelin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK (the user has already agreed to update) under a progress dialog that can
 * cancel it, then opens the package installer on it.
 */
public class UpdateManager {

	private final Context mContext;
	private final String apkUrl;
	private final File apkFile = new File(ConstantWelmelin.FILE_PATH, "welmelin.apk");
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mDialog;
	/**
	 * volatile because the dialog button sets it on the main thread while the download thread
	 * reads it.
	 */
	private volatile boolean interceptFlag = false;

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage(mContext.getString(R.string.util_update_downloading));
		mDialog.setMax(100);
		// Back and outside touches do not close the dialog, so Cancel is the only way to stop the
		// download.
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel_button_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				});
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// -1 when the server sends no length; progress updates are then skipped and the bar
			// stays at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int count = 0;
			// The flag is checked before every read, so a cancel stops the loop after at most the
			// chunk already read.
			for (int n; !interceptFlag && (n = is.read(buf)) != -1; ) {
				fos.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// Computed in long so count * 100 cannot overflow past about 21 MB. Example:
					// 4,096,000 of 8,192,000 bytes gives 50.
					final int progress = (int) (count * 100L / length);
					// One post per chunk, so the dialog is only changed on the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.setProgress(progress);
						}
					});
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// A cancel ends the loop normally but leaves done false.
			done = !interceptFlag;
		} catch (Exception e) {
			MULog.printException(e);
		}
		final boolean success = done;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
				if (success) {
					installApk();
				} else if (!interceptFlag) {
					Toast.makeText(mContext, R.string.util_update_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
