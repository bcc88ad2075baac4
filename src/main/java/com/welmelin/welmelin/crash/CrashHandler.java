/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it builds a text
 * report, logs it, writes it to a timestamped file and posts it to the server, then passes the
 * exception on. init must run with a Context before any crash, because buildReport reads package
 * data through it. The replaced handler is kept and called last, so the usual crash handling still
 * happens. send blocks the crashing thread on a latch while a separate HandlerThread runs the
 * request.
 */
package com.welmelin.welmelin.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.loopj.android.http.RequestParams;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.util.MULog;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.constant.ConstantWelmelin;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Default handler for uncaught exceptions: writes the crash with the device data to
 * FILE_PATH/crash-&lt;time&gt;.log, sends it to the server (errorInfo of SYSTEM_COMMITCRASH, waiting up
 * to 5 s for the reply), then hands over to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/**
	 * Single instance, so init can compare the current default handler with it.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// Guards against a second init. Without this check the handler would store itself as the
		// previous handler and call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = buildReport(thread, ex);
		MULog.e(TAG, report);
		// Second precision in the file name, so crash files sort by time.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		try {
			FileWriter writer = new FileWriter(ConstantWelmelin.FILE_PATH + "crash-" + time + ".log");
			writer.write(report);
			writer.close();
		} catch (Exception e) {
			MULog.printException(e);
		}
		// Runs after the file is written, so the report is on disk even when the upload fails or
		// times out.
		send(report);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the process is ended here directly.
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append('\n');
		try {
			// A failure here only leaves the version lines out of the report.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append("\nversionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
			MULog.printException(e);
		}
		sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("android=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread=").append(thread.getName()).append('\n');
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		sb.append(sw);
		return sb.toString();
	}

	/**
	 * Sent from a thread of its own with a Looper (the network replies come there), so the reply
	 * arrives even when the main thread is the one that crashed.
	 */
	private void send(String report) {
		// Counted down on success, on failure or on a thrown exception, so await returns early in
		// each case; otherwise the 5 s timeout ends the wait.
		final CountDownLatch done = new CountDownLatch(1);
		final RequestParams params = new RequestParams();
		params.put("errorInfo", report);
		HandlerThread sender = new HandlerThread(TAG);
		sender.start();
		new Handler(sender.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					IFNetworkGeneralAction.postData(null, new IFOnNetworkListener() {
						@Override
						public void onSuccessReply(Object data, int queryCode) {
							done.countDown();
						}

						@Override
						public void onFailureReply(String msg, int queryCode) {
							done.countDown();
						}
					}, ConstantUrl.SYSTEM_COMMITCRASH, params, SimpleModel.class, 1);
				} catch (Exception e) {
					MULog.printException(e);
					done.countDown();
				}
			}
		});
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			MULog.printException(e);
		}
		// Quit after the wait, including after a timeout, so the sender thread does not outlive
		// the call.
		sender.quit();
	}
}
