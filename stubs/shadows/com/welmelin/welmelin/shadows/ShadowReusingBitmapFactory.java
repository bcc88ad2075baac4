// Stands in for the real BitmapFactory's use of Options.inBitmap, which Robolectric's legacy graphics ignore and Fresco's ArtDecoder requires.
package com.welmelin.welmelin.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

@Implements(value = BitmapFactory.class, isInAndroidSdk = false)
public class ShadowReusingBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
		if (decoded == null || opts == null || opts.inBitmap == null || opts.inJustDecodeBounds) {
			return decoded;
		}
		int w = decoded.getWidth();
		int h = decoded.getHeight();
		int[] pixels = new int[w * h];
		decoded.getPixels(pixels, 0, w, 0, 0, w, h);
		opts.inBitmap.reconfigure(w, h, decoded.getConfig());
		opts.inBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		// Returns inBitmap itself, as the real BitmapFactory does when it reuses one, but here its
		// pixels come from a separate decode.
		return opts.inBitmap;
	}
}
