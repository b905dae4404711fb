/*
 * Routes debug, info and error messages to Android's Log under one shared tag, and drops all of
 * them when DEBUG is false.
 */
package com.lanreno.dd.util;

import android.util.Log;

/**
 * 调试开关
 */
public class MLog {

	private static boolean DEBUG = true;

	private static String TAG = "----app--->>";

	public static void i(String s) {
		if (DEBUG)
			Log.i(TAG, s);
	}

	public static void d(String s) {
		if (DEBUG)
			Log.d(TAG, s);
	}

	public static void e(String s) {
		if (DEBUG)
			Log.e(TAG, s);
	}
	
}
