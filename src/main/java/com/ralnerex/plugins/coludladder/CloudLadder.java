package com.ralnerex.plugins.coludladder;

import android.content.Context;
import android.os.Message;

import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;
import com.ralnerex.plugins.coludladder.config.Config;
import com.ralnerex.plugins.coludladder.log.Log;
import com.ralnerex.plugins.coludladder.okhttp.OKHttpUtil;
import com.ralnerex.plugins.coludladder.proxy.CloudLeaderProxy;
import com.ralnerex.plugins.coludladder.timertask.RepeatThread;
import com.ralnerex.plugins.coludladder.utils.CommUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stores each record in SQLite and uploads the stored records in signed batches through
 * RepeatThread. Building it sets the upload going: it fetches the server time, and
 * SAVE_INTERVALTIME_TO_LOCAL saves the offset, starts RepeatThread and the heartbeat.
 */
public class CloudLadder {
	// 心跳间隔时间（毫秒）
	private static final long HEARTBEAT_TIME = 60 * 1000;
	// 心跳临界点时间（毫秒）: RepeatThread not run for this long is restarted
	private static final long CRITICAL_POINT_TIME = 10 * 60 * 1000;

	private Context mContext;
	private String mHost;
	private String mSalt;
	private EagleSharedPreferences mSharedPreferences;
	private EagleDatabaseUtil mDatabase;
	private ExecutorService mExecutorService;
	private CloudLeaderProxy mCloudLeaderProxy;
	private Timer mHeartbeatTimer;

	/**
	 * @param name
	 *            the name of the preferences file
	 */
	public CloudLadder(Context context, String host, String salt, String name, boolean debug) {
		mContext = context;
		mHost = host;
		mSalt = salt;
		Log.DEBUG = debug;
		mSharedPreferences = EagleSharedPreferences.getInstance(context, name);
		mDatabase = EagleDatabaseUtil.getInstance(context);
		mDatabase.open();
		mCloudLeaderProxy = new CloudLeaderProxy(this);
		getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				// Without an answer the offset is UNKNOWN, and RepeatThread asks again.
				String intervalTime = Config.UNKNOWN;
				JSONObject result = OKHttpUtil.getRequest(mHost);
				if (result != null && result.has("timestamp")) {
					intervalTime = CommUtils.getServiceTimeAndLocalTimeInterval(result.optLong("timestamp")) + "";
				}
				Log.d(Log.TAG, "intervalTime : " + intervalTime);
				Message msg = mCloudLeaderProxy.getHandler().obtainMessage(
						CloudLeaderProxy.SAVE_INTERVALTIME_TO_LOCAL, intervalTime);
				mCloudLeaderProxy.getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * Stores the record for upload; returns its row id, or -1 when it could not be stored.
	 */
	public long report(Context context, String record, int level) {
		return mCloudLeaderProxy.addRecordToDbase(record, level);
	}

	/**
	 * Every HEARTBEAT_TIME, restarts RepeatThread when its last run is older than
	 * CRITICAL_POINT_TIME.
	 */
	public void startHeartbeat() {
		if (mHeartbeatTimer != null) {
			mHeartbeatTimer.cancel();
		}
		mHeartbeatTimer = new Timer();
		mHeartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - RepeatThread.CURRENT_RUN_THREAD_TIME >= CRITICAL_POINT_TIME) {
					mCloudLeaderProxy.getHandler().sendEmptyMessage(CloudLeaderProxy.START_THREADEXECUTOR);
				}
			}
		}, HEARTBEAT_TIME, HEARTBEAT_TIME);
	}

	public EagleSharedPreferences getSharedPreferencesUtils() {
		return mSharedPreferences;
	}

	public EagleDatabaseUtil getDatabase() {
		return mDatabase;
	}

	/**
	 * A shut-down executor (START_THREADEXECUTOR shuts it down) is replaced by a new one.
	 */
	public synchronized ExecutorService getExecutorService() {
		if (mExecutorService == null || mExecutorService.isShutdown()) {
			mExecutorService = Executors.newSingleThreadExecutor();
		}
		return mExecutorService;
	}

	public Context getContext() {
		return mContext;
	}

	public String getHost() {
		return mHost;
	}

	public String getSalt() {
		return mSalt;
	}

	/**
	 * Stops the heartbeat and the upload and closes the database.
	 */
	public void onDestroy(Context context) {
		if (mHeartbeatTimer != null) {
			mHeartbeatTimer.cancel();
			mHeartbeatTimer = null;
		}
		getExecutorService().shutdownNow();
		mDatabase.close();
	}
}
