package com.weldario.mark.common.utils;

import android.util.Log;

/**
 * The app's log, under the tag "mark" unless one is given.
 */
public class CommLog {
	private static final String TAG = "mark";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
