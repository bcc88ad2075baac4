/*
 * Posts a system notification for a push message whose tap launches an activity set up by a
 * subclass. notify reads the nested "json" object from the notificationUri string and lets
 * parseExtraData fill the launch Intent. It then builds the notification for the running API
 * level, posts it, and sends a local "hint_filter" broadcast.
 */
package com.tortemex.sdk.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.sdk.R;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.util.MULog;

import java.util.Random;

import org.json.JSONObject;

public abstract class Notifier {
	public static int USEFORNEW_RESPOSE = 1;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notify(Context context, String notificationId,
            String notificationApiKey, String notificationTitle,
            String notificationMessage,String notificationUri) {
		MULog.i("Notifier", "notify()...");
		MULog.i("Notifier", "notificationId=" + notificationId);
		MULog.i("Notifier", "notificationApiKey=" + notificationApiKey);
		MULog.i("Notifier", "notificationTitle=" + notificationTitle);
		MULog.i("Notifier", "notificationMessage=" + notificationMessage);
		MULog.i("Notifier", "notificationUri=" + notificationUri);
		
		Intent intent = new Intent();
				
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		try {
			// Throws when notificationUri is not a JSON object holding a "json" object, and the
			// catch then skips the whole notification.
			JSONObject jsonJson = new JSONObject(notificationUri)
					.getJSONObject("json");
			
			parseExtraData(context,intent,jsonJson,notificationTitle,notificationMessage);

			// Request code 0 with FLAG_UPDATE_CURRENT means a PendingIntent matching an earlier
			// one is reused and takes this Intent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// A stored 0, which is also the default, means no custom icon, so the launcher
			// drawable is used instead.
			int smallIcon = ActionCommon.readPreference(context,
					"NOTIFICATION_ICON", 0);

			Notification notification = null;
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setContentIntent(pendingIntent)
					.setSmallIcon(smallIcon == 0 ? R.drawable.ic_launcher : smallIcon);

			// API 11 to 15 use getNotification because build() exists only from API 16. Below API
			// 11 the support builder is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notification = builder.getNotification();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			}else{
				if (smallIcon == 0) {
					smallIcon = R.drawable.ic_launcher;
				}
				notification = new NotificationCompat.Builder(context)
				.setContentTitle(notificationTitle)
				.setContentText(notificationMessage)
				.setContentIntent(pendingIntent)
				.setSmallIcon(smallIcon).build();
			}
			
			// These overwrite what the builder set: lights become the only default and auto-cancel
			// the only flag, so a tap removes the notification.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = notificationMessage;
			
			final NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// A time-seeded id lets notifications stack instead of replacing each other. Calls
			// made in the same millisecond get the same id.
			notificationManager
					.notify(new Random(System.currentTimeMillis()).nextInt(),
							notification);
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("hint_filter"));
		} catch (Exception ex) {
			// Failures, including any thrown by parseExtraData, are only logged, and the caller is
			// not told.
			MULog.e("Exception", ex.toString());
			ex.printStackTrace();
		}
	}	

	// 此方法需要重写，用来传送额外数据
	public abstract void parseExtraData(Context context,Intent intent,JSONObject jsonJson,String notificationTitle,String notificationMessage);
}
