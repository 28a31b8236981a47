/*
 * Builds each web window on the UI thread of the Activity held by UtilsManager. It closes a window
 * by dismissing it.
 */
package com.jallalin.action.webview;

import android.app.Activity;

import com.jallalin.utils.UtilsManager;

import java.util.Map;

/**
 * 网页窗口管理：在游戏 Activity 上打开、关闭 HDWebViewWindow
 *
 */
public class SDKDialog implements ISDKDialog {

	@Override
	public void openWindow(final String name, final String url, final Map<String, String> params, HDWebViewWindow parent) {
		// The SDK context must be an Activity; any other Context fails this cast.
		final Activity activity = (Activity) UtilsManager.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HDWebViewWindow window = new HDWebViewWindow(activity, SDKDialog.this, name, params);
				window.show();
				window.load(url);
			}
		});
	}

	@Override
	public void closeWindow(HDWebViewWindow window) {
		// Dismissing fires the window's dismiss listener, which hands {} to its named listener
		// unless an answer was already given.
		window.dismiss();
	}
}
