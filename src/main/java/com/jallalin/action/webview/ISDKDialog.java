/*
 * Opens and closes HDWebViewWindow dialogs. SDKActionManager lazily creates the SDKDialog
 * implementation.
 */
package com.jallalin.action.webview;

import java.util.Map;

/**
 * 网页窗口管理接口
 *
 */
public interface ISDKDialog {
	public void openWindow(String name, String url, Map<String, String> params, HDWebViewWindow parent);
	public void closeWindow(HDWebViewWindow window);
}
