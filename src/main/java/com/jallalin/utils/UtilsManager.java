/*
 * Static holder of the SDK set by init(). getContext() throws NullPointerException if init() has
 * not run.
 */
package com.jallalin.utils;

import android.content.Context;

import com.jallalin.SDK;

/**
 * 工具类取当前 SDK 实体及其 Context
 *
 */
public class UtilsManager {
	private static SDK sdk = null;

	public static void init(SDK s) {
		sdk = s;
	}

	public static Context getContext() {
		return sdk.getContext();
	}

	public static SDK getSDK() {
		return sdk;
	}
}
