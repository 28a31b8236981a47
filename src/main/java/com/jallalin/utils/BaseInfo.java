/*
 * Builds a JSON object with the app id and channel id from manifest meta-data, the SDK version,
 * the device model and the OS release.
 */
package com.jallalin.utils;

import android.content.Context;
import android.os.Build;

import com.jallalin.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用的基本信息：应用、渠道、SDK 版本与设备
 *
 */
public class BaseInfo {
	public static JSONObject getAttributesJson() {
		Context context = UtilsManager.getContext();
		JSONObject json = new JSONObject();
		try {
			// A missing meta-data value is null. JSONObject.put with null removes the key, so the
			// field is then absent, not null.
			json.put("AppId", MetaDataUtils.getStringMetaData(context, "HDAppId"));
			json.put("ChannelId", MetaDataUtils.getStringMetaData(context, "HDChannelId"));
			json.put("SDKVersion", Config.VERSION);
			json.put("Model", Build.MODEL);
			json.put("OSVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getAttributesString() {
		return getAttributesJson().toString();
	}
}
