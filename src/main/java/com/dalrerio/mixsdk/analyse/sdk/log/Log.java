package com.dalrerio.mixsdk.analyse.sdk.log;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;

/**
 * d and i log only after init has found EagleAnalyse in debug; w always logs.
 */
public class Log {
	public static String TAG = Const.TAG;
	private static boolean DEBUG = false;

	public static void init(Context context) {
		DEBUG = EagleAnalyse.isDebug;
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}
}
