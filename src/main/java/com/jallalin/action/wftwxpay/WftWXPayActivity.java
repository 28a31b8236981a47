package com.jallalin.action.wftwxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallalin.action.Wftwxpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 威富通微信支付：按 token_id 支付，结果以 JSON 交给 Wftwxpay.entity.Callback
 */
public class WftWXPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		JSONObject result = new JSONObject();
		try {
			result.put("token_id", intent.getStringExtra("token_id"));
			result.put("server_id", intent.getStringExtra("server_id"));
			result.put("amount", intent.getStringExtra("amount"));
			// 威富通支付插件与微信均不在本构建中，无法完成支付
			result.put("status", "failure");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Wftwxpay.entity != null) {
			Wftwxpay.entity.Callback(result.toString());
		}
		finish();
	}
}
