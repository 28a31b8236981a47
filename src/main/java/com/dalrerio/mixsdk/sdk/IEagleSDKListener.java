/*
 * Callbacks through which EagleSDK hands results, verified logins and account switches to the
 * game.
 */
package com.dalrerio.mixsdk.sdk;

import com.dalrerio.mixsdk.sdk.verify.UToken;

/**
 * 游戏接收聚合SDK结果的回调
 */
public interface IEagleSDKListener {

    void onResult(int code, String msg);

    void onLoginResult(UToken token);

    void onSwitchAccount(String token);
}
