/*
 * Suppresses rapid repeat clicks across the whole app through one static timestamp shared by every
 * button.
 */
package com.lanreno.dd.util;

/**
 * 防止按钮被快速连续点击
 */
public class AvoidFrequentClickUtil {
	private static final long INTERVAL = 800;
	private static long sLastClickTime;

	/**
	 * Example: calls at 0, 500 and 900 ms return false, true, false, since a rejected call does
	 * not move the timestamp and 900 is measured from the accepted call at 0.
	 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long d = now - sLastClickTime;
		// a clock set back (a new run) starts afresh
		if (0 < d && d < INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
