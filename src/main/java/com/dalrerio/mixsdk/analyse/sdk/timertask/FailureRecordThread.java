/*
 * A background thread that keeps resending report records stored in the local database. If the
 * network is unavailable when it starts, it sleeps for MAX_SLEEP_TIME and ends. Otherwise it loops
 * with no normal exit. Each pass stamps CURRENT_RUN_THREAD_TIME, fetches and saves the
 * server-to-device time offset if none is stored yet, then runs one resend round through
 * sendFailureRecord. The HTTP callbacks and the round's wait loop share pendingRequests, which
 * counts the current round's unanswered requests. Any exception that reaches run, including an
 * interrupt during a sleep, ends the loop.
 */
package com.dalrerio.mixsdk.analyse.sdk.timertask;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.log.Log;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttp;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpNetworkUtil;
import com.dalrerio.mixsdk.analyse.sdk.utils.CommonUtil;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 数据库里的数据进行上报
 */
public class FailureRecordThread extends Thread {

    /**
     * 线程执行的时间
     */
    public static long CURRENT_RUN_THREAD_TIME = 0;

    /**
     * 休眠的最大时间
     */
    private static final long MAX_SLEEP_TIME = 2 * 60 * 1000;

    /**
     * 尚未返回结果的上报请求数
     */
    private AtomicInteger pendingRequests = new AtomicInteger();

    /**
     * 从数据库中获取数据最多的条数
     */
    private static final int MAXNUMBER = 10;

    /**
     * 从数据库取出上报失败的数据并重新上报
     */
    private void sendFailureRecord() throws InterruptedException {

        // 获取数据库中上报失败的数据
        List<EagleDatabaseUtil.QueryData> datas = EagleDatabaseUtil.getInstance(EagleAnalyse.getInstance().getContext()).queryDataFromTrackWithLimit(MAXNUMBER);
        // A null or empty result skips sending and only logs, so the round goes straight to the
        // sleep check below.
        if (datas != null && datas.size() > 0) {
            // The counter is set to the full batch size before any request is posted, so each
            // callback decrements from it. A batch of 3 starts the counter at 3.
            pendingRequests.set(datas.size());
            Log.d(Log.TAG, "pendingRequests newValue: " + pendingRequests);

            for (int j = 0; j < datas.size(); j++) {
                EagleDatabaseUtil.QueryData queryData = datas.get(j);
                // These are copied into final locals so the anonymous listener can use them after
                // the loop moves on.
                final String mWhat = queryData.what;
                final long mid = queryData._id;
                Log.d(Log.TAG, "json : " + queryData.json);
                // Overwrites when, who and what on the stored JSON, so a resent record carries the
                // send time in when rather than its original time.
                JSONObject sendJSONObject = ParamsUtils.getInstance(EagleAnalyse.getInstance().getContext()).editJSONObjectHead(queryData.json, queryData.what);
                //补全time参数
                if (queryData.timestamp.equals(EagleAnalyse.UNKNOWN))
                    sendJSONObject = ParamsUtils.getInstance(EagleAnalyse.getInstance().getContext()).repairTimeStamp(sendJSONObject);
                Log.d(Log.TAG, "sendJSONObject : " + sendJSONObject);
                // Both callbacks decrement the counter, so each answered request lowers it by one
                // whatever the outcome.
                EagleHttpNetworkUtil.postJson(EagleAnalyse.getInstance().getContext(), EagleAnalyse.URL_ADDRESS, sendJSONObject, new EagleHttp.IEagleHttpListener() {
                    @Override
                    public void onFailure(Throwable e, String content) {
                        pendingRequests.getAndDecrement();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        // Only records with a non-empty what are touched here. An install record
                        // also saves the installed flag, and the row is deleted only when its id
                        // is zero or more; otherwise the row stays and is picked up again in a
                        // later round.
                        if (mWhat != null && !mWhat.equals("")) {
                            if (mWhat.equals("install")) {
                                //标记安装成功
                                EagleAnalyse.getInstance().getEagleSharedPreferences().save(EagleAnalyse.isInstall, "installed");
                            }
                            if (mid >= 0) {
                                //删除数据库数据
                                EagleDatabaseUtil.getInstance(EagleAnalyse.getInstance().getContext()).deleteFromTrackById(String.valueOf(mid));
                            }

                        }
                        pendingRequests.getAndDecrement();
                    }
                });
            }
            // 等待本轮请求返回，最多等待条数次
            int i = datas.size();
            // Waits at most one step per record. With 3 records there are up to 3 sleeps of
            // READ_TIME_OUT + TIME_OUT each, leaving early once the counter reaches 0. Requests
            // still open after that are not awaited, and the next round resets the counter with
            // set.
            while (i-- > 0) {
                if (pendingRequests.get() <= 0)
                    break;
                sleep(EagleHttp.READ_TIME_OUT + EagleHttp.TIME_OUT);
            }
        } else {
            Log.d(Const.TAG, "There is no more data need to resend");
        }

        //如果数据库中的条数小于10，执行完这轮后先休眠
        if (datas.size() < MAXNUMBER) {
            // A full batch of MAXNUMBER rows skips this sleep, so the next round starts at once
            // while rows remain.
            sleep(MAX_SLEEP_TIME);
        }
    }

    @Override
    public void run() {
        // 网络不可用时休眠后结束
        if (!DeviceUtils.isNetworkAvailable(EagleAnalyse.getInstance().getContext())) {
            try {
                // Whether or not this sleep is interrupted, run returns afterwards and the thread
                // ends.
                sleep(MAX_SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The only way out is an exception. InterruptedException from the sleeps in
                // sendFailureRecord, or any other checked or unchecked failure, lands in the outer
                // catch and stops the thread.
                while (true) {
                    CURRENT_RUN_THREAD_TIME = System.currentTimeMillis();
                    //本地没有保存时间差时，才去服务器获取时间
                    if (EagleAnalyse.getInstance().getEagleSharedPreferences().read(EagleAnalyse.INTERVAL_TIME).equals(EagleAnalyse.UNKNOWN)) {
                        try {
                            // Only RuntimeException is caught here. A checked exception from
                            // parsing the response skips to the outer catch and ends the loop.
                            String jsonResult = EagleHttpNetworkUtil.getSynchronJson(EagleAnalyse.getInstance().getHost());
                            Log.d(Log.TAG, "jsonResult : " + jsonResult);
                            JSONObject bodyJSON = new JSONObject(jsonResult);
                            // If the response has no timestamp, nothing is saved, so the offset
                            // request repeats on the next pass.
                            if (bodyJSON.has("timestamp")) {
                                String serviceTime = bodyJSON.optString("timestamp");
                                long intervalTime = CommonUtil.getServiceTimeAndLocalTimeInterval(serviceTime);
                                Log.d(Const.TAG, "intervalTime : " + intervalTime);
                                //存储本地时间与服务器时间差
                                EagleAnalyse.getInstance().getEagleSharedPreferences().save(EagleAnalyse.INTERVAL_TIME, String.valueOf(intervalTime));
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }


                    //继续上报之前的内容
                    sendFailureRecord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
