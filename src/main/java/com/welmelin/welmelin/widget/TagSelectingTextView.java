/*
 * Scans a text for #...# runs and returns a copy in which each run is a coloured ClickableSpan
 * that reports its text to a TagClick listener.
 */
package com.welmelin.welmelin.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the hashtags of a text clickable.
 */
public class TagSelectingTextView {

	private static final Pattern HASHTAG = Pattern.compile("(#[^#]+#)");

	/**
	 * Each hashtag from start on ("#cat#", or with full-width ＃) is coloured hexColor, without
	 * underline, and a tap hands its text as written to listener.
	 */
	public SpannableStringBuilder addClickablePart(String text, final TagClick listener, int start, String hexColor) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// Parsed once, before the loop, so an unknown colour string makes Color.parseColor throw
		// before any span is set.
		final int color = Color.parseColor(hexColor);
		// One char for one, so the offsets in the normalised copy fit the text.
		Matcher m = HASHTAG.matcher(text.replace('＃', '#'));
		int from = start;
		// find(from) restarts the search at from, and from then moves to the end of the match, so
		// a closing # never opens the next tag. In "#a#b#c#" the matches are "#a#" and "#c#", and
		// b stays plain text. start must lie between 0 and the text's length.
		while (m.find(from)) {
			final CharSequence tag = text.subSequence(m.start(), m.end());
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					listener.clickedTag(tag);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Not calling super leaves out ClickableSpan's default link colour and
					// underline.
					ds.setColor(color);
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = m.end();
		}
		return ssb;
	}
}
