/*
 * Keeps one shared analytics reporter: initAnalyse stores the context and entity, creates a
 * CloudLadder reporter for the given host, asks for a SUID if none is stored, then reports install
 * (only until one succeeds) and startup. Each report method checks the static init flag, builds a
 * JSON payload through ParamsUtils, and passes its string to CloudLadder.report, treating a
 * returned id above zero as success. Methods taking an AnalyseEntity store it first, where
 * getAnalyseEntity exposes it. A game event with event code 2 starts a repeating heartbeat Timer,
 * which onDestroy cancels before releasing the reporter.
 */
package com.dalrerio.mixsdk.analyse.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.EventEntity;
import com.dalrerio.mixsdk.analyse.sdk.log.Log;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleSUIDHttpHelper;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;
import com.ralnerex.plugins.coludladder.CloudLadder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EagleAnalyse {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static EagleAnalyse mEagleAnalyse;
	private Context context;
	/**
	 * Replaced by initAnalyse, reportToken, reportGameEvent and reportPayment before each payload
	 * is built.
	 */
	private AnalyseEntity mAnalyseEntity;
	private EventEntity mEventEntity;
	/**
	 * Created only in initAnalyse; the report methods, onDestroy and the delegating getters
	 * dereference it, so initAnalyse must run first.
	 */
	private CloudLadder mCloudLadder = null;
	
	public static class Configure {
		public static boolean DEBUG = false;
		public static String Eagle_Analyse_Host = "";
		public static String Eagle_Analyse_SUID_Host = "";
	}
	
	public static String INTERVAL_TIME = "interval";
	public static String  UNKNOWN= "unknown";
	public static boolean isDebug  = true;
	
	/**
	 * Static gate; every report method logs and returns early while it is false.
	 */
	private static boolean isInitAnalyse = false;
	/**
	 * The heartbeat waits FIRST_TIME (1000 ms) before its first run, then repeats every
	 * HEARTBEAT_TIME (60000 ms).
	 */
	private static long FIRST_TIME = 1000* 1L;
	private static long HEARTBEAT_TIME = 60 * 1000 * 1L;
	//心跳临界点时间（毫秒），默认10分钟
	public static long CRITICAL_POINT_TIME = 10 * 60 * 1000 * 1L;

	
	public static String URL_ADDRESS = "http://logging.example/eagle/api/v1?sign=";
	private Timer HeartBeatTimer = null;
	// key marking that the install event has been reported
	public static String isInstall = "isInstall";

	/**
	 * set the single instance mode
	 */
	private EagleAnalyse() {

	}

	public static EagleAnalyse getInstance() {
		if (mEagleAnalyse == null)
			mEagleAnalyse = new EagleAnalyse();
		return mEagleAnalyse;
	}


	/**
	 * Initialize Analyse
	 * 
	 * @param context
	 *            Application context
	 * @param analyseEntity
	 *            report entity
	 * @param isDebug
	 * @param host
	 *            report address
	 */
	public void initAnalyse(Context context, AnalyseEntity analyseEntity,
			boolean isDebug, String host) {
		this.context = context;
		this.isDebug = isDebug;
		// The host replaces the static URL_ADDRESS, but the reporter below is built only once, so
		// a second initAnalyse with another host leaves the existing CloudLadder on the first one.
		URL_ADDRESS = host;
		mAnalyseEntity = analyseEntity;
		// open log
		Log.init(context);
		if (mCloudLadder == null) {
			mCloudLadder = new CloudLadder(context, URL_ADDRESS,
					Const.Salt.SALT, "EagleAnalyse", isDebug);
		}
		// request param is contains public param, so need save.
		String suid = SUIDUtils.getInstance().read();
		Log.d(Const.TAG, "suid : " + suid);
		// An empty stored SUID triggers a request; initialization goes on without waiting for its
		// answer.
		if (suid == null || TextUtils.isEmpty(suid)) {
			obtainSUID();
		}
		// Set before the install and startup reports below, because both return early while it is
		// false.
		isInitAnalyse = true;
		// report install event (安装事件报表)
		String isInit = mCloudLadder.getSharedPreferencesUtils().read(
				isInstall);
		Log.d(Log.TAG, "isInit : " + isInit);
		// An empty flag means no install report has succeeded yet; reportInstall saves "installed"
		// only when the report id is above zero, so a failed install report is tried again on the
		// next initAnalyse.
		if (isInit == null || "".equals(isInit)) {
			getInstance().reportInstall(context);
		}
		// report start up event (开启事件报表)
		getInstance().reportStartUp(context);
	}

	/**
	 * Acquisition SUID
	 */
	public void obtainSUID() {
		// Uses the stored context, so it depends on initAnalyse having assigned it.
		String params = ParamsUtils.getInstance(context).editSUIDParams();
		EagleSUIDHttpHelper.getInstance().startTask(params);
	}


	/**
	 * report install event (安装事件报表)
	 * 
	 * @param context
	 */
	public void reportInstall(Context context) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		}
		JSONObject obj = ParamsUtils.getInstance(context).editInstallParams(
				"install");
		if (obj != null) {
			long rid = mCloudLadder.report(context, obj.toString(), 0);
			// A report id of zero or below counts as failure and leaves the install flag unset.
			if(rid <= 0){
				Log.d(Log.TAG,"inster install report data failure : "+rid);
			}else{
				mCloudLadder.getSharedPreferencesUtils()
						.save(isInstall,"installed");
				Log.d(Log.TAG,"inster install report data success : "+rid);
			}
		}
	}

	/**
	 * report start up event (开启事件报表)
	 * 
	 * @param context
	 */
	public void reportStartUp(Context context) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		}
		JSONObject obj = ParamsUtils.getInstance(context).editStartupParams(
				"startup");
		if (obj != null) {
			long rid = mCloudLadder.report(context, obj.toString(), 0);
			if(rid > 0){
				Log.d(Log.TAG,"inster start report data success : "+rid);
			}else{
				Log.d(Log.TAG,"inster start report data failure : "+rid);
			}
		}
	}

	/**
	 * report account login event (帐号登陆成功事件报表)
	 * 
	 * @param context
	 */
	public void reportToken(Context context, AnalyseEntity analyseEntity) {
		if (this.isInitAnalyse == false) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		}

		// Stored before editTokenParams runs, where getAnalyseEntity exposes it.
		mAnalyseEntity = analyseEntity;
		JSONObject obj = ParamsUtils.getInstance(context).editTokenParams(
				"token");
		if (obj != null) {
			long rid = mCloudLadder.report(context, obj.toString(), 0);
			if(rid > 0){
				Log.d(Log.TAG,"inster token report data success : "+rid);
			}else{
				Log.d(Log.TAG,"inster token report data failure : "+rid);
			}
		}
	}

	/**
	 * report active event (活跃事件报表)
	 * 
	 * @param context
	 */
	public void reportActive(Context context, ActiveEntity activeEntity) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		} else {
			// A null activeEntity is skipped with nothing logged.
			if (activeEntity != null) {
				JSONObject obj = ParamsUtils.getInstance(context)
						.editActiveParams("activation", activeEntity);
				if (obj != null) {
					long rid = mCloudLadder.report(context, obj.toString(), 0);
					if(rid > 0){
						Log.d(Log.TAG,"inster active report data success : "+rid);
					}else{
						Log.d(Log.TAG,"inster active report data failure : "+rid);
					}
				}
			}
		}
	}

	/**
	 * report application custom event (Bus event phases)
	 * 
	 * @param context
	 * @param analyseEntity
	 */
	public void reportGameEvent(Context context, AnalyseEntity analyseEntity) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		}
		mAnalyseEntity = analyseEntity;
		JSONObject obj = ParamsUtils.getInstance(context).editGameEvent(
				"event");
		if (obj != null) {
			long rid = mCloudLadder.report(context, obj.toString(), 0);
			if(rid > 0 ){
				Log.d(Log.TAG,"inster gameevent report data success : "+rid);
			}else{
				Log.d(Log.TAG,"inster gameevent report data failure : "+rid);
			}
		}

		// analyseEntity must not be null here; event code 2 starts or restarts the heartbeat after
		// the event itself is reported.
		if (analyseEntity.getEvent() == 2) {
			/**
			 * report heartbeat event 心跳事件上报
			 */
			reportHeartbeat(context);
		}
	}


	/**
	 * report heartbeat event (心跳事件上报)
	 * 
	 * @param context
	 */
	public void reportHeartbeat(final Context context) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		} else {
			// An existing timer is cancelled and replaced, so repeated event-2 calls leave one
			// heartbeat task and restart its one-second delay.
			if (HeartBeatTimer == null) {
				HeartBeatTimer = new Timer();
			} else {
				HeartBeatTimer.cancel();
				HeartBeatTimer = new Timer();
			}
			if (HeartBeatTimer != null) {
				try {
					// Runs on the Timer thread; each tick is skipped while the network is
					// unavailable and otherwise sends a heartbeat payload, with the report result
					// ignored.
					HeartBeatTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (DeviceUtils.isNetworkAvailable(EagleAnalyse.getInstance().getContext())) {
								JSONObject obj = ParamsUtils.getInstance(EagleAnalyse.getInstance().getContext()).editHeartbeat("event");
								if(obj != null){
									mCloudLadder.report(context, obj.toString(), 0);
								}
							}
						}
					}, FIRST_TIME, HEARTBEAT_TIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * report payment event (支付事件上报)
	 * 
	 * @param context
	 */
	public void reportPayment(Context context, AnalyseEntity analyseEntity) {
		if (!this.isInitAnalyse) {
			Log.d(Log.TAG,
					"this eagleAnalyse init fail");
			return;
		}
		mAnalyseEntity = analyseEntity;
		JSONObject obj = ParamsUtils.getInstance(context).editPaymentParams(
				"payment");
		if (obj != null) {
			long rid = mCloudLadder.report(context, obj.toString(), 0);
			if(rid > 0){
				Log.d(Log.TAG,"inster payment report data success : "+rid);
			}else{
				Log.d(Log.TAG,"inster payment report data failure : "+rid);
			}
		}
	}

	/**
	 * Stops the heartbeat and releases the reporter when the application is destroyed
	 */
	public void onDestroy(Context context) {
		// Stops the heartbeat first; the reporter call after it needs initAnalyse to have created
		// mCloudLadder.
		if (HeartBeatTimer != null) {
			HeartBeatTimer.cancel();
			HeartBeatTimer = null;
		}
		mCloudLadder.onDestroy(context);
	}

	public Context getContext() {
		return this.context;
	}

	public AnalyseEntity getAnalyseEntity() {
		return this.mAnalyseEntity;
	}

	public EventEntity getEventEntity() {
		return this.mEventEntity;
	}

	public CloudLadder getCloudLadder() {
		return mCloudLadder;
	}

	/**
	 * These last three getters forward to the reporter and need initAnalyse to have run.
	 */
	public String getHost() {
		return mCloudLadder.getHost();
	}

	public EagleSharedPreferences getEagleSharedPreferences() {
		return mCloudLadder.getSharedPreferencesUtils();
	}

	public ExecutorService getExecutorService() {
		return mCloudLadder.getExecutorService();
	}
	
}
