/*
 * A bottom menu as a fragment: the Builder stores titles and options, and show() packs them into
 * arguments and adds the fragment over android.R.id.content. onCreateView builds a dimmed layer
 * with the buttons. Each tap removes the fragment, so onDestroyView can report through the
 * listener whether a choice was made.
 */
package com.welmelin.welmelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A menu sliding over the bottom of the screen: one button per title and a cancel button below.
 * It lives as a fragment laid over the activity's content.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	/**
	 * Set only by Builder.show() and not kept in the arguments, so a fragment rebuilt by the
	 * system has no listener.
	 */
	private ActionSheetListener mListener;
	/**
	 * Stays true unless an option button is pressed, so outside taps, cancel and any other removal
	 * report a cancel.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x88000000);
		// Always clickable so touches never reach the screen below, even when outside taps do not
		// dismiss.
		root.setClickable(true);
		if (args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			root.setOnClickListener(this);
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		// Clickable so that taps on the panel's padding stop here and do not reach the root's
		// dismiss listener.
		panel.setClickable(true);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		for (int i = 0; i < titles.length; i++) {
			panel.addView(createButton(context, titles[i], i, Color.WHITE));
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		// Cancel goes last, with a null tag and a top gap; its title is null, showing no text,
		// when setCancelButtonTitle was not called.
		panel.addView(createButton(context, args.getString(ARG_CANCEL_BUTTON_TITLE), null, 0xFFDDDDDD), lp);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	/**
	 * index is null for the cancel button.
	 */
	private Button createButton(Context context, String title, Integer index, int color) {
		Button button = new Button(context);
		button.setText(title);
		button.setBackgroundColor(color);
		// The tag is how onClick tells an option (its Integer index) from cancel or the backdrop
		// (no tag).
		button.setTag(index);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
		}
		// Every click ends in removal; commitAllowingStateLoss lets this run even after the
		// activity has saved its state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mListener != null) {
			// Runs once the view is gone, after any onOtherButtonClick.
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {

		private final FragmentManager mFragmentManager;
		private final Context mContext;
		private String mCancelButtonTitle;
		/**
		 * Empty by default, which gives a sheet with only the cancel button.
		 */
		private String[] mOtherButtonTitles = new String[0];
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(int strId) {
			mCancelButtonTitle = mContext.getString(strId);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.mListener = mListener;
			// commit() throws if the activity has already saved its state, so show() must be
			// called before that.
			mFragmentManager.beginTransaction().add(android.R.id.content, actionSheet).commit();
			return actionSheet;
		}
	}
}
