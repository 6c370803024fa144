package com.lorvara.util;

import java.nio.charset.Charset;

/**
 * The initial of a name for alphabetic lists: a Latin letter as it is, a Chinese character by
 * the pinyin of its GB2312 area, '#' otherwise.
 */
public class PinyinInitials {

	private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	public static char pinyinInitial(String name) {
		if (name == null || name.length() == 0) {
			return '#';
		}
		char c = name.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toLowerCase(c);
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (b.length == 2) {
			int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
					return LETTERS.charAt(i);
				}
			}
		}
		return '#';
	}
}
