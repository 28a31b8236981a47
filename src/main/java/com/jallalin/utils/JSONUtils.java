/*
 * Converts between flat JSON objects and String maps.
 */
package com.jallalin.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {
	/**
	 * JSON 文本转 Map，不是 JSON 对象时返回 null
	 */
	public static Map<String, String> toMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			// Any failure, including null input or text that is not an object, returns null.
			return null;
		}
	}

	public static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns numbers and nested values into their text, and turns a JSON null
			// into the text "null".
			map.put(key, json.optString(key));
		}
		return map;
	}

	public static String toJSONString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
