/*
 * Reads the device id from TelephonyManager. Any exception, such as a missing permission, and a
 * null id both give an empty string.
 */
package com.jallalin.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	/**
	 * 设备号（IMEI），取不到时为空串
	 */
	public static String getTelImei(Activity activity) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}
}
