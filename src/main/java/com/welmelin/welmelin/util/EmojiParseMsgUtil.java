/*
 * Lays image spans over emoji codes or over tagged drawable names in a text, sharing one 20dp span
 * builder with the emoji panel.
 */
package com.welmelin.welmelin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji in a text into images. The text itself is kept, so offsets found in the plain
 * string still fit the spans.
 */
public class EmojiParseMsgUtil {

	public static SpannableString getSpanByString(Context context, String text) {
		SpannableString span = new SpannableString(text);
		for (int i = 0; i < EmojiFaceUtils.faceImgNamesCode.length; i++) {
			String code = EmojiFaceUtils.faceImgNamesCode[i];
			// Each search resumes after the last match, so a code found at offsets 0 and 2 gets
			// spans 0 to 2 and 2 to 4, and no spans overlap.
			for (int at = text.indexOf(code); at >= 0; at = text.indexOf(code, at + code.length())) {
				span.setSpan(faceSpan(context, EmojiFaceUtils.faceImgs[i]), at, at + code.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/**
	 * Covers each match of pattern from start on with the drawable named by its first group, e.g.
	 * [e]emoji_3[/e]. Names that are no drawable stay text.
	 */
	public static void dealExpression(Context context, SpannableString span, Pattern pattern, int start) throws Exception {
		Matcher matcher = pattern.matcher(span);
		// find(start) resets the matcher and searches from start, which the loop moves to each
		// match's end.
		while (matcher.find(start)) {
			// The first group is looked up by name among the app package's drawables.
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				span.setSpan(faceSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = matcher.end();
		}
	}

	static ImageSpan faceSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Every face is a 20dp square, e.g. 40 px at density 2, aligned to the bottom of the text
		// line.
		int size = GetFocus4Edit.dp2px(context, 20);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
