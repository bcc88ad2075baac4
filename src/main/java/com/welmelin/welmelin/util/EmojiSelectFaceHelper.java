/*
 * Builds the emoji picker inside toolView and reports picks through a listener: each face tap
 * sends a one-emoji SpannableString with its image span, and the last cell asks for a delete.
 */
package com.welmelin.welmelin.util;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welmelin.welmelin.R;

/**
 * Fills the panel toolView with a grid of the faces and a delete key after the last face.
 */
public class EmojiSelectFaceHelper {

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	/**
	 * Null until setFaceOpreateListener is called; taps before that are ignored.
	 */
	private OnFaceOprateListener mFaceOpreateListener;

	/**
	 * toolView must be a ViewGroup; the grid is added to it as the last child, full width and as
	 * tall as its rows.
	 */
	public EmojiSelectFaceHelper(final Activity activity, View toolView) {
		final int pad = GetFocus4Edit.dp2px(activity, 6);
		GridView grid = new GridView(activity);
		// Seven columns: 20 faces plus the delete key make 21 cells, filling three rows.
		grid.setNumColumns(7);
		grid.setPadding(pad, pad, pad, pad);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One extra cell for the delete key.
				return EmojiFaceUtils.faceImgs.length + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and their padding and image are reset each time.
				ImageView iv = convertView == null ? new ImageView(activity) : (ImageView) convertView;
				iv.setPadding(pad, pad, pad, pad);
				iv.setImageResource(position < EmojiFaceUtils.faceImgs.length ? EmojiFaceUtils.faceImgs[position] : R.drawable.emoji_delete);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mFaceOpreateListener == null) {
					return;
				}
				if (position == EmojiFaceUtils.faceImgs.length) {
					mFaceOpreateListener.onFaceDeleted();
					return;
				}
				// The face is sent as its emoji text under an image span, the same shape
				// getSpanByString gives, so the underlying text stays the plain emoji.
				SpannableString face = new SpannableString(EmojiFaceUtils.faceImgNamesCode[position]);
				face.setSpan(EmojiParseMsgUtil.faceSpan(activity, EmojiFaceUtils.faceImgs[position]), 0, face.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mFaceOpreateListener.onFaceSelected(face);
			}
		});
		((ViewGroup) toolView).addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mFaceOpreateListener = listener;
	}
}
