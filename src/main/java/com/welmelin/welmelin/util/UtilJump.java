/*
 * Wraps Intent building and startActivity, putting String extras from a flat key/value list or one
 * int extra, and adding a new-task flag when the caller is not an Activity.
 */
package com.welmelin.welmelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities. keyValues are String extras given as pairs: key, value, key, value...
 */
public class UtilJump {

	public static void jump2Act(Context context, Class<?> cls, String... keyValues) {
		Intent intent = buildIntent(context, cls, keyValues);
		// Only an Activity can start an activity inside its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void jump2ActForResult(Activity activity, int requestCode, Class<?> cls, String... keyValues) {
		activity.startActivityForResult(buildIntent(activity, cls, keyValues), requestCode);
	}

	/**
	 * Takes a single int extra and follows the same new-task rule as jump2Act.
	 */
	public static void jump2Act4Int(Context context, Class<?> cls, String key, int value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static Intent buildIntent(Context context, Class<?> cls, String... keyValues) {
		Intent intent = new Intent(context, cls);
		// Pairs are read two at a time, so an odd last key has no value and is dropped:
		// ("a","1","b") puts only a=1.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		return intent;
	}
}
