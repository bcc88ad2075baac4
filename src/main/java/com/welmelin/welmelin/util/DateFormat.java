/*
 * Turns a unix-seconds time into a short relative label from string resources, or into a dated
 * text when it is a week or more old.
 */
package com.welmelin.welmelin.util;

import android.content.Context;

import com.welmelin.welmelin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times are unix seconds.
 */
public class DateFormat {

	public static String DateFormatByLong(long time, Context context) {
		return DateFormatByLong(time, false, context);
	}

	/**
	 * Relative label: "just now" under a minute, then minutes, hours, "yesterday", days up to a
	 * week, and after that the date (with the clock time when withTime is set).
	 */
	public static String DateFormatByLong(long time, boolean withTime, Context context) {
		// A time in the future gives a negative diff and so reads as just now.
		long now = System.currentTimeMillis() / 1000;
		long diff = now - time;
		if (diff < 60) {
			return context.getString(R.string.util_just_now);
		} else if (diff < 3600) {
			return context.getString(R.string.util_minutes_ago, diff / 60);
		} else if (diff < 86400) {
			// Whole units are cut down, not rounded: 7199 seconds give 1 hour.
			return context.getString(R.string.util_hours_ago, diff / 3600);
		}
		// From here diff is at least 86400, so days is 1 or more: 90000 seconds give 1, which
		// reads as yesterday; 600000 seconds give 6 days.
		long days = timeDiff(time, now);
		if (days == 1) {
			return context.getString(R.string.util_yesterday);
		} else if (days < 7) {
			return context.getString(R.string.util_days_ago, days);
		}
		// The pattern uses the device's default locale and time zone.
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(new Date(time * 1000L));
	}

	/**
	 * Whole days from start to end: 86399 seconds give 0, 86400 give 1.
	 */
	public static long timeDiff(long start, long end) {
		return (end - start) / 86400;
	}
}
