/*
 * Starts WftWXPayActivity with a token id, a server id and an amount split from the first param.
 * The result comes back later through the static entity reference: Callback() parses the returned
 * JSON string and forwards it to this action's listener.
 */
package com.jallalin.action;

import android.content.Intent;

import com.jallalin.action.wftwxpay.WftWXPayActivity;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONException;
import org.json.JSONObject;

public class Wftwxpay extends Action{

	public Wftwxpay(ISDK sdkEntity, String[] params, IAction.ActionListener listener,
			Object invoke) {
		super(sdkEntity, params, listener, invoke);
		// Each new instance replaces entity, so Callback reaches the instance created most
		// recently.
		entity = this;
	}

	public static Wftwxpay entity = null;

	@Override
	public void action() throws Exception {
		// params[0] must hold at least three "&"-separated parts: "t1&s2&600" gives token t1,
		// server s2 and amount 600.
		String[] newParams = this.params[0].split("&");
		Intent intent = new Intent();
		intent.putExtra("token_id",newParams[0]);
		intent.putExtra("server_id",newParams[1]);
		intent.putExtra("amount",newParams[2]);
		intent.setClass(this.getSDK().getContext(), WftWXPayActivity.class);
		this.getSDK().getContext().startActivity(intent);
	}

	@Override
	public String[] getParamNames() {
		return new String[] { "result"};
	}

	/**
	 * Does nothing when there is no listener; a string that is not valid JSON is printed and
	 * dropped.
	 */
	public void Callback(String callback){
		if(this.getListener()!=null){
			try {
				this.getListener().callback(new JSONObject(callback), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
