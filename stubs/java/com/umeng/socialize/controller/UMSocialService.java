// Stands in for the Umeng social SDK's UMSocialService; nothing is sent anywhere.
// Share API: setShareContent(text) and, optionally, setShareImage(bitmap), then openShare(activity, false).
// Each openShare adds a Share of what is set to SHARED (oldest first), where it can be seen.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {
	public static final List<Share> SHARED = Collections.synchronizedList(new ArrayList<Share>());
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mContent;
	private Bitmap mImage;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareImage(Bitmap image) {
		mImage = image;
	}

	public void openShare(Activity activity, boolean forceSso) {
		// The activity and flag are ignored here, whereas the real SDK shows its share panel on
		// that activity.
		SHARED.add(new Share(mContent, mImage));
	}

	public static class Share {
		public final String content;
		public final Bitmap image;

		Share(String content, Bitmap image) {
			this.content = content;
			this.image = image;
		}
	}
}
