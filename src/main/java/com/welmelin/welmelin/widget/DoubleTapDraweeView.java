/*
 * Routes the view's touches first to the Fresco controller, then to a GestureDetector. The
 * detector turns a confirmed single tap into performClick, and a double tap into a call on the
 * listener given to setOnDoubleClickListener. That listener may be left null, and a double tap
 * then does nothing.
 */
package com.welmelin.welmelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A double tap goes to the OnDoubleClickListener; a single tap, once it is sure no second tap
 * follows, is a normal click.
 */
public class DoubleTapDraweeView extends SimpleDraweeView {

	public interface OnDoubleClickListener {
		void onDoubleClick(DoubleTapDraweeView v);
	}

	private OnDoubleClickListener mOnDoubleClickListener;
	private final GestureDetector mGestureDetector;

	public DoubleTapDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN makes the detector report the gesture as handled, so the
				// view keeps getting the rest of the events that the tap callbacks need.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only after the double-tap timeout passes with no second tap, so a double
				// tap never also reaches the OnClickListener.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mOnDoubleClickListener != null) {
					mOnDoubleClickListener.onDoubleClick(DoubleTapDraweeView.this);
				}
				return true;
			}
		});
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A failed image's tap-to-retry keeps its taps.
		if (getController() != null && getController().onTouchEvent(event)) {
			return true;
		}
		return mGestureDetector.onTouchEvent(event);
	}
}
