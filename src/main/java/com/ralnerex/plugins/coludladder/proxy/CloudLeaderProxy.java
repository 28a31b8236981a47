/*
 * Connects the plugin core to the main thread and to the record table. A main-looper handler
 * stores a new clock offset, then posts a restart of the upload loop and starts the heartbeat. The
 * restart shuts down the executor's running tasks and submits a new RepeatThread. Records are
 * stored with their log level and the stored offset.
 */
package com.ralnerex.plugins.coludladder.proxy;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnerex.plugins.coludladder.CloudLadder;
import com.ralnerex.plugins.coludladder.config.Config;
import com.ralnerex.plugins.coludladder.log.Log;
import com.ralnerex.plugins.coludladder.timertask.RepeatThread;
import com.ralnerex.plugins.coludladder.utils.DataUtils;

public class CloudLeaderProxy {
	public static final int SAVE_INTERVALTIME_TO_LOCAL = 1;
	public static final int START_THREADEXECUTOR = 2;
	private CloudLadder mCloudLadder = null;
	private Handler mHandler;

	public CloudLeaderProxy(CloudLadder cloudLadder) {
		mCloudLadder = cloudLadder;
		initHandler();
	}
	
	public void initHandler() {
		// Bound to the main looper, so both messages are handled one at a time on the UI thread,
		// whichever thread posts them.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_THREADEXECUTOR:
					// Stop the running executor tasks and start a fresh upload loop
					try {
						Log.d(Log.TAG, "restart ExecutorService");
						// shutdownNow interrupts running tasks, and RepeatThread ends its loop
						// when its sleep is interrupted.
						mCloudLadder.getExecutorService().shutdownNow();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(Log.TAG, "restart ExecutorService exception : " + e.getLocalizedMessage());
					}
					mCloudLadder.getExecutorService().submit(new RepeatThread(mCloudLadder));
					break;
				case SAVE_INTERVALTIME_TO_LOCAL:
					// msg.obj must be a String, or the cast throws ClassCastException on the main
					// thread.
					String intervalTime = (String) msg.obj;
					mCloudLadder.getSharedPreferencesUtils().save(Config.INTERVAL_TIME, intervalTime);
					// The offset is saved before the restart message, so the new loop reads the
					// fresh value.
					mHandler.sendEmptyMessage(START_THREADEXECUTOR);
					mCloudLadder.startHeartbeat();
					break;
				}
			};
		};
	}
	
	/**
	 * Returns the row id from insertToTrack, or -1 if the conversion or the insert throws.
	 */
	public long addRecordToDbase(String recordText, int logLevel ) {
		long result = -1;
		try {
			byte[] byteDataArr = DataUtils.jsonToByteArray(recordText);
			ContentValues values = new ContentValues();
			values.put("content", byteDataArr);
			values.put("priority", logLevel);
			// The timestamp column gets the saved offset string, not the current time.
			values.put("timestamp", 
					mCloudLadder.getSharedPreferencesUtils().read(Config.INTERVAL_TIME) );
			result = mCloudLadder.getDatabase().insertToTrack(values);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	public Handler getHandler(){
		return mHandler;
	}
}
