package com.ralnerex.plugins.coludladder.log;

/**
 * Logs only while the CloudLadder was built with debug on.
 */
public class Log {
	public static String TAG = "CloudLadder";
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}
}
