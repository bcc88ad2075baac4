/*
 * Turns a push's JSON extra into extras on the intent a notification opens, routing every tap to
 * ActGuide.
 */
package com.welmelin.welmelin.push;

import android.content.Context;
import android.content.Intent;

import com.tortemex.sdk.notification.Notifier;
import com.welmelin.welmelin.ActGuide;

import org.json.JSONObject;

/**
 * A tap opens ActGuide with the push's target, which it hands on to MainActivity:
 * PhotoDetail{postId}, Profile{userId,userName} or GameDetail{GameID,GameName}.
 */
public class PushNotifier extends Notifier {

	@Override
	public void parseExtraData(Context context, Intent intent, JSONObject jsonJson, String notificationTitle, String notificationMessage) {
		intent.setClass(context, ActGuide.class);
		// optString gives "" when the key is missing, so the equals checks never meet null; any
		// other type carries only notificationType.
		String notificationType = jsonJson.optString("notificationType");
		intent.putExtra("notificationType", notificationType);
		if (notificationType.equals("PhotoDetail")) {
			intent.putExtra("postId", jsonJson.optString("postId"));
		} else if (notificationType.equals("Profile")) {
			intent.putExtra("userId", jsonJson.optString("userId"));
			intent.putExtra("userName", jsonJson.optString("userName"));
		} else if (notificationType.equals("GameDetail")) {
			// GameID goes in as an int and becomes 0 when missing or not a number, so the reader
			// must use getIntExtra.
			intent.putExtra("GameID", jsonJson.optInt("GameID"));
			intent.putExtra("GameName", jsonJson.optString("GameName"));
		}
	}
}
