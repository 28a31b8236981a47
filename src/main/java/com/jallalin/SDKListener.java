/*
 * Callback with one method that takes a JSON object. SDK code registers these listeners by name
 * and looks them up by name.
 */
package com.jallalin;

import org.json.JSONObject;

/**
 * SDK 回调接口
 *
 */
public interface SDKListener {
	public void onComplete(JSONObject json);
}
