/*
 * Wraps the four android.util.Log levels behind the isDebug switch; String.valueOf turns a null
 * message into the text "null".
 */
package com.zenreren.instrumentpracticeteacher.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log while logging is on.
 */
public class MyLog {
	/**
	 * Public and mutable: setting it false silences every level at once.
	 */
	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, String.valueOf(msg));
	}
}
