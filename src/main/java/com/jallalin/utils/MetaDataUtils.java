/*
 * Looks up one meta-data value from this app's own manifest and returns it as text.
 */
package com.jallalin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {
	/**
	 * 取 manifest 中 meta-data 的值（数字也以文本返回），没有时返回 null
	 */
	public static String getStringMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			// Number and boolean values come back through toString, so an integer 5 gives "5".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
