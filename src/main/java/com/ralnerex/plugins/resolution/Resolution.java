package com.ralnerex.plugins.resolution;

import org.json.JSONException;
import org.json.JSONObject;

public class Resolution {

	/**
	 * Moves the record's times (its "when" and its data's "timestamp") by the saved
	 * server-minus-local offset, so they read as server time.
	 */
	public static JSONObject resolution(JSONObject record, String intervalTime)
			throws JSONException, NumberFormatException {
		// Everything is read before anything is moved, so a failure leaves the record as it was.
		long interval = Long.parseLong(intervalTime);
		JSONObject data = record.getJSONObject("data");
		long when = record.getLong("when");
		long timestamp = data.getLong("timestamp");
		record.put("when", when + interval);
		data.put("timestamp", timestamp + interval);
		return record;
	}
}
