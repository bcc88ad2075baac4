/*
 * Builds the share text from a post's title, optional content and link, sets the photo and opens
 * the share panel.
 */
package com.welmelin.welmelin.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a post through the social share panel: "title: content link" with the photo.
 */
public class ShareUtil {

	/** The post's link in the app; ActDetailWithFragment takes the id from after these 13 chars. */
	private static final String POST_LINK = "welmelin://p/";

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * An empty url shares the post's link.
	 */
	public void share(Activity activity, String title, String content, String postId, Bitmap image, String url) {
		String text = title;
		if (content != null && !content.trim().isEmpty()) {
			text += ": " + content;
		}
		text += " " + (url == null || url.isEmpty() ? POST_LINK + postId : url);
		mController.setShareContent(text);
		// The image is set on every call, replacing any image an earlier share left on the shared
		// service.
		mController.setShareImage(image);
		mController.openShare(activity, false);
	}
}
