/*
 * Reads and writes strings in the private SharedPreferences file jallalin_sp. Writes use commit(),
 * which returns only after saving.
 */
package com.jallalin.utils;

import android.content.Context;

public class SPUtils {
	private static final String FILE_NAME = "jallalin_sp";

	public static String getString(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
