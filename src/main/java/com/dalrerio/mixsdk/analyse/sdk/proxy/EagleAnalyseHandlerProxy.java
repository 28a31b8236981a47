/*
 * Stores tracked events in the local database, sends heartbeats, and holds the main-thread
 * TimeHandler together with the message codes and retry counter it uses. addRecordToDbase
 * serialises an event's JSON to bytes and inserts it with its name, its priority and the time
 * offset saved under INTERVAL_TIME. sendHeartBeat runs on a new thread. When the network is
 * available it posts the heartbeat JSON, then asks the handler to restart the resend worker if
 * that worker last ran too long ago.
 */
package com.dalrerio.mixsdk.analyse.sdk.proxy;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.log.Log;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpNetworkUtil;
import com.dalrerio.mixsdk.analyse.sdk.timertask.FailureRecordThread;
import com.dalrerio.mixsdk.analyse.sdk.utils.DataUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;

import org.json.JSONObject;

public class EagleAnalyseHandlerProxy {
    public static final int  OBTAIN_SERVER_TIME = 1; 
    public static final int  RUN_INIT_AND_START = 2;
    public static final int  START_FAILURE_RECORD_THREAD = 3;
    /**
     * Counts failed server time fetches. TimeHandler increments it and stops retrying once it
     * reaches 3; nothing here resets it.
     */
    public static int  RETRY_FREQUENCY = 0;
    
    /**
     * Eagle Analyse 后台线程消息传递给主线程,处理服务器时间获取失败,获取成功
     * 存储服务器时间和本地时间的时间差
     */
    public static Handler  EagleAnalyseTimeHandler = new TimeHandler(Looper.getMainLooper());

    public static long addRecordToDbase(String what, JSONObject json, int priority) {
        // Stays -1 if serialisation or the insert throws, which EagleTrackJsonHandler treats as
        // having no row to delete.
        long rowId = -1;
        try {
            byte[] data = DataUtils.jsonToByteArray(json);
            ContentValues values = new ContentValues();
            values.put("what",what);
            values.put("content", data);   
            values.put("priority", priority);
            Log.d(Log.TAG,"timestamp : " + EagleAnalyse.getInstance().getEagleSharedPreferences().read(EagleAnalyse.INTERVAL_TIME));
            // The timestamp column holds the saved server/local time offset string, or UNKNOWN,
            // rather than the current time.
            values.put("timestamp",  EagleAnalyse.getInstance().getEagleSharedPreferences().read(EagleAnalyse.INTERVAL_TIME));
            rowId = EagleDatabaseUtil.getInstance(EagleAnalyse.getInstance().getContext()).insertToTrack(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }
    
    
    public static void sendHeartBeat() {
        try {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtils.isNetworkAvailable(EagleAnalyse.getInstance().getContext())) {
                    JSONObject heartbeat = ParamsUtils.getInstance(
                            EagleAnalyse.getInstance().getContext()).editHeartbeat("event");
                            
                    if (heartbeat != null) {
                        // The listener is null, so the heartbeat response is not handled and
                        // nothing is deleted.
                        EagleHttpNetworkUtil.postJson(
                            EagleAnalyse.getInstance().getContext(), EagleAnalyse.URL_ADDRESS, heartbeat,null);
                    }
                    
                    // Worked example: if the worker last ran at 10000 ms and the time is now 70000
                    // ms, elapsed is 60000, and a restart is requested only when
                    // CRITICAL_POINT_TIME is at most 60000.
                    long elapsedTime = System.currentTimeMillis() - FailureRecordThread.CURRENT_RUN_THREAD_TIME;
                    //后台线程处理间隔时间大于临界点时间
                    if (elapsedTime >= EagleAnalyse.CRITICAL_POINT_TIME) {
                        EagleAnalyseTimeHandler.sendEmptyMessage(START_FAILURE_RECORD_THREAD);
                    }
                }
            }
        }).start();   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
