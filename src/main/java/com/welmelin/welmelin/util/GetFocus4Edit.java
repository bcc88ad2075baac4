/*
 * Static helpers for pixel conversion, screen size, Wi-Fi checks, keyboard focus and drawing a
 * view into a bitmap.
 */
package com.welmelin.welmelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen, keyboard and network helpers.
 */
public class GetFocus4Edit {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 6dp at density 2.75 is 16.5, giving 17
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		// Same rounding the other way: 17 px at density 2.75 is about 6.18, giving 6 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean checkWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only with an active, connected network of the Wi-Fi type; no network or mobile data
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Focuses the box, puts the cursor at the end and opens the keyboard.
	 */
	public static void getFocus(EditText et) {
		// The view is made focusable first so that requestFocus can succeed on a box that was not
		// focusable.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.setSelection(et.getText().length());
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT only asks; the system may still keep the keyboard hidden.
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the keyboard of the Activity behind the context (wrappers are unwrapped).
	 */
	public static void hideIMM(Context context) {
		// Steps down through wrapper contexts until it reaches an Activity; an application context
		// ends the walk and nothing is hidden.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			hideInputManager((Activity) context);
		}
	}

	public static void hideInputManager(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// With no focused view the decor view's window token is used, so the keyboard can still be
		// closed.
		imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Draws a view that was inflated but never attached, at its wrapped size.
	 */
	public static Bitmap view2Bitmap(View view) {
		// UNSPECIFIED lets the view take its wrapped size; layout must follow measure before draw,
		// and a view measuring 0 wide or high makes createBitmap throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
