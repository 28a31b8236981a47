/*
 * Action that only registers a listener under "Logout". When that listener fires, it removes the
 * stored access_token, saves the app values and passes the received JSON on to this action's
 * listener.
 */
package com.jallalin.action;

import com.jallalin.SDKListener;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 注销监听：用户中心注销时丢弃通行证，回调用户中心的结果
 *
 */
public class Logout extends Action {

	public Logout(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		// Nothing is called back here. The callback waits until other code fires the Logout
		// listener, for example UserCenter on a logout message.
		getSDK().addSDKListener("Logout", new SDKListener() {
			public void onComplete(JSONObject jsonValue) {
				getSDK().removeAppValue("access_token");
				// Removal and save both run before the callback, so the caller's callback already
				// sees no access_token.
				getSDK().saveAppValues();
				Logout.this.getListener().callback(jsonValue, Logout.this);
			}
		});
	}

	@Override
	public String[] getParamNames() {
		return new String[]{};
	}
}
