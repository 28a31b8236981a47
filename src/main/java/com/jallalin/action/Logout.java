package com.jallalin.action;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 注销：丢弃通行证，回调 {"message":"success"}
 *
 */
public class Logout extends Action {

	public Logout(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		getSDK().removeAppValue("access_token");
		getSDK().saveAppValues();
		JSONObject result = new JSONObject();
		result.put("message", "success");
		this.getListener().callback(result, this);
	}

	@Override
	public String[] getParamNames() {
		return new String[]{};
	}
}
