/*
 * Forwards each log level to android.util.Log only while the static DEBUG switch is on. The switch
 * starts off, so nothing is logged until setDEBUG(true).
 */
package com.tortemex.sdk.util;

import android.util.Log;

/**
 * android.util.Log behind one switch. Null messages are logged as "null" (Log rejects null).
 */
public class MULog {
	private static boolean DEBUG = false;

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	/**
	 * Logs under the fixed tag "MULog", with the throwable's toString as the message and its stack
	 * trace attached.
	 */
	public static void printException(Throwable t) {
		if (DEBUG) {
			Log.e("MULog", String.valueOf(t), t);
		}
	}
}
