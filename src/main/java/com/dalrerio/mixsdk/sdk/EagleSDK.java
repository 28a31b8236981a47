/*
 * Singleton façade the game calls into. init stores the Activity and the listener, reads the app's
 * manifest meta-data, starts the analytics and channel SDKs, and fetches server config through a
 * ConfigTask. Login comes from the channel through onLoginResult, which pulls the token out of the
 * JSON and verifies it with EagleProxy.auth on a new thread. Back on the UI thread it stores the
 * UToken, reports the outcome and tells the listener. Lifecycle calls are forwarded to the
 * registered IActivityCallback, and do nothing when none is set. init must run first, because the
 * other methods read the stored context and metaData.
 */
package com.dalrerio.mixsdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalrerio.mixsdk.sdk.base.IActivityCallback;
import com.dalrerio.mixsdk.sdk.log.Log;
import com.dalrerio.mixsdk.sdk.verify.EagleInitConfig;
import com.dalrerio.mixsdk.sdk.verify.EagleProxy;
import com.dalrerio.mixsdk.sdk.verify.UToken;
import com.ralnerex.star.version.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合SDK入口: 保存游戏Activity, 初始化数据采集和渠道SDK, 把结果交给游戏的监听.
 */
public class EagleSDK {
    private static EagleSDK instance;
    /**
     * The game Activity from init; it supplies the UI thread, the exit dialog and the restart
     * report.
     */
    private Activity context;
    /**
     * Manifest meta-data from init; EagleProxy and the URL getters read their server addresses
     * from it.
     */
    private Bundle metaData;
    private IEagleSDKListener listener;
    private IActivityCallback activityCallback;
    /**
     * Set only after the server accepts a token; null until the first successful login.
     */
    private UToken tokenData;

    private EagleSDK() {
    }

    public static EagleSDK getInstance() {
        if (instance == null) {
            instance = new EagleSDK();
        }
        return instance;
    }

    public void init(Activity context, IEagleSDKListener listener) {
        this.context = context;
        this.listener = listener;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // HDAppId and HDChannelId are read with getInt, so a key that is missing or not an int
        // gives 0.
        EagleAnalyseProxy.getInstance().initAnalyse(context, metaData.getInt("HDAppId"), metaData.getInt("HDChannelId"),
                0, "", Version.VERSION_NAME, "", null);
        HodoSDK.getInstance().initSDK(context, new SDKParams());
        ConfigTask task = new ConfigTask();
        // The listener is set before startTask, so the result always has a receiver.
        task.setListener(new ConfigTask.IConfigTask() {
            @Override
            public void onResult(int code, EagleInitConfig config) {
                // 服务端配置为测试环境时显示提示
                if (config != null && config.getData().has("test_tips")) {
                    TipsFloatUtil.getInstance().openTestEnvironment(config.getData().optString("test_tips"));
                }
            }
        });
        task.startTask();
    }

    public Activity getContext() {
        return context;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getAnalyseURL() {
        // getString returns null when the key is missing.
        return metaData.getString("EAGLE_ANALYSE_URL");
    }

    public String getAnalyseSUidURL() {
        return metaData.getString("EAGLE_ANALYSE_SUID_URL");
    }

    public UToken getUToken() {
        return tokenData;
    }

    /**
     * Only one callback is held: setting another replaces it, and null stops all forwarding.
     */
    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * Needs init first. The Runnable runs on the stored Activity's UI thread, immediately if the
     * caller is already on it.
     */
    public void runOnMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    /**
     * Passes any code and message to the game; here, a failed login verification uses code 5.
     */
    public void onResult(int code, String msg) {
        Log.d("EagleSDK", "onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * 渠道登录成功: {"token":...} 交给服务端验证, 通过后才算登录成功
     */
    public void onLoginResult(String result) {
        String parsed = "";
        try {
            // Malformed JSON leaves the token as "", and so does a valid object without a token
            // key; verification is still attempted with it.
            parsed = new JSONObject(result).optString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied to a final local so the inner Runnables can capture it.
        final String token = parsed;
        // auth blocks on the network, so it runs on a new thread, and its result is then posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UToken uToken = EagleProxy.auth(token);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uToken == null) {
                            // A rejected token reports flag 0 with empty ids and the raw token,
                            // then sends code 5 to the game; tokenData keeps whatever it held
                            // before.
                            EagleAnalyseProxy.getInstance().reportToken(0, "", "", token, "", "", 0, "token验证失败");
                            onResult(5, "登录验证失败");
                            return;
                        }
                        tokenData = uToken;
                        // The int user id becomes text, so 1024 becomes "1024", and it is reported
                        // as both the account id and the channel account id.
                        String userID = "" + uToken.getUserID();
                        EagleAnalyseProxy.getInstance().reportToken(1, userID, uToken.getUsername(), token,
                                userID, uToken.getUsername(), 0, "");
                        if (listener != null) {
                            listener.onLoginResult(uToken);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Forwards the token unchanged; nothing is verified or stored here.
     */
    public void onSwitchAccount(String token) {
        if (listener != null) {
            listener.onSwitchAccount(token);
        }
    }

    /**
     * 退出确认, 确定后关闭游戏
     */
    public void exitDialog() {
        // Built on the stored Activity, so it needs init first and must be called on the UI
        // thread.
        new AlertDialog.Builder(context)
                .setMessage("确定退出游戏吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes the game Activity; the negative button only
                        // dismisses the dialog.
                        context.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    /**
     * 回到游戏, 上报启动
     */
    public void onRestart() {
        // The startup report is sent before forwarding, even when no callback is set.
        EagleAnalyseProxy.getInstance().reportStartUp(context);
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }
}
