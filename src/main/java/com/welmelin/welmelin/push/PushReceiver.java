/*
 * Decodes a push broadcast and hands its title, message and raw text to PushNotifier.
 */
package com.welmelin.welmelin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortemex.sdk.util.MULog;

import org.json.JSONObject;

/**
 * Gets the push service's messages: extra "payload" is UTF-8 JSON text
 * {"title":..,"message":..,"json":{"notificationType":..,ids}} and is shown as a notification.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload == null) {
			// A broadcast without a payload is ignored.
			return;
		}
		try {
			String text = new String(payload, "UTF-8");
			JSONObject json = new JSONObject(text);
			// The raw text, not the parsed object, is passed on, together with the broadcast's
			// messageid.
			new PushNotifier().notify(context, intent.getStringExtra("messageid"), "",
					json.optString("title"), json.optString("message"), text);
		} catch (Exception e) {
			// Bad text or bad JSON is only logged, and the message is dropped without a
			// notification.
			MULog.e("Exception", e.toString());
		}
	}
}
