/*
 * Both calls go through request, which appends a path to the EAGLE_SERVER_URL meta-data, fetches
 * it synchronously, and returns the data object only when state is 1. Anything else, including a
 * failed fetch or bad JSON, becomes null.
 */
package com.dalrerio.mixsdk.sdk.verify;

import android.os.Bundle;

import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttp;
import com.dalrerio.mixsdk.sdk.EagleSDK;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 与聚合SDK服务端的交互: 初始化配置, 登录验证. Both block, so they run off the main thread.
 */
public class EagleProxy {

    public static EagleInitConfig getConfig() {
        Bundle metaData = EagleSDK.getInstance().getMetaData();
        // Bundle.get is used, so the ids go into the query whatever type they are stored as.
        JSONObject data = request("config?app_id=" + metaData.get("HDAppId") + "&channel_id=" + metaData.get("HDChannelId"));
        return data == null ? null : new EagleInitConfig(data);
    }

    /**
     * 验证渠道登录token, 未通过时为null
     */
    public static UToken auth(String token) {
        try {
            // The token is URL-encoded so that characters such as & or = cannot break the query.
            JSONObject data = request("verify?token=" + URLEncoder.encode(token, "UTF-8"));
            if (data != null) {
                // A missing userID or username throws and is caught, giving null, the same as a
                // rejected token.
                return new UToken(data.getInt("userID"), data.getString("username"), token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject request(String path) {
        try {
            String url = EagleSDK.getInstance().getMetaData().getString("EAGLE_SERVER_URL") + path;
            JSONObject json = new JSONObject(EagleHttp.getSynchron(url));
            if (json.optInt("state") == 1) {
                return json.getJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
