package com.jallalin.action;

import com.jallalin.SDKListener;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 用户中心：打开模板的 usercenter.html，页面的结果交给 UserCenter 回调
 *
 */
public class UserCenter extends Login {

	public UserCenter(ISDK sdkEntity, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdkEntity, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		getSDK().addSDKListener("UserCenter", new SDKListener() {
			public void onComplete(JSONObject jsonValue) {
				UserCenter.this.getListener().callback(jsonValue, UserCenter.this);
			}
		});
		open("UserCenter", String.format("cache://%s/usercenter.html", getSDK().getAppValue("Template")), "");
	}
}
