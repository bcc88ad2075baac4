/*
 * Abstract RelativeLayout with the three usual view constructors, so subclasses can be created in
 * code or inflated from XML. Each subclass decides how showProgressBar shows or hides its
 * indicator.
 */
package com.tortemex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the title bars; a list can show its loading state on one through showProgressBar.
 */
public abstract class MU_Title extends RelativeLayout {

	public MU_Title(Context context) {
		super(context);
	}

	public MU_Title(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MU_Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void showProgressBar(boolean show);
}
