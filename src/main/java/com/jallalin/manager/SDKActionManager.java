/*
 * Finds an action class by name through reflection, trying com.jallalin.action. and then
 * com.jallalin.action.report. It builds the action through its (ISDK, String[], ActionListener,
 * Object) constructor, with the view as the last argument. The most recently built manager is kept
 * in a static field, and the window manager is created lazily.
 */
package com.jallalin.manager;

import com.jallalin.SDK;
import com.jallalin.action.webview.ISDKDialog;
import com.jallalin.action.webview.SDKDialog;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

/**
 * 操作管理：按名称找到 com.jallalin.action 或 com.jallalin.action.report 下的操作类
 *
 */
public class SDKActionManager {
	/**
	 * The order matters: a class in the first package hides one of the same name in report.
	 */
	private static final String[] PACKAGES = { "com.jallalin.action.", "com.jallalin.action.report." };
	private static SDKActionManager actionManager = null;
	private SDK sdk;
	private ISDKDialog sdkDialog = null;

	public SDKActionManager(SDK sdk) {
		this.sdk = sdk;
		// Each new manager replaces the static instance.
		actionManager = this;
	}

	public static SDKActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * 取得名称对应的操作，没有时返回 null
	 */
	public IAction getAction(Object view, String eventID, String[] param, IAction.ActionListener listener) {
		for (String pkg : PACKAGES) {
			Class<?> cls;
			try {
				cls = Class.forName(pkg + eventID);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (!IAction.class.isAssignableFrom(cls)) {
				// If the class is found but is not an IAction, the search ends with null and the
				// report package is not tried.
				return null;
			}
			try {
				return (IAction) cls.getConstructor(ISDK.class, String[].class, IAction.ActionListener.class, Object.class)
						.newInstance(sdk, param, listener, view);
			} catch (Exception e) {
				e.printStackTrace();
				// A missing constructor, or a constructor that throws, also gives null.
				return null;
			}
		}
		return null;
	}

	public ISDKDialog getSDKDialog() {
		if (sdkDialog == null) {
			sdkDialog = new SDKDialog();
		}
		return sdkDialog;
	}
}
