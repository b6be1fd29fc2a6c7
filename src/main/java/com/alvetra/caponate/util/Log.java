/*
 * Thin wrapper that passes debug messages straight to Android logging.
 */
package com.alvetra.caponate.util;

public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
