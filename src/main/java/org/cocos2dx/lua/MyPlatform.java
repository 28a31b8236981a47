/*
 * Connects Lua to the PlatformHelper SDK wrapper. Lua calls the static Platform methods, which
 * keep Lua callback handles in static fields and forward the work to PlatformHelper; pay and login
 * results come back through PlatformOnPayEnd and onLoginCallback, which call the stored handles.
 * PlatformInit must run first because it sets mAppActivity, which AppUtils and the preference
 * helpers read. All state is static, so only one login handle and one pay handle are held at a
 * time.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jedigames.jedidata.JediData;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlatform {	
	public static AppActivity mAppActivity;
	
	public static int loginCallback = 0;
	public static String access_token = "";
	public static String QhUid = "";
	
	/**
	 * The activity is stored before the SDK and the analytics client are initialized; the
	 * analytics tag is the platform name, a |, and the channel.
	 */
	public static void PlatformInit(AppActivity activity){
		mAppActivity = activity;
        // 初始化统计代码
 		TalkingData.APP_ID = "YOUR_TALKINGDATA_APP_ID";
 		
 		// 初始化平台SDK代码
 		PlatformHelper.getInstance().init(mAppActivity);
 				
 		JediData.init(mAppActivity,"CN-p16", PlatformGetName()+"|"+PlatformGetChannel(), false);
	}
    public static void PlatformOnResume(Activity activity) {
    }

    public static void PlatformOnPause(Activity activity) {
    }
	
    public static void PlatformExitGame(int luaFunc){
		PlatformHelper.getInstance().sdkExit();		
	}
	
	/**
	 * A new payment releases the previous pay handle before storing luaFunc, and the handle stays
	 * stored so PlatformOnPayEnd can reuse it. If payInfo is malformed JSON, the error is printed
	 * and the SDK pay call is skipped, but luaFunc has already been stored.
	 */
	public static void PlatformPay(String payInfo,int luaFunc){
		try {
        	if(sLuaFuncPay >0)
        		Cocos2dxLuaJavaBridge.releaseLuaFunction(sLuaFuncPay);
        	
        	sLuaFuncPay = luaFunc;        	
        	JSONObject pInfo = new JSONObject(payInfo);
        	PlatformHelper.getInstance().pay(pInfo);
        	
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static String PlatformGetChannel(){		
		return "haodong1";
	}
	
	public static String PlatformGetName(){
		return PlatformHelper.getInstance().getPlatformName();
	}	
	
	/**
	 * Any earlier login handle is released first, so only the latest Lua callback receives
	 * onLoginCallback.
	 */
	public static void PlatformLogin(int luaFunc){
        if(sLuaFuncLogin >0) {
        	Cocos2dxLuaJavaBridge.releaseLuaFunction(sLuaFuncLogin);
        	sLuaFuncLogin=0;
        }
		sLuaFuncLogin = luaFunc;    

		// 登录
		PlatformHelper.getInstance().login();
	}
	
	public static void PlatformNeedSubUinfoCreateRole(String strRole){
		PlatformHelper.getInstance().onCreateRole();
	}
	
	/**
	 * The parsed JSON is submitted to the SDK before its fields are read. A missing or non-int
	 * server_id, uid or user_ulv therefore throws only after the submit, and the exception is
	 * caught and printed.
	 */
	public static void PlatformSubmitUinfo(String strUinfo){
		try {
			String server_id = ""; //区服id
			String uid = "";
			String user_ulv = "";
			String user_name = "";
			
			JSONObject user = new JSONObject(strUinfo);
			PlatformHelper.getInstance().submitUserInfo(user);
			
			server_id = "" + user.getInt("server_id");
			uid = "" + user.getInt("uid");
			user_ulv = "" + user.getInt("user_ulv");
			user_name = user.getString("user_name");
			
			String userId = server_id + "_" + uid;	
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the SDK's pay result to the stored pay handle on the GL thread without releasing the
	 * handle; PlatformPay releases it when it is replaced.
	 */
	public static void PlatformOnPayEnd(String strInfo){
		final String result = strInfo;
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sLuaFuncPay,result);
	        }
	    });
	}
	
	/**
	 * Calls luaFunc with an empty string on the calling thread, then releases it.
	 */
	public static void PlatformLogout(int luaFunc){
		String result = "";
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,result);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
	}
	
	public static void PlatformShowUserCenter(){
	}
	
	public static int PlatformIsNeedShowUserCenter(){
		return 0;
	}
	
	public static int PlatformIsNeedPlatformExit(){
		return 1;
	}
	
	public static int PlatformIsNeedExitReLogin(){
		return 1;
	}
	
	public static int PlatformIsNeedSubmitUinfo(){
		return 1;
	}
	
	public static int PlatformIsNeedSubUinfoCreateRole(){
		return 1;
	}
	
	public static void LoginBtnClick(String strParams) {
	}
	
	/**
	 * Sends success|uid|sign|1 to the stored login handle, so uid 42 with sign abc gives
	 * success|42|abc|1. The handle is kept for later logins, and isSwitchLogin does not affect the
	 * result.
	 */
	public static void onLoginCallback(int isSwitchLogin,String uid, String strSign) {		
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sLuaFuncLogin, "success|"+uid+"|"+strSign+"|"+1);
	}

	private static boolean getRegistered(String key) {
        return mAppActivity.getPreferences(Context.MODE_PRIVATE).getBoolean(key, false);
    }

	/**
	 * The flag is written only when it is not already true, so repeated calls skip the synchronous
	 * commit.
	 */
	private static void setRegistered(String key) {
		SharedPreferences preferences = mAppActivity.getPreferences(Context.MODE_PRIVATE);
		if(!preferences.getBoolean(key, false)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, true);
			editor.commit();
		}		
	}

	/**
	 * Stores the push device id for getNotificationDeviceId and passes it on to the analytics
	 * client.
	 */
	public static void setDeviceID(String deviceId) {
		deviceID = deviceId;

		JediData.setPushId(deviceID);
	}
	public static String getNotificationDeviceId(){
		return deviceID;
	}
	public static void onUserEnterGame(String strInfo){
	}
    
	private static int sLuaFuncLogin=0;
	private static int sLuaFuncPay=0;
	private static String deviceID = "";
	
	/**
	 * On the GL thread, the global Lua function switchAccount runs first and then a new SDK login
	 * starts; its result reaches whichever handle sLuaFuncLogin holds at that time.
	 */
	public static void switchAccount()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("switchAccount","");
            	PlatformHelper.getInstance().login();
            }
        });
	}
	
	public static String getDeviceUUID() {
		return AppUtils.getDeviceUUID();
	}

	/**
	 * Always returns the empty string, which AppUtils.getDeviceAAID passes on unchanged.
	 */
	public static String getDeviceAAID() {
		return "";
	}
}
