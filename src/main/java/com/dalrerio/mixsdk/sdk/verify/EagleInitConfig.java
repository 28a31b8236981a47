/*
 * Wraps the data object of a successful config answer; getData returns that same object.
 */
package com.dalrerio.mixsdk.sdk.verify;

import org.json.JSONObject;

/**
 * 服务端下发的初始化配置
 */
public class EagleInitConfig {
    private JSONObject data;

    public EagleInitConfig(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
