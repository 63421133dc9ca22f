/*
 * Converts ASCII text to full-width forms so that lines mixing Chinese and Latin text wrap evenly.
 */
package com.dalvora.android.bitmapfun.util;

public class Utils {
	/**
	 * 半角转全角，使中英文混排的文字换行整齐
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				// Printable ASCII 0x21 to 0x7E shifts by 65248 into U+FF01 to U+FF5E; for example,
				// 'A' (65) becomes 65313.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
