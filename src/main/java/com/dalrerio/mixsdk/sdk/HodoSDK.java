/*
 * Singleton adapter between EagleSDK and the JALLALIN SDK. initSDK registers an activity callback
 * that forwards lifecycle events, then starts JALLALIN and reports the init outcome. login,
 * switchLogin, pay, exit, submitExtraData and logout each call one JALLALIN entry point. Each
 * turns the JSON reply, keyed on its message field, into EagleSDK callbacks. A successful login is
 * passed on as a JSON string that holds only the token.
 */
package com.dalrerio.mixsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dalrerio.mixsdk.sdk.base.IActivityCallback;
import com.dalrerio.mixsdk.sdk.log.Log;
import com.jallalin.JALLALIN;
import com.jallalin.SDKListener;

import org.json.JSONObject;

/**
 * Bridges EagleSDK calls to JALLALIN and reports outcomes through EagleSDK.onResult codes: 1/2 for
 * init success or failure, 5 for login failure, 8 for logout, 10/11/33 for pay success, failure or
 * cancel, 37 for exit failure.
 */
public class HodoSDK {
    /**
     * Init, login failure and account switch move state between these values.
     */
    enum SDKState {
        StateDefault, StateIniting, StateInited, StateLogin, StateLogined
    }
    private static HodoSDK instance = null;
    private SDKState state = SDKState.StateDefault;
    private boolean loginAfterInited = false;

    private HodoSDK(){
    }
    public static HodoSDK getInstance(){
        if (instance == null) {
            instance = new HodoSDK();
        }
        return instance;
    }

    private void parseSDKParams(SDKParams sdkParams) {
    }
    /**
     * Public entry point: parseSDKParams runs first, then the private overload does the work.
     */
    public void initSDK(Activity activity, SDKParams params) {
        parseSDKParams(params);
        initSDK(activity);
    }
    private void initSDK(Activity activity) {
        // Set to Initing before JALLALIN is called; the init listener later replaces it with
        // Inited or Default.
        state = SDKState.StateIniting;

        Log.d("EagleSDK", "****HodoSDK init****");

        // The lifecycle callback is registered before JALLALIN.init, so activity events that arrive
        // while initialising are already forwarded.
        EagleSDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onStop() {
                JALLALIN.Stop();
            }
            @Override
            public void onStart() {
                JALLALIN.Start();
            }
            @Override
            public void onResume() {
                JALLALIN.Resume();
            }
            @Override
            public void onRestart() {
                JALLALIN.ReStart();
            }
            // Permission results, onCreate, configuration changes and back presses are not
            // forwarded to JALLALIN.
            @Override
            public void onRequestPermissionResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
            }
            @Override
            public void onPause() {
                JALLALIN.Pause();
            }
            @Override
            public void onNewIntent(Intent intent) {
                JALLALIN.NewInstance(intent);
            }
            @Override
            public void onDestroy() {
                JALLALIN.Destroy();
            }
            @Override
            public void onCreate() {
            }
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
            @Override
            public void onBackPressed() {
            }
            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {
                JALLALIN.ActivityResult(requestCode, resultCode, data);
            }
        });
        // JALLALIN.init gets EagleSDK's stored context, not the activity argument. A thrown
        // exception is reported as code 2, the same as a non-success reply.
        try {
            JALLALIN.init(EagleSDK.getInstance().getContext(), new SDKListener() {
                @Override
                public void onComplete(JSONObject json) {
                    // Only a message of exactly success counts; a missing message field falls into
                    // the failure branch.
                    if (json.optString("message").equals("success")) {
                        state = SDKState.StateInited;
                        EagleSDK.getInstance().onResult(1, "初始化成功");
                    } else {
                        state = SDKState.StateDefault;
                        EagleSDK.getInstance().onResult(2, "初始化失败");
                    }
                }
            });
        } catch (Exception e) {
            state = SDKState.StateDefault;
            e.printStackTrace();
            EagleSDK.getInstance().onResult(2, "初始化失败");
        }
    }

    public void login() {
        try {
            JALLALIN.Login(new SDKListener() {
                @Override
                public void onComplete(JSONObject data) {
                    String message = data.optString("message");
                    // Messages other than success and fail produce no callback. On success the
                    // access_token goes through encodeLoginResult; for example, token abc becomes
                    // {"token":"abc"}.
                    if (message.equals("success")) {
                        String token = data.optString("access_token");
                        String result = encodeLoginResult(token);
                        EagleSDK.getInstance().onLoginResult(result);
                    } else if (message.equals("fail")) {
                        EagleSDK.getInstance().onResult(5, "登录失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            state = SDKState.StateInited;
            EagleSDK.getInstance().onResult(5, "登录失败");
        }
    }

    /**
     * Wraps the token in a one-field JSON object. If put throws, the exception is only logged and
     * {} is returned.
     */
    private String encodeLoginResult(String token) {
        JSONObject result = new JSONObject();
        try {
            result.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public void switchLogin() {
        JALLALIN.ChangeAccount(new SDKListener() {
            @Override
            public void onComplete(JSONObject data) {
                String message = data.optString("message");
                // On success the token is sent twice: encoded as a login result, and raw to
                // onSwitchAccount. A fail reply reports code 5 and drops state back to Inited.
                if (message.equals("success")) {
                    state = SDKState.StateLogined;
                    String token = data.optString("access_token");
                    String result = encodeLoginResult(token);
                    EagleSDK.getInstance().onLoginResult(result);
                    EagleSDK.getInstance().onSwitchAccount(token);
                } else if (message.equals("fail")) {
                    state = SDKState.StateInited;
                    EagleSDK.getInstance().onResult(5, "切换账号失败");
                }
            }
        });
    }

    public void pay(PayParams params) {
        // A null or empty order ID is rejected with code 11 before any order reaches JALLALIN.
        if (params.getOrderID() == null || "".equals(params.getOrderID())) {
            EagleSDK.getInstance().onResult(11, "\u05a7订单号不能为空");
            return;
        }
        // The payment is reported to analytics before the order is placed, so it is recorded
        // whatever JALLALIN later replies. The price is cast to int for this report, while
        // JALLALIN receives the value from getPrice as is.
        EagleAnalyseProxy.getInstance().reportPayment(params.getOrderID(), "" + EagleSDK.getInstance().getUToken().getUserID(),
                params.getProductId(), params.getProductName(), (int) params.getPrice(), params.getServerId(),
                params.getServerName(), params.getRoleId(), params.getRoleName(), params.getRoleLevel());
        JALLALIN.Order(params.getPrice(), params.getProductName(),
                params.getProductDesc(), params.getOrderID(), "",
                params.getServerName(), params.getRoleName(), null, new SDKListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        try {
                            // Only the messages success, cancel and failure map to codes 10, 33
                            // and 11; any other reply triggers no callback.
                            if (jsonObject.optString("message").equals("success")) {
                                EagleSDK.getInstance().onResult(10, "\u05a7支付成功");
                            } else if (jsonObject.optString("message").equals("cancel")) {
                                EagleSDK.getInstance().onResult(33, "支付取消");
                            } else if (jsonObject.optString("message").equals("failure")) {
                                EagleSDK.getInstance().onResult(11, "\u05a7支付失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public void exit() {
        JALLALIN.Exit(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    // getString, unlike optString, throws when message is missing. That exception
                    // reaches the catch below and reports code 37, as any non-exit message does.
                    if (jsonObject.getString("message").equals("exit")) {
                        // exitDialog is posted to the main thread, so the dialog is shown there
                        // whatever thread this listener runs on.
                        EagleSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EagleSDK.getInstance().exitDialog();
                            }
                        });
                    } else {
                        EagleSDK.getInstance().onResult(37, "退出失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EagleSDK.getInstance().onResult(37, "退出失败");
                }
            }
        });
    }

    public void submitExtraData(UserExtraData data) {
        // 2: 创建角色, 3: 进入游戏, 4: 角色升级
        switch (data.getDataType()) {
            case 2:
                JALLALIN.CreateRoleReport(data.getRoleID(), data.getServerID() + "", data.getServerName(), data.getRoleName());
                break;
            case 4:
                JALLALIN.UpGradeReport(data.getRoleID(), data.getServerID() + "", data.getRoleLevel());
                break;
            case 3:
                JALLALIN.LoginReport(data.getRoleID(), data.getServerID() + "", data.getRoleName());
                // Entering the game sends both a login report and a ChangePlayerName call with the
                // same role name.
                JALLALIN.ChangePlayerName(data.getRoleID(), data.getServerID() + "", data.getRoleName());
                break;
        }
        // Every data type is still reported to analytics, including types outside 2 to 4 that no
        // case matches. The server ID becomes a string by concatenation.
        EagleAnalyseProxy.getInstance().reportGameEvent("" + EagleSDK.getInstance().getUToken().getUserID(), data.getDataType(),
                data.getServerID() + "", data.getServerName(), data.getRoleID(), data.getRoleName(), data.getRoleLevel());
    }

    public void logout() {
        Log.d("EagleSDK", "****HodoSDK logout****");
        // Code 8 is reported whenever JALLALIN calls this listener, whatever the JSON says.
        JALLALIN.LogoutListener(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                EagleSDK.getInstance().onResult(8, "注销成功");
            }
        });
    }

}
