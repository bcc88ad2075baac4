/*
 * Set invitationMessage before calling invite(); it is empty by default and is shared as it
 * stands, without an image.
 */
package com.welmelin.welmelin.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Sends the game invitation text to a chat app through the social share panel.
 */
public class ShareInviteUtil {

	public String invitationMessage = "";

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public void invite(Activity activity) {
		// The content is set on every call, so a message changed after creation is the one sent.
		mController.setShareContent(invitationMessage);
		// The service is shared with ShareUtil, which may have left a photo set.
		mController.setShareImage(null);
		mController.openShare(activity, false);
	}
}
