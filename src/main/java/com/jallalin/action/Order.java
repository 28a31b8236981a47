/*
 * Order action: a Login subclass that opens a cached order.html page with the order parameters and
 * relays the page's result from the SDK "Order" listener to the caller unchanged. The constructor
 * saves the Amount from the first param, and action() rewrites the Server field before the page is
 * opened.
 */
package com.jallalin.action;

import com.jallalin.SDKListener;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Login {

	/**
	 * Holds the order JSON string; the anonymous continuation reads it after the asynchronous
	 * settings fetch.
	 */
	private String params;

	public Order(ISDK sdkEntity, String[] params, IAction.ActionListener listener,
			Object invoke) {
		super(sdkEntity, params, listener, invoke);
		// params[0] must be JSON with an Amount string; if parsing fails, the error is printed and
		// construction continues without saving an amount.
		try {
			JSONObject j = new JSONObject(params[0]);
			getSDK().addAppValue("Amount", j.getString("Amount"));
			getSDK().saveAppValues();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void action() throws Exception {
		//充值回调
		getSDK().addSDKListener("Order", new SDKListener() {
			public void onComplete(JSONObject jsonValue) {
				Order.this.getListener().callback(jsonValue, Order.this);
			}
		});
		//获取到之前传递的 订单参数
		params = (String) getParams().get("params");
		try{
			JSONObject jsonObject = new JSONObject(params);
			// Appends "_version" to the server value, so "s1" becomes "s1_version"; if parsing
			// fails, params stays the raw string.
			String Server_line = jsonObject.optString("Server");
			jsonObject.remove("Server");
			jsonObject.put("Server",Server_line+"_version");
			params = jsonObject.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		// 打开充值页面
		String template = getSDK().getAppValue("Template");
		if (template != null && !template.isEmpty()) {
			String url = String.format("cache://%s/order.html", template);
			open("Order", url, params);
		} else {
			UpdateSetting(new UpdateSettingListener() {
				@Override
				public void onComplete() {
					String url = String.format("cache://%s/order.html",
							getSDK().getAppValue("Template"));
					open("Order", url, params);
				}
			});
		}
	}

	@Override
	public String[] getParamNames() {
		// The single name used to read the order string in action().
		return new String[] { "params" };
	}
}
