/*
 * Keeps one AnalyseEntity that collects app, channel and user fields and passes it to EagleAnalyse
 * for start-up, login, game-event and payment reports. initAnalyse must run first: it fills the
 * base fields, sets the SUID host on Const, reads the debug flag from meta-data and initialises
 * EagleAnalyse. Later report methods overwrite fields on that same entity. Values set by one
 * report, such as role fields from a game event, therefore stay on it for the next report unless
 * replaced. Active-code reports build a fresh ActiveEntity each time instead.
 */
package com.dalrerio.mixsdk.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseEntity;

/**
 * 数据采集
 */
public class EagleAnalyseProxy {
    private static EagleAnalyseProxy mEagleAnalyseProxy;
    /**
     * Stays true unless the meta-data holds ulog.enable or reading the meta-data throws.
     */
    private boolean isDebug = true;
    private AnalyseEntity entity = new AnalyseEntity();

    private EagleAnalyseProxy() {
    }

    public static EagleAnalyseProxy getInstance() {
        if (mEagleAnalyseProxy == null) {
            mEagleAnalyseProxy = new EagleAnalyseProxy();
        }
        return mEagleAnalyseProxy;
    }

    public void initAnalyse(Context context, int appID, int channelID, int subChannelID, String extChannel, String sdkVersion, String userId, String url) {
        entity.setAppid(appID);
        entity.setChannelID(channelID);
        entity.setSubChannelID(subChannelID);
        entity.setExtChannel(extChannel);
        entity.setSdkVersion(sdkVersion);
        entity.setUserID(userId);

        // Appends gen?sign= directly to the base URL, so any separator must already be part of
        // that URL.
        Const.Eagle_Analyse_SUID_Host = EagleSDK.getInstance().getAnalyseSUidURL()+"gen?sign=";

        try {
            Bundle bundle = EagleSDK.getInstance().getMetaData();//读取meta数据
            if(bundle.containsKey("ulog.enable")){
                isDebug=bundle.getBoolean("ulog.enable");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed meta-data read, including a null bundle, turns debug off. The finally block
            // still initialises EagleAnalyse either way.
            isDebug = false;
        } finally {
            //初始化数据分析模块
            EagleAnalyse.getInstance().initAnalyse(context, entity, isDebug, getEagleAnalyseHost(url));
        }
    }

    public void reportStartUp(Context context) {
        // The context argument is not used; EagleSDK's stored context is passed instead.
        EagleAnalyse.getInstance().reportStartUp(EagleSDK.getInstance().getContext());
    }

    //登陆验证完后
    public void reportToken(int isSuc, String userid, String username, String token, String channel_userid, String channel_username, int is_old, String cause) {
        entity.setIsSuc(isSuc);
        entity.setUserID(userid);
        entity.setUserName(username);
        entity.setToken(token);
        entity.setChannelUserID(channel_userid);
        entity.setChannelUserName(channel_username);
        entity.setIsOld(is_old);
        entity.setCause(cause);
        EagleAnalyse.getInstance().reportToken(EagleSDK.getInstance().getContext(), entity);
    }

    //上报激活码  激活码、链接、事件类型、用户角色标识id
    public void reportActive(String code, String link, String event, String guid) {
        ActiveEntity activeEntity = new ActiveEntity();
        // The user ID comes from EagleSDK's UToken and becomes a string by concatenation with an
        // empty string.
        activeEntity.setUserid(""+EagleSDK.getInstance().getUToken().getUserID());
        activeEntity.setCode(code);
        activeEntity.setEvent(event);
        activeEntity.setLink(link);
        activeEntity.setGuid(guid);
        EagleAnalyse.getInstance().reportActive(EagleSDK.getInstance().getContext(), activeEntity);
    }

    //游戏事件
    public void reportGameEvent(String userID, int event, String server_id, String server_name, String role_id, String role_name, String role_level) {
        entity.setUserID(userID);
        entity.setEvent(event);
        entity.setServerID(server_id);
        entity.setServerName(server_name);
        entity.setRoleID(role_id);
        entity.setRoleName(role_name);
        entity.setRoleLevel(role_level);
        EagleAnalyse.getInstance().reportGameEvent(EagleSDK.getInstance().getContext(), entity);
    }

    //支付事件
    public void reportPayment(String orderID, String userID, String productId, String productName, int price, String ServerId, String ServerName, String roleId, String roleName, String roleLevel) {
        entity.setOrderID(orderID);
        entity.setUserID(userID);
        entity.setProductID(productId);
        entity.setProductName(productName);
        entity.setMoney(price);
        entity.setServerID(ServerId);
        entity.setServerName(ServerName);
        entity.setRoleID(roleId);
        entity.setRoleName(roleName);
        entity.setRoleLevel(roleLevel);
        EagleAnalyse.getInstance().reportPayment(EagleSDK.getInstance().getContext(), entity);
    }

    /**
     * When url is null or empty, the host is the analyse base URL with eagle/api/v1 appended;
     * otherwise the given url is used unchanged.
     */
    private String getEagleAnalyseHost(String url) {
        String host = "";
        if (TextUtils.isEmpty(url)) {
            host = EagleSDK.getInstance().getAnalyseURL()+"eagle/api/v1";
        } else {
            host = url;
        }
        return host;
    }

}
