/*
 * A TimerTask that sends one heartbeat through EagleAnalyseHandlerProxy each time it runs; the
 * Timer that owns it decides the schedule.
 */
package com.dalrerio.mixsdk.analyse.sdk.timertask;

import com.dalrerio.mixsdk.analyse.sdk.proxy.EagleAnalyseHandlerProxy;

import java.util.TimerTask;

/**
 * 心跳任务
 */
public class HeartBeatTimerTask extends TimerTask {

    /**
     * run方法做的动作是发送心跳
     */
    @Override
    public void run() {
        EagleAnalyseHandlerProxy.sendHeartBeat();
    }
}
