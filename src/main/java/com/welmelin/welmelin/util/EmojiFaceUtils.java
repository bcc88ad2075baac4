/*
 * Two parallel tables for the emoji panel: faceImgNamesCode holds each emoji's text and faceImgs
 * holds the drawable drawn in its place at the same index.
 */
package com.welmelin.welmelin.util;

import com.welmelin.welmelin.R;

/**
 * The faces of the emoji panel: each code (one emoji, two chars) is drawn with the image at the
 * same index.
 */
public class EmojiFaceUtils {

	/**
	 * Order must match faceImgs, and both must keep the same length, since the panel puts its
	 * delete key at index faceImgs.length.
	 */
	public static String[] faceImgNamesCode = {
			"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04",
			"\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B",
			"\uD83D\uDE0E", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D",
			"\uD83D\uDE21", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDC4D"};

	public static int[] faceImgs = {
			R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5,
			R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8, R.drawable.emoji_9, R.drawable.emoji_10,
			R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
			R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20};
}
