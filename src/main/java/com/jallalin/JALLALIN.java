/*
 * Exposes the SDK to the game as static calls, each of which wraps a named event into one
 * ISDK.action call on the shared entity and routes the JSON result to the caller's SDKListener.
 * init must run first, because it creates entity and every other call dereferences it. Login,
 * account-change, payment and exit results also pass through TrackingIO reporting helpers before
 * the listener sees them. Failures reach the same listener as a JSON object holding only a Message
 * key, so callers tell errors from results by their content.
 */
package com.jallalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jallalin.action.Initialize;
import com.jallalin.action.LocalTempUtils;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.utils.MetaDataUtils;
import com.jallalin.utils.SPUtils;
import com.jallalin.utils.UtilsManager;
import com.reyun.sdk.TrackingIO;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JALLALIN {
	/**
	 * Set by init and replaced by setData; it stays null until one of them runs.
	 */
	public static ISDK entity = null;
	
	/**
	 * Holds the game user id from the last login or account-change response and is written by
	 * loginAndRegReport.
	 */
	private static String gameUserId;
	
	private static void init(Activity context) {
		init(context, null);
	}

	/**
	 * Steps run in this order: reporting is set up from manifest data, then the SDK object is
	 * built, then local temp data loads and Initialize runs. The caller's listener is called only
	 * from Initialize's completion callback, not when this method returns.
	 */
	public static void init(Activity context, SDKListener listener){	
		//开始初始化sdk
		initReport(context);
		
		entity = new SDK(context);
		LocalTempUtils.loadLocalTemp(context);
		Initialize.init(context);
		Initialize.sdkInit(new SDKListener() {
			public void onComplete(JSONObject json) {
				//初始化完成后回调
				listener.onComplete(json);
			}
		});
		
	}

	public static void Login(final SDKListener listener){
		// Passes no view and no params; the response is reported as a registration or a login
		// before the listener receives it.
		entity.action(null, "Login", null, new IAction.ActionListener() {
			public void callback(JSONObject json, IAction action) {
				// A response without gameuserid throws here and the exception is only printed, so
				// the listener still receives the unchanged response.
				try {
					loginAndRegReport(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
			// The error text is wrapped as a one-key JSON object so that success and failure share
			// a single callback.
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void LogoutListener(final SDKListener listener){
		entity.action(null, "Logout", null, new IAction.ActionListener() {
			public void callback(JSONObject json, IAction action) {
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	

	/**
	 * Follows the same flow as Login, so the new account's response goes through the
	 * registration-or-login report.
	 */
	public static void ChangeAccount(final SDKListener listener){
		entity.action(null, "ChangeAccount", null, new IAction.ActionListener() {
			public void callback(JSONObject json, IAction action) {
				try {
					loginAndRegReport(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * SDK.action runs Exit even with no network. A response whose message is exit also shuts
	 * TrackingIO down before the listener is called.
	 */
	public static void Exit(final SDKListener listener){
		entity.action(null, "Exit", null, new IAction.ActionListener() {
			public void callback(JSONObject json, IAction action) {
				try {
					exitRelease(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void Resume(){

	}

	public static void Pause(){

	}
	
	public static void Destroy(){

	}
	
	public static void ReStart(){

	}
	
	public static void Stop(){
		
	}
	
	public static void Start(){
		
	}
	
	public static void NewInstance(Intent intent){
		
	}

	public static void ActivityResult(int requestCode, int resultCode, Intent data){

	}
	
	public static void onWindowFocusChanged(boolean hasFocus){
		
	}
	
	public static void onSaveInstanceState(Bundle outState){
		
	}

	/**
	 * Packs the order into one JSON string, passed as the only element of the param array. Amount
	 * is stored as text, so 6.0 becomes "6.0". other_params becomes a nested JSON string under
	 * Ext, or the text null when it is absent.
	 */
	public static void Order(double amount, String name, String description, String code, String notifyUrl, String server, String player, Map<String, String> other_params, SDKListener listener){
		
		JSONObject tmp = new JSONObject();
		try {
			tmp.put("Amount", amount+"");
			tmp.put("Name", name);
			tmp.put("Description", description);
			tmp.put("Code", code);
			tmp.put("NotifyUrl", notifyUrl);
			tmp.put("Server", server);
			tmp.put("Player", player);
			
			if(other_params!=null){
				JSONObject ext_json = new JSONObject(other_params);
				tmp.put("Ext", ext_json.toString());
			}else{
				tmp.put("Ext", "null");
			}
			
			// The payment-start report is sent before the order action runs, so it is recorded
			// whatever the order's outcome.
			startReport(amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// paymentReport needs code and amount in the response. If either is missing, the exception
		// is printed and the listener still receives the response.
		entity.action(null, "Order", new String[]{tmp.toString()}, new IAction.ActionListener(){
			public void callback(JSONObject json, IAction action) {
				System.out.println("JALLALIN action order...json 000: "+json);
				try {
					paymentReport(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("JALLALIN action order...json : "+json);
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * roleId,角色ID
	 * roleName,角色名字
	 * roleLevel,角色等级
	 * roleCtime,角色创建时间
	 * zoneId,服务器ID
	 * zoneName,服务器名字
	 */
	public static void SubmitData(String roleId,String roleName,long roleLevel,long roleCtime,String zoneId,String zoneName){
		String tip = "CP传递过来的数据 -- " +
				"roleId："+roleId+
				",roleName:"+roleName+
				",roleLevel:"+roleLevel+
				",roleCtime:"+roleCtime+
				",zoneId:"+zoneId+
				",zoneName:"+zoneName;
	}

	public static void CreateNewRole(String accountId, String roleId , String roleName){

	}
	
	/**
	 * This report and the three below pass no listener, so no result or error reaches the caller.
	 */
	public static void CreateRoleReport(String player_id, String server_id, String server_name, String player_name){
		try {
			JSONObject json = new JSONObject();
			json.put("player_id", player_id);
			json.put("server_id", server_id);
			json.put("server_name", server_name);
			json.put("player_name", player_name);
			
			entity.action(null, "CreateRole", new String[]{json.toString()}, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void LoginReport(String player_id, String server_id, String player_name){
		try {
			JSONObject json = new JSONObject();
			json.put("player_id", player_id);
			json.put("server_id", server_id);
			json.put("player_name", player_name);
			
			entity.action(null, "LoginReport", new String[]{json.toString()}, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void UpGradeReport(String player_id, String server_id, String player_level){
		try {
			JSONObject json = new JSONObject();
			json.put("player_id", player_id);
			json.put("server_id", server_id);
			json.put("player_level", player_level);
			
			entity.action(null, "UpGradeReport", new String[]{json.toString()}, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void ChangePlayerName(String player_id, String server_id, String player_name){
		try {
			JSONObject json = new JSONObject();
			json.put("player_id", player_id);
			json.put("server_id", server_id);
			json.put("player_name", player_name);
			
			entity.action(null, "ChangePlayerName", new String[]{json.toString()}, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void UserCenter(final SDKListener listener){
		entity.action(null, "UserCenter", null, new IAction.ActionListener() {
			public void callback(JSONObject json, IAction action) {
				
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Stored in the SDK's listener map by event id; registering the same id again replaces the
	 * earlier listener.
	 */
	public static void RegisterListener(String eventID, SDKListener listener){
		entity.addSDKListener(eventID, listener);
	}

	/**
	 * Runs any event by name. Unlike the other wrappers, an error here also shows a long Toast on
	 * the SDK context before the listener is called.
	 */
	public static void Call(String funName, String[] param ,final SDKListener listener){

		entity.action(null, funName, param, new IAction.ActionListener(){
			public void callback(JSONObject json, IAction action) {
				System.out.println("Call...json : "+json);
				listener.onComplete(json);
			}
			public void error(String message, IAction action) {
				Toast.makeText(entity.getContext(), message, Toast.LENGTH_LONG).show();
				try {
					JSONObject json = new JSONObject();
					json.put("Message", message);
					listener.onComplete(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static String Version(){
		return Config.VERSION;
	}

	/**
	 * Read from the manifest meta-data key HDAppId through the UtilsManager context.
	 */
	public static String AppID(){
		return MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDAppId");
	}

	/**
	 * Builds a fresh SDK on the UtilsManager context, which replaces entity and repeats the
	 * constructor's startup work. It then adds the value to the app config map and persists the
	 * whole map under INIT_PARAMS.
	 */
	public static void setData(String name,String value){
		entity = new SDK(UtilsManager.getContext());
		entity.addAppValue(name, value);
		entity.saveAppValues();
	}

	public static String ChannelID(){
		return MetaDataUtils.getStringMetaData(UtilsManager.getContext(), "HDChannelId");
	}

	
	/*
	 * 数据上报接口
	 */
	
	private static void initReport(Activity context){
		// TrackingIO starts only when ReportAppKey is non-empty, and it is started with the
		// RYAppkey value and the HDChannelId channel.
		String reyun_app_key = MetaDataUtils.getStringMetaData(context, "RYAppkey");
		String game_app_key = MetaDataUtils.getStringMetaData(context, "ReportAppKey");
		String channel_id = MetaDataUtils.getStringMetaData(context, "HDChannelId");
		
		if(game_app_key==null || game_app_key.equals("")){
			
		}else{
			TrackingIO.initWithKeyAndChannelId(context, reyun_app_key, channel_id);
		}
	}
	
	/**
	 * Registration is reported only when is_new is "1" and gameuserid differs from the stored id;
	 * in every other case with is_new present, a login is reported. For example, a stored "42" and
	 * a response of gameuserid "42" with is_new "1" give a login report. Both branches store the
	 * new id, and a response without is_new reports and stores nothing.
	 */
	private static void loginAndRegReport(JSONObject json) throws JSONException{
		gameUserId = json.getString("gameuserid");
		String savedGameUserId = SPUtils.getString(UtilsManager.getContext(), "gameUserId", "gameUserId");
		boolean is_new_user = false;
		if(!savedGameUserId.equals(gameUserId) || savedGameUserId==null){
			is_new_user = true;
		}
		if(json.has("is_new")){
			String is_new = json.getString("is_new");
			if("1".equals(is_new) && is_new_user){
				TrackingIO.setRegisterWithAccountID(gameUserId);
				SPUtils.putString(UtilsManager.getContext(), "gameUserId", gameUserId);
			}else{
				TrackingIO.setLoginSuccessBusiness("");		//登录上报
				SPUtils.putString(UtilsManager.getContext(), "gameUserId", gameUserId);
			}
		}
	}
	
	/**
	 * Sends fixed order-id and payment-type strings, with the amount narrowed to float.
	 */
	private static void startReport(double amount){
		TrackingIO.setPaymentStart("123456", "alipay", "CNY", (float)amount);
	}
	
	/**
	 * The response's amount arrives as text and is parsed to a float.
	 */
	private static void paymentReport(JSONObject json) throws JSONException{
		TrackingIO.setPayment(json.getString("code"), "alipay", "RMB",
				Float.parseFloat(json.getString("amount")));			//支付上报
	}
	
	/**
	 * Only a message equal to exit shuts TrackingIO down; a missing message key throws
	 * JSONException to the caller.
	 */
	private static void exitRelease(JSONObject json) throws JSONException{
		String message = json.getString("message");
		if(message.equals("exit")){
			TrackingIO.exitSdk();			//退出SDK
		}
	}
}
