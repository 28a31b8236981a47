/*
 * Reads and writes string settings in the private SharedPreferences file named by Config.SDK_DIR.
 * Each key is the prefix followed by the name.
 */
package com.jallalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalin.Config;

/**
 * 应用配置，重启后仍保留
 *
 */
public class AppUtils {
	private static SharedPreferences preferences() {
		return UtilsManager.getContext().getSharedPreferences(Config.SDK_DIR, Context.MODE_PRIVATE);
	}

	public static String getConfig(String name, String defaultValue, String prefix) {
		return preferences().getString(prefix + name, defaultValue);
	}

	public static void saveConfig(String name, String value, String prefix) {
		// commit() writes synchronously, so the value is stored when saveConfig returns.
		preferences().edit().putString(prefix + name, value).commit();
	}
}
