/*
 * Contract for objects that can hand out a Bitmap.
 */
package com.welmelin.welmelin.imageedit.util;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    public Bitmap getBitmap();
}
