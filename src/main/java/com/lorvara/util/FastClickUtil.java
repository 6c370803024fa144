package com.lorvara.util;

/**
 * Tells a second tap within half a second of the previous one, so a double tap does not act twice.
 */
public class FastClickUtil {

	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
