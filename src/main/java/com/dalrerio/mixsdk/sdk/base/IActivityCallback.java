/*
 * Lifecycle and result hooks that let an implementation follow the game Activity. EagleSDK holds
 * one set through setActivityCallback and calls it from its matching lifecycle methods.
 */
package com.dalrerio.mixsdk.sdk.base;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏Activity生命周期回调
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
