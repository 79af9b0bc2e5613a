package com.drabetro.mobile.share;

/**
 * Text helpers of the token store.
 */
public class TextUtil {

	/** The number in the text; 0 when it is empty or not a number. */
	public static long toLong(String text) {
		try {
			// A null text and numbers beyond the long range also give 0.
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
