/*
 * A badge label drawn over its target, whose setters rebuild its frame layout params from a
 * position number and margins and change the shape's colour in place.
 */
package com.welmelin.welmelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label over a corner of a target view. The target is moved into a FrameLayout that takes
 * its place and layout params in the parent, and the badge is laid over it, hidden until show().
 */
public class BadgeView extends TextView {

	/** Positions 1 to 5: top left, top right, bottom left, bottom right, centre. */
	private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

	private final GradientDrawable background = new GradientDrawable();
	/**
	 * Position number from 1 to 5, used as GRAVITY[badgePosition - 1]; other values make
	 * applyLayout throw. The default, 2, is top right.
	 */
	private int badgePosition = 2;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		background.setCornerRadius(8 * density);
		background.setColor(0xCCFF0000);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup; the container takes its index and layout
		// params, so the surrounding layout is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(context);
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		parent.addView(container, index, lp);
		// The target fills the container, and the badge, added after it, draws on top.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayout();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayout();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
		applyLayout();
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		// The drawable is changed in place, so the view is invalidated to redraw it.
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY[badgePosition - 1]);
		// The same margins apply on both sides, so only those on the gravity's edges move the
		// badge: at top right, the horizontal margin pushes it in from the right and the vertical
		// one down from the top.
		lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(lp);
	}
}
