/*
 * Action that answers at once with {"message":"exit"} through its listener. It takes no params and
 * makes no network call.
 */
package com.jallalin.action;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 退出：回调 {"message":"exit"}，无网络时也可运行
 *
 */
public class Exit extends Action {

	public Exit(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		JSONObject result = new JSONObject();
		result.put("message", "exit");
		// The answer comes back on the caller's thread during run(), before run() returns.
		this.getListener().callback(result, this);
	}

	@Override
	public String[] getParamNames() {
		// With no names, Action.getParams() always gives an empty map.
		return new String[]{};
	}
}
