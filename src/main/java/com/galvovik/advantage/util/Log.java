package com.galvovik.advantage.util;

/**
 * The SDK's log: every message goes to android.util.Log under one tag. l and d print only in
 * debug mode, which Helper switches through init.
 */
public class Log {

	private static final String TAG = "ADvantage";

	private static boolean debugMode = false;

	public static void init(boolean debugModeEnable) {
		debugMode = debugModeEnable;
	}

	public static void l(String msg) {
		if (debugMode)
			android.util.Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (debugMode)
			android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
