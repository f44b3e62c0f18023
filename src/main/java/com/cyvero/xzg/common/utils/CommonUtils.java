/*
 * Treats a call that arrives within 500 ms of the last accepted call as a fast double click, and
 * records the time only of accepted calls.
 */
package com.cyvero.xzg.common.utils;

public class CommonUtils {
	static final int DOUBLE_CLICK_TIME_GAP = 500;
	static long lastClickTime = 0l;
	
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeDelta = time - lastClickTime;
		boolean result;
		if (0l < timeDelta && timeDelta < DOUBLE_CLICK_TIME_GAP) {
			result = true;
		} else {
			lastClickTime = time;
			result = false;
		}
		return result;
	}
}
