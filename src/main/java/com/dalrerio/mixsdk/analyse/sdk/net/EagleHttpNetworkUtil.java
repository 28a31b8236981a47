package com.dalrerio.mixsdk.analyse.sdk.net;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;

import org.json.JSONObject;

public class EagleHttpNetworkUtil {
    
    /**
     * This is the same salted double-MD5 as EagleHttpHelper.encrypt, so both build the same suffix
     * for the same payload.
     */
    private static String encrypt(String paramString) {
        return EncryptUtils.md5(EncryptUtils.md5(paramString) + "<SIGNING_SALT>");
    }
    
    public static void get(Context paramContext,String url,EagleHttp.IEagleHttpListener paramEagleHttpListener){
        Runnable localRunnable = EagleHttp.get(getAbsoluteUrl(url, null), paramEagleHttpListener);
        EagleWorkHandler.getInstance().postRunnableSafely(localRunnable);
    }
    
    /**
     * With a JSON body, the signature of its toString() is appended to the URL. With null, the URL
     * is returned as given, so requests without a body carry no signature.
     */
    private static String getAbsoluteUrl(String paramString,JSONObject paramJSONObject){
        String str ;
        if (paramJSONObject != null) {
            str = paramString + encrypt(paramJSONObject.toString());
        } else {
            str = paramString;
        }
        return str;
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
    public static void postJson(Context paramContext,String url,JSONObject paramJSONObject,
            EagleHttp.IEagleHttpListener paramEagleHttpListener){
        Runnable localRunnable ;
        // A null body is passed as null rather than calling toString() on it.
        if (paramJSONObject == null) {
            localRunnable = EagleHttp.postJson(paramContext,
                    getAbsoluteUrl(url, paramJSONObject), null, paramEagleHttpListener);
        } else {
            localRunnable = EagleHttp.postJson(paramContext,
                    getAbsoluteUrl(url, paramJSONObject), paramJSONObject.toString(), paramEagleHttpListener);
        }
        // This runs on the shared worker thread, or on a fresh thread if that thread's handler
        // does not exist yet.
        EagleWorkHandler.getInstance().postRunnableSafely(localRunnable);
    }
    
}
