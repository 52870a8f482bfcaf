package com.fenrotia.video.utils;

/**
 * Text helpers.
 */
public class TextUtils {

	/**
	 * Length of text where a Chinese character counts 2 and any other character 1
	 * (so a 4-15 limit allows 2-7 Chinese characters or 4-15 letters).
	 */
	public static int getCharacterNum(String text) {
		if (text == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			num += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return num;
	}
}
