package com.fenrotia.video.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * Colours parts of a text.
 */
public class ChangeTextColor {

	/**
	 * Returns text with every occurrence of each of parts drawn in color (e.g. "#908f8f");
	 * the rest keeps the TextView's colour.
	 */
	public static SpannableStringBuilder getColorText(String color, String text, List<String> parts) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int colorValue = Color.parseColor(color);
		for (String part : parts) {
			if (part == null || part.length() == 0) {
				continue;
			}
			int start = text.indexOf(part);
			while (start >= 0) {
				builder.setSpan(new ForegroundColorSpan(colorValue), start, start + part.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(part, start + part.length());
			}
		}
		return builder;
	}
}
