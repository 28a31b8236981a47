/*
 * Login action: opens a cached HTML login page in a web window and relays the page's result to the
 * caller. action() first registers an SDK listener named "Login", which saves the returned user
 * id, token and name as app values before calling the action's listener. It then opens the page
 * under the stored "Template" app value; if none is stored, it first fetches settings from the
 * server through UpdateSetting and opens the page once they are saved. UpdateSetting shows the
 * shared waiting dialog on the UI thread while the request runs, and Order reuses both open and
 * UpdateSetting.
 */
package com.jallalin.action;

import android.app.Activity;

import com.jallalin.SDKListener;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.utils.MetaDataUtils;
import com.jallalin.utils.UtilsManager;
import com.jallalin.utils.WaitingDialog;
import com.hodo.reportsdk.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Action {

	/**
	 * Called by UpdateSetting only after a response with code "1" has been stored; it is not
	 * called on an error code or a parse failure.
	 */
	public interface UpdateSettingListener {
		public void onComplete();
	}

	/**
	 * Built once per action from the UtilsManager context; UpdateSetting shows and cancels this
	 * same instance.
	 */
	final WaitingDialog waitingDialog = new WaitingDialog(UtilsManager.getContext());

	public Login(ISDK sdkEntity, String[] params, IAction.ActionListener listener,
			Object invoke) {
		super(sdkEntity, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		// Registered before the window is opened, so that the page's result can reach this
		// listener.
		getSDK().addSDKListener("Login", new SDKListener() {
			@Override
			public void onComplete(JSONObject jsonValue) {
				try {
					// An empty result "{}" skips the storing and is forwarded as is, with no
					// message key.
					if (!jsonValue.toString().equals("{}")) {
						jsonValue.put("message","fail");//a missing field below leaves it failed
						getSDK().addAppValue("gameuserid", jsonValue.getString("gameuserid"));
						getSDK().addAppValue("access_token", jsonValue.getString("access_token"));
						getSDK().addAppValue("username", jsonValue.getString("username"));
						getSDK().saveAppValues();
						// The channel id comes from the app's manifest meta-data and is added to
						// the result for the caller.
						String HDChannelId = MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDChannelId");
						jsonValue.put("HDChannelId",HDChannelId);
						jsonValue.put("message","success");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try whether or not a JSONException was thrown, so the caller gets
				// the result marked "fail" or "success".
				Login.this.getListener().callback(jsonValue, Login.this);
			}
		});

		String template = getSDK().getAppValue("Template");
		// A null or empty template means the settings have not been fetched and saved yet.
		if(template!=null&&!template.isEmpty()){
			String url = String.format("cache://%s/login.html",
					template);
			open("Login", url, "");
		}else{
			UpdateSetting(new UpdateSettingListener() {
				@Override
				public void onComplete() {
					// Reads Template again because UpdateSetting has just saved the new value.
					String url = String.format("cache://%s/login.html",
							getSDK().getAppValue("Template"));
					open("Login", url, "");
				}
			});
		}
	}

	/**
	 * Delegates to the "OpenWindow" action, passing name, url and params as its three positional
	 * params; that action's callback and error are left empty, so results come back through the
	 * SDK listeners instead.
	 */
	protected void open(String name, String url, String params) {
		getSDK().action(Login.this, "OpenWindow",
				new String[] { name, url, params },
				new IAction.ActionListener() {
					@Override
					public void callback(JSONObject jsonValue, IAction action) {
					}

					@Override
					public void error(String error, IAction action) {
					}
				});
	}

	protected void UpdateSetting(UpdateSettingListener listener){
		Map<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("game_id",MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDAppId"));
		apiParams.put("package_id",MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDChannelId"));
		// The UtilsManager context must be an Activity for this cast to succeed.
		Activity me = (Activity) UtilsManager.getContext();
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitingDialog.show();
			}
		});
		// Each entry is appended as &key=value, with the value URL-encoded as UTF-8; because the
		// map is a HashMap, the parameter order is not fixed.
		String APIUrl = "https://api.gamehub.example/index.php?r=game/setting";
		for (Map.Entry<String, String> entry : apiParams.entrySet()) {
			try {
				APIUrl += "&"+entry.getKey()+"="+URLEncoder.encode(entry.getValue(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		HttpUtils.requestJson(UtilsManager.getContext(), APIUrl, null, new HttpUtils.Callback<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				final Activity me = (Activity) UtilsManager.getContext();
				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitingDialog.cancel();
					}
				});
				try {
					// Code "1" stores the app name, the template, the setting object as a JSON
					// string and the fetch time in milliseconds, then saves them before
					// continuing; any other code passes the server's msg to the action's error
					// callback.
					if(jsonObject.getString("code").equals("1")){
						JSONObject result = jsonObject.getJSONObject("result");
						getSDK().addAppValue("AppName",result.getJSONObject("game").getString("name"));
						getSDK().addAppValue("Template",result.getString("template"));
						getSDK().addAppValue("Setting", result.getJSONObject("setting").toString());
						getSDK().addAppValue("SettingUpdate",System.currentTimeMillis()+"");
						getSDK().saveAppValues();
						if(listener!=null)listener.onComplete();
					}else{
						getListener().error(jsonObject.optString("msg"), Login.this);
					}
				} catch (JSONException e) {
					// On a parse failure the dialog is cancelled again, and neither the
					// continuation nor the error callback is invoked.
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waitingDialog.cancel();
						}
					});
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public String[] getParamNames() {
		return new String[] {  };
	}
}
