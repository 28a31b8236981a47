/*
 * Routes GET and POST requests through EagleHttp, which returns a Runnable, and queues that
 * Runnable on the shared EagleWorkHandler thread so callers do not block. When a JSON body is
 * supplied, a signature of the body's text is appended to the URL. The synchronous getter bypasses
 * the worker and returns the response directly.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;

import org.json.JSONObject;

public class EagleHttpNetworkUtil {
    
    private static String encrypt(String params) {
        return EncryptUtils.md5(EncryptUtils.md5(params) + "<SIGNING_SALT>");
    }
    
    public static void get(Context context,String url,EagleHttp.IEagleHttpListener listener){
        Runnable runnable = EagleHttp.get(getAbsoluteUrl(url, null), listener);
        EagleWorkHandler.getInstance().postRunnableSafely(runnable);
    }
    
    /**
     * With a body, the signature of json.toString() is appended straight to url; with null, url is
     * returned unchanged, which is why get, always passing null, sends an unsigned URL.
     */
    private static String getAbsoluteUrl(String url,JSONObject json){
        String absoluteUrl ;
        if (json != null) {
            absoluteUrl = url + encrypt(json.toString());
        } else {
            absoluteUrl = url;
        }
        return absoluteUrl;
    }
    
    /**
     * <p>Description:同步获取数据 </p> 
     */
    public static String getSynchronJson(String url){
        return EagleHttp.getSynchron(url);
    }
    
    /**
     * <p>Description: post方式请求</p> 
     */
    public static void postJson(Context context,String url,JSONObject json,
            EagleHttp.IEagleHttpListener listener){
        Runnable runnable ;
        // The null check avoids calling toString on a missing body; in that case the URL also
        // stays unsigned.
        if (json == null) {
            runnable = EagleHttp.postJson(context,
                    getAbsoluteUrl(url, json), null, listener);
        } else {
            runnable = EagleHttp.postJson(context,
                    getAbsoluteUrl(url, json), json.toString(), listener);
        }
        EagleWorkHandler.getInstance().postRunnableSafely(runnable);
    }
    
}
