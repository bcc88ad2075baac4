/*
 * A GridView that, once setExpanded(true) is called, takes the height of all its rows, clamped by
 * the min and max heights. Each setter asks for a new layout so that the next measure uses the new
 * value.
 */
package com.welmelin.welmelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * When expanded, the grid takes the height of all its rows, kept between the min and max height
 * (0 = no limit); above the max it scrolls inside.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expanded = false;
	private int maxHeight = 0;
	private int minHeight = 0;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!expanded) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, and AT_MOST with this bound lets GridView measure every row. Example: rows
		// totalling 900 px with max 600 give 600, and 100 px with min 200 give 200. The min is
		// applied last, so it wins if it is set above the max.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		int height = getMeasuredHeight();
		if (maxHeight > 0 && height > maxHeight) {
			height = maxHeight;
		}
		if (height < minHeight) {
			height = minHeight;
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}
}
