/*
 * Receives push-service callbacks as a GTIntentService subclass. Only the client-id callback acts:
 * it passes the id to MyPlatform.setDeviceID and logs it at error level under the GTIntentService
 * tag. The pid, message, online-state and command-result callbacks return without doing anything.
 */
package com.getui.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.cocos2dx.lua.MyPlatform;

public class CustomIntentService extends GTIntentService {
    
    public CustomIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
    
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    	MyPlatform.setDeviceID(clientid);
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
