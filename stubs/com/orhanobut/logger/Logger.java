/*
 * Stand-in for orhanobut Logger: the static calls the app makes, written to android.util.Log
 * under the tag "Logger". With arguments the message is a String.format pattern, as in the library.
 */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {

	private static final String TAG = "Logger";

	private Logger() {
	}

	public static void d(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void i(String message, Object... args) {
		Log.i(TAG, format(message, args));
	}

	private static String format(String message, Object... args) {
		return args == null || args.length == 0 ? message : String.format(message, args);
	}
}
