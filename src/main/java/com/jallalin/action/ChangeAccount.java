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

/**
 * 用户登录对应的操作类
 *
 */
public class ChangeAccount extends Action {
	
	
	/**
	 * Built once per instance from UtilsManager's context; UpdateSetting shows it on the UI thread
	 * before the request and cancels it in the response handler.
	 */
	final WaitingDialog waitingDialog = new WaitingDialog(UtilsManager.getContext());
	/**
	 * 构造函数
	 * @param sdk 当前 sdk 实体
	 * @param params 参数
	 * @param listener 接口回调
	 * @param invoke 操作事体
	 */
	public ChangeAccount(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}
	
	@Override
	public void action() throws Exception {
		// Registered before the window opens so the login page's result is not missed; this
		// listener, not the OpenWindow callback, is the only path by which the login result
		// reaches this action.
		getSDK().addSDKListener("Login", new SDKListener() {
			@Override
			public void onComplete(JSONObject jo){
				try {
					// An empty object is forwarded as is, with no "message" field.
					if(!(jo.toString().equals("{}"))){
					jo.put("message", "fail");//a missing field below leaves it failed
					// getString throws when a field is missing; app values stored before that
					// point stay in memory, saveAppValues is skipped, and the object still goes to
					// the listener.
					getSDK().addAppValue("gameuserid", jo.getString("gameuserid"));
					getSDK().addAppValue("access_token", jo.getString("access_token"));
					getSDK().addAppValue("username", jo.getString("username"));
					getSDK().saveAppValues();
					String channelId = MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDChannelId");
					jo.put("HDChannelId",channelId);
					jo.put("message", "success");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every result, whether empty, failed or successful.
				ChangeAccount.this.getListener().callback(jo, ChangeAccount.this);
			}
		});
		String template = getSDK().getAppValue("Template");
		String url;
		// A null or empty Template means the settings have not been fetched, so the page path
		// cannot be built yet.
		if (template != null && !template.isEmpty()) {
			url = String.format("cache://%s/login.html", template);
			open("Login", url, "");  
		} else {
			UpdateSetting(new UpdateSettingListener() {

				@Override
				public void onComplete() {
					String url = String.format("cache://%s/login.html", getSDK().getAppValue("Template"));
					open("Login", url, "");  
				}
			});
		}
		

	}

		protected void open(String title, String filepath, String params) {

			// The old token is cleared before the page opens, so access_token is absent until a
			// new login stores one.
			getSDK().removeAppValue("access_token");
	
			// Both OpenWindow callbacks are empty; results come back only through the "Login" SDK
			// listener.
			getSDK().action(this, "OpenWindow", new String[] { title, filepath, params }, new IAction.ActionListener(){
	
				public void callback(JSONObject json, IAction action) {
				}
	
				public void error(String message, IAction action) {
				}
			});
		}

		@Override
		public String[] getParamNames() {
			return new String[]{};
		}
		public interface UpdateSettingListener {
			public void onComplete();
		}
		protected void UpdateSetting(final UpdateSettingListener ust) {
	
			final Map<String, String> apiParams = new HashMap<String, String>();
			// game_id and package_id come from manifest meta-data and are URL-encoded into the
			// query string; HashMap order decides their order in the URL.
			apiParams.put("game_id", MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDAppId"));
			apiParams.put("package_id", MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDChannelId"));
			// UtilsManager's context must be an Activity, both for runOnUiThread and as the
			// request's context.
			Activity act = (Activity) UtilsManager.getContext();
			act.runOnUiThread(new Runnable() {
			    public void run() {
				waitingDialog.show();
			    }
			});
			
			 String API = "https://api.sdk-host.example/index.php?r=game/setting";
	        for (Map.Entry<String, String> entry : apiParams.entrySet()) {
	            	try {
					API += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        }
	  
			HttpUtils.requestJson(act, API, null, new HttpUtils.Callback<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					waitingDialog.cancel();
					try {
						// On code "1" the settings are stored, SettingUpdate being the current
						// time in milliseconds as a decimal string, and then ust.onComplete runs,
						// which reads the just-stored Template. Any other code goes to
						// listener.error with "msg", or "" if absent. A response without "code"
						// throws and is only logged, so neither the callback nor error runs.
						if (jsonObject.getString("code").equals("1")) {
							JSONObject result = jsonObject.getJSONObject("result");
							getSDK().addAppValue("AppName", result.getJSONObject("game").getString("name"));
							getSDK().addAppValue("Template", result.getString("template"));
							getSDK().addAppValue("Setting", result.getJSONObject("setting").toString());
							getSDK().addAppValue("SettingUpdate", System.currentTimeMillis() + "");
							getSDK().saveAppValues();
							ust.onComplete();
						} else {
							getListener().error(jsonObject.optString("msg"), ChangeAccount.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
}
