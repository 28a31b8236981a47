/*
 * Drives the SDK's start sequence on the main thread using message codes defined in
 * EagleAnalyseHandlerProxy. A server time fetch produces an offset, or UNKNOWN after three failed
 * attempts, and passes it in a RUN_INIT_AND_START message. That message saves the offset to
 * preferences before the install and startup reports are sent and the heartbeat begins, so records
 * stored afterwards carry the offset. The retry counter is a shared static field. The resend
 * worker is restarted by shutting down the SDK's executor and resubmitting to it.
 */
package com.dalrerio.mixsdk.analyse.sdk.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.log.Log;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttp;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpNetworkUtil;
import com.dalrerio.mixsdk.analyse.sdk.timertask.FailureRecordThread;
import com.dalrerio.mixsdk.analyse.sdk.utils.CommonUtil;

import org.json.JSONObject;

/**
 * Runs on the main thread. OBTAIN_SERVER_TIME fetches the server time, RUN_INIT_AND_START stores
 * the offset and reports, and START_FAILURE_RECORD_THREAD restarts the resend worker.
 */
class TimeHandler extends Handler {
    TimeHandler(Looper mainLooper) {
        super(mainLooper);
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EagleAnalyseHandlerProxy.OBTAIN_SERVER_TIME:
                // 获取服务器时间
                Log.d(Const.TAG, "URL_ADDRESS : " + EagleAnalyse.URL_ADDRESS);
                Log.d(Const.TAG, "Host : " + EagleAnalyse.getInstance().getHost());
                // No JSON is passed, so the host URL is requested unsigned; results come back here
                // only as newly sent messages.
                EagleHttpNetworkUtil.get(EagleAnalyse.getInstance().getContext(),
                        EagleAnalyse.getInstance().getHost(), new EagleHttp.IEagleHttpListener() {
                    
                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        try {
                            long intervalTime = CommonUtil.getServiceTimeAndLocalTimeInterval(json
                                    .optString("timestamp"));
                            Log.d(Const.TAG, "intervalTime : " + intervalTime);
                            Message message = EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.obtainMessage();
                            // The offset travels as text in message.obj, which RUN_INIT_AND_START
                            // casts back to a String.
                            message.obj = String.valueOf(intervalTime) ;
                            message.what = EagleAnalyseHandlerProxy.RUN_INIT_AND_START;
                            EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // an unparseable timestamp takes the failure path: retry, then UNKNOWN
                            onFailure(e, json.toString());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        Log.d(Log.TAG, "content : " + content);
                        try {
                            // A failed response body may still carry a timestamp; if it parses,
                            // the flow continues exactly as on success.
                            long intervalTime = CommonUtil.getServiceTimeAndLocalTimeInterval(new JSONObject(content)
                                    .optString("timestamp"));
                            Log.d(Const.TAG, "onFailure intervalTime : " + intervalTime);
                            Message message = EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.obtainMessage();
                            message.what = EagleAnalyseHandlerProxy.RUN_INIT_AND_START;
                            message.obj = String.valueOf(intervalTime) ;
                            EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.sendMessage(message);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // Worked example with the counter starting at 0: the first failure
                            // sets it to 1 and retries after the delay, the second sets it to 2
                            // and retries again, and the third sets it to 3 and sends UNKNOWN
                            // instead. This allows three fetch attempts in total, and the catch in
                            // onSuccess counts toward the same limit.
                            EagleAnalyseHandlerProxy.RETRY_FREQUENCY = EagleAnalyseHandlerProxy.RETRY_FREQUENCY + 1;
                            if (EagleAnalyseHandlerProxy.RETRY_FREQUENCY >= 3) {              
                                Log.d(Log.TAG, "获取服务器时间三次满了,将默认存储unknown");
                                             
                                Message message = EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.obtainMessage();
                                message.obj = EagleAnalyse.UNKNOWN;
                                message.what = EagleAnalyseHandlerProxy.RUN_INIT_AND_START;
                                EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.sendMessage(message);
                            } else {
                                Message msg = EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.obtainMessage();
                                msg.what = EagleAnalyseHandlerProxy.OBTAIN_SERVER_TIME;
                                // The retry re-enters OBTAIN_SERVER_TIME after 2000 ms.
                                EagleAnalyseHandlerProxy.EagleAnalyseTimeHandler.sendMessageDelayed(msg, 2000);
                            }
                        }
                    }
                });
                break;
            case EagleAnalyseHandlerProxy.RUN_INIT_AND_START:
                // 存储时间差,未安装则上报安装,再上报启动并启动失败记录定时器
                String intervalTime = (String)msg.obj;
                // Concatenating with "" turns a null obj into the text "null" instead of failing.
                EagleAnalyse.getInstance().getEagleSharedPreferences().save(EagleAnalyse.INTERVAL_TIME, intervalTime + "");
                String isInit = EagleAnalyse.getInstance().getEagleSharedPreferences().read(EagleAnalyse.isInstall);
                Log.d(Log.TAG, "isInit : " + isInit);
                // Install is reported only while the isInstall preference is empty.
                // EagleTrackJsonHandler sets it to "installed" after a successful install request,
                // so a failed install report is attempted again the next time this message runs.
                if (isInit  == null || "".equals(isInit)) {
                    EagleAnalyse.getInstance().reportInstall(EagleAnalyse.getInstance().getContext());
                }
                EagleAnalyse.getInstance().reportStartUp(EagleAnalyse.getInstance().getContext());
                EagleAnalyse.getInstance().getCloudLadder().startHeartbeat();
                break;
            case EagleAnalyseHandlerProxy.START_FAILURE_RECORD_THREAD:
                try {
                    // shutdownNow interrupts the running worker and drops queued ones. Any
                    // exception from shutdown is only printed, so the submit of the new
                    // FailureRecordThread still happens.
                    EagleAnalyse.getInstance().getExecutorService().shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EagleAnalyse.getInstance().getExecutorService().submit(new FailureRecordThread());
                break;
            default:
                break;
        }
    }
}
