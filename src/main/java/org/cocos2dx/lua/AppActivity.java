/*
 * Main Cocos2d-x activity of the game. After the base class handles each lifecycle callback, new
 * intent or activity result, it passes that event on to the EagleSDK singleton. onCreate runs
 * AppUpdate.init and then MyPlatform.PlatformInit. Resume and pause also notify MyPlatform before
 * EagleSDK.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.dalrerio.mixsdk.sdk.EagleSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUpdate.init();
		// Runs after the base onCreate and after AppUpdate.init, so the activity passed in is
		// already set up.
		MyPlatform.PlatformInit(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EagleSDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		EagleSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyPlatform.PlatformOnResume(this);
		EagleSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyPlatform.PlatformOnPause(this);
		EagleSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EagleSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EagleSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		EagleSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on as it is, whatever its requestCode.
		EagleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
