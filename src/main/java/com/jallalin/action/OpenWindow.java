/*
 * Opens a named web window through the action manager's SDK dialog, giving it a URL and a
 * parameter map parsed from a JSON string. When the action was invoked by an HDWebViewWindow, that
 * window becomes the parent; otherwise the parent is null.
 */
package com.jallalin.action;

import com.jallalin.action.webview.HDWebViewWindow;
import com.jallalin.action.webview.ISDKDialog;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.manager.SDKActionManager;
import com.jallalin.utils.JSONUtils;

import java.util.Map;

public class OpenWindow extends Action {

	/**
	 * Keeps the raw positional array; action() reads its values through the getParams map instead.
	 */
	String[] mParams;
	public OpenWindow(ISDK sdkEntity, String[] params, IAction.ActionListener listener,
			Object invoke) {
		super(sdkEntity, params, listener, invoke);
		mParams = params;
	}

	@Override
	public void action() throws Exception {
		String name = (String) getParams().get("name");
		String url = (String) getParams().get("url");
		// The "params" value is a JSON string that JSONUtils turns into a string map.
		Map<String, String> paramsMap = JSONUtils.toMap((String) getParams().get("params"));
		//普通 父窗口参数 处理

		HDWebViewWindow parent = null;
		if(HDWebViewWindow.class.isInstance(getInvoke())) {
			parent = (HDWebViewWindow) getInvoke();
		}

		ISDKDialog dialog = SDKActionManager.getActionManager().getSDKDialog();
		dialog.openWindow(name, url, paramsMap, parent);
	}

	@Override
	public String[] getParamNames() {
		// Login.open passes its three values in this same order.
		return new String[] { "name", "url", "params" };
	}
}
