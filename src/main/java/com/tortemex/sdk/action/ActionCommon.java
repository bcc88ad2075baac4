/*
 * Reads and writes single String, long and int values in the app's default SharedPreferences.
 * Every call looks the preferences up again through preferences(). Every write ends in apply(), so
 * it returns before the value reaches disk.
 */
package com.tortemex.sdk.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tortemex.sdk.manager.IFNetworkManager;

/**
 * Typed access to the default SharedPreferences. A null context (e.g. from a cleared WeakReference)
 * falls back to the context given to IFNetworkManager.init; with neither, reads give the default and
 * writes are dropped.
 */
public class ActionCommon {

	/**
	 * Looked up on every call rather than cached, so a context set later by IFNetworkManager.init
	 * is used from then on.
	 */
	private static SharedPreferences preferences(Context context) {
		if (context == null) {
			context = IFNetworkManager.context;
		}
		return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String readPreference(Context context, String key, String defValue) {
		SharedPreferences sp = preferences(context);
		// SharedPreferences throws ClassCastException if the key already holds another type, e.g.
		// a long stored under a key read here as a String.
		return sp == null ? defValue : sp.getString(key, defValue);
	}

	public static long readPreference(Context context, String key, long defValue) {
		SharedPreferences sp = preferences(context);
		return sp == null ? defValue : sp.getLong(key, defValue);
	}

	public static int readPreference(Context context, String key, int defValue) {
		SharedPreferences sp = preferences(context);
		return sp == null ? defValue : sp.getInt(key, defValue);
	}

	public static void writePreference(Context context, String key, String value) {
		SharedPreferences sp = preferences(context);
		if (sp != null) {
			// apply() changes the in-memory preferences at once and writes to disk in the
			// background, so a read straight afterwards already sees the value.
			sp.edit().putString(key, value).apply();
		}
	}

	public static void writePreference(Context context, String key, long value) {
		SharedPreferences sp = preferences(context);
		if (sp != null) {
			sp.edit().putLong(key, value).apply();
		}
	}

	public static void writePreference(Context context, String key, int value) {
		SharedPreferences sp = preferences(context);
		if (sp != null) {
			sp.edit().putInt(key, value).apply();
		}
	}

	public static void removePreference(Context context, String key) {
		SharedPreferences sp = preferences(context);
		if (sp != null) {
			sp.edit().remove(key).apply();
		}
	}
}
