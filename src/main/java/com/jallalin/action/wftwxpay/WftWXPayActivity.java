/*
 * Activity that pays with the token_id extra through PayPlugin. It puts token_id, server_id,
 * amount and the plugin's return value as status into a JSON object, passes its text to
 * Wftwxpay.entity when that is set, and then finishes.
 */
package com.jallalin.action.wftwxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallalin.action.Wftwxpay;
import com.swiftpass.pay.PayPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 威富通微信支付：按 token_id 交威富通支付插件支付，结果（success、cancel 或 failure）以 JSON 交给 Wftwxpay.entity.Callback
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
			// PayPlugin.pay runs inline in onCreate, and whatever it returns becomes the status.
			result.put("status", PayPlugin.pay(this, intent.getStringExtra("token_id")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no Wftwxpay entity set, the result is dropped.
		if (Wftwxpay.entity != null) {
			Wftwxpay.entity.Callback(result.toString());
		}
		// Finishes straight after the callback, so the activity stays in the back stack only
		// briefly.
		finish();
	}
}
