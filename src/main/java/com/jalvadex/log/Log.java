package com.jalvadex.log;

/**
 * The library's log. It writes to the Android log under its tag while that tag is loggable at INFO,
 * so the platform's log settings turn it off.
 */
public class Log {
	private static final String TAG = "jalvadex";

	public static boolean enabled() {
		return android.util.Log.isLoggable(TAG, android.util.Log.INFO);
	}

	public static void i(String msg) {
		if (enabled())
			android.util.Log.i(TAG, msg);
	}

	public static void ex(Exception e) {
		if (enabled())
			android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
