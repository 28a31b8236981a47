/*
 * Runs an endless loop that sends the track table to the host in batches. Each pass waits while
 * offline and fetches the server clock offset if it is still unknown. It then reads up to
 * MAXNUMBER rows, adjusts their timestamps by the offset, signs the JSON array with the salt,
 * compresses it and posts it. A 200 reply refreshes the offset and deletes the sent rows. A full
 * batch loops again at once; any other batch sleeps first. An interrupt ends the thread.
 */
package com.ralnerex.plugins.coludladder.timertask;

import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.ralnerex.plugins.coludladder.CloudLadder;
import com.ralnerex.plugins.coludladder.config.Config;
import com.ralnerex.plugins.coludladder.log.Log;
import com.ralnerex.plugins.coludladder.okhttp.OKHttpUtil;
import com.ralnerex.plugins.coludladder.utils.CommUtils;
import com.ralnerex.plugins.coludladder.utils.DataUtils;
import com.ralnerex.plugins.resolution.Resolution;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepeatThread extends Thread {
	private CloudLadder mCloudLadder = null;
	/**
	 * Static, so it holds the start time of the latest pass of whichever instance ran last.
	 */
	public static long CURRENT_RUN_THREAD_TIME = 0;

	public RepeatThread(CloudLadder cloudLadder ) {
		mCloudLadder = cloudLadder;
	}

	public void run() {
		try {
			while (true) {
				CURRENT_RUN_THREAD_TIME = System.currentTimeMillis();

				// While offline, the thread sleeps and checks again without reading the database.
				if ( !DeviceUtils.isNetworkAvailable(mCloudLadder.getContext()) ){
					Thread.sleep(Config.RepeatConfig.MAX_SLEEP_TIME);
					continue;
				}

				String localIntervalTime = mCloudLadder.getSharedPreferencesUtils().read(Config.INTERVAL_TIME);

				// Fetch the server time once to compute the clock offset
				if (localIntervalTime.equals(Config.UNKNOWN)) {
					try {
						JSONObject jsonResult = OKHttpUtil.getRequest(mCloudLadder.getHost());
						Log.d(Log.TAG, "jsonResult : " + jsonResult);
						if ( jsonResult.has("timestamp") ) {
							long serviceTime = jsonResult.optLong("timestamp");
							long intervalTime = CommUtils.getServiceTimeAndLocalTimeInterval(serviceTime);
							Log.d(Log.TAG, "intervalTime : " + intervalTime);
							mCloudLadder.getSharedPreferencesUtils().save(Config.INTERVAL_TIME, intervalTime + "");
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						mCloudLadder.getSharedPreferencesUtils().save(Config.INTERVAL_TIME, Config.UNKNOWN);
					}
				}
				int count = sendRepeatRecord();
				// A full batch means more rows may be waiting, so the loop runs again without
				// sleeping. With a limit of 50, a batch of 50 repeats at once, while 12, none or a
				// failed post sleeps.
				if (count < Config.RepeatConfig.MAXNUMBER) {
					Thread.sleep(Config.RepeatConfig.MAX_SLEEP_TIME);
				}
			}
		} catch (InterruptedException e) {
			Log.d(Log.TAG, "InterruptedException: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private int sendRepeatRecord() throws InterruptedException {
		List<EagleDatabaseUtil.QueryData> queryDataList = mCloudLadder.getDatabase().queryDataFromTrackWithLimit(Config.RepeatConfig.MAXNUMBER);
		Log.d(Log.TAG, "queryDataList size : " + queryDataList.size() );
		if (queryDataList == null || queryDataList.size() <= 0) {
			Log.d(Log.TAG, "no more data to send...");
			return 0;
		}

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < queryDataList.size(); i++) {
			EagleDatabaseUtil.QueryData queryData = queryDataList.get(i);
			Log.d(Log.TAG, "json : " + queryData.json);
			JSONObject fixSendData = fixTimeStamp(queryData);
			Log.d(Log.TAG, "fixSendData : " + fixSendData);
			jsonArray.put(fixSendData);
		}

		String sign = createSign(jsonArray);
		Log.d(Log.TAG, "sign : " + sign);
		// createSign returns null only for an empty array, and then nothing is posted.
		if (sign == null) {
			return 0;
		}

		String sendData = toCompress(jsonArray, 1);
		JSONObject resultJson = OKHttpUtil.postRequest(mCloudLadder.getHost(), sendData, sign, 1);
		Log.d(Log.TAG, "sendData resultJson : " + resultJson);
		if (resultJson != null && resultJson.has("status")) {
			if (resultJson.optInt("status") == 200) {
				// Each successful post also resyncs the offset from the reply's timestamp.
				verificationTime(resultJson);
				// Delete every sent record up to the last id of this batch
				long rid = queryDataList.get(queryDataList.size() - 1)._id;
				Log.d(Log.TAG, "delete rid : " + rid);
				mCloudLadder.getDatabase().deleteMuchDataFromTrackById(rid + "");
				// The return value drives the sleep decision in run. A non-200 status or no status
				// returns 0 and keeps the rows for a retry.
				return queryDataList.size();
			}
		}
		return 0;
	}

	private String createSign(JSONArray jsonArray) {
		String sign = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			sign = DataUtils.encrypt(mCloudLadder.getSalt(), jsonArray.toString());
		}
		return sign;
	}

	private JSONObject fixTimeStamp(EagleDatabaseUtil.QueryData queryData) {
		JSONObject fixSendData = null;
		String localIntervalTime = mCloudLadder.getSharedPreferencesUtils().read(Config.INTERVAL_TIME);
		Log.d(Log.TAG, "RepeatThread intervalTime : " + localIntervalTime);
		// When the offset is UNKNOWN or zero, the stored JSON is sent unchanged.
		if (!localIntervalTime.equals(Config.UNKNOWN) && Long.valueOf(localIntervalTime) != 0) {
			try {
				// If the offset or the record fails to parse, the original JSON is sent instead.
				fixSendData = Resolution.resolution(queryData.json, localIntervalTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				fixSendData = queryData.json;
			} catch (JSONException e) {
				e.printStackTrace();
				fixSendData = queryData.json;
			}
		} else {
			fixSendData = queryData.json;
		}

		return fixSendData;
	}

	/**
	 * Returns the output of DataUtils.compress, or "" for an empty array. If compression throws,
	 * it falls back to the plain JSON text.
	 */
	private String toCompress(JSONArray jsonArray, int needComp) {
		String sendData;
		try {
			Log.d(Log.TAG, "sendData jsonArray length: " + jsonArray.length());
			Log.d(Log.TAG, "sendData jsonArray : " + jsonArray.toString() );
			if (jsonArray != null && jsonArray.length() > 0) {
				sendData = DataUtils.compress(jsonArray);
				Log.d(Log.TAG, "sendData compress : " + sendData);
			} else {
				sendData = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendData = jsonArray.toString();
			Log.d(Log.TAG, "sendData Exception : " + sendData);
		}
		return sendData;
	}

	private void verificationTime(JSONObject resultJson) {
		if (resultJson != null && resultJson.has("timestamp")) {
			long serviceTime = resultJson.optLong("timestamp");
			// The offset is stored as a decimal string, so 1500 becomes "1500", and the next
			// fixTimeStamp reads it back with Long.valueOf.
			long intervalTime = CommUtils.getServiceTimeAndLocalTimeInterval(serviceTime);
			mCloudLadder.getSharedPreferencesUtils().save(Config.INTERVAL_TIME, intervalTime + "");
		}
	}

}
