/*
 * Holds static SDK entry points. init stores the game activity in the static field me and returns
 * a new instance. sdkInit calls the given listener at once, on the caller's thread, with
 * {"message":"success"}; it performs no checks or I/O. ReportData builds a log object of zero
 * values, wraps it with the device base info, DES-encrypts the serialized result and passes it
 * under the key "s" to RequestReport, together with a listener that does nothing.
 */
package com.jallalin.action;

import android.app.Activity;

import com.jallalin.SDKListener;
import com.jallalin.base.Action;
import com.jallalin.cyrpt.DES;
import com.jallalin.utils.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App应用初始化接口
 *
 */
public class Initialize {
    static Activity me;
    private static Initialize sdk = null;
    static Action action;
    static SDKListener listener;


    public Initialize(Activity gameActivity) {
        me = gameActivity;

    }

    /**
     * Each call replaces both the static instance and the stored activity.
     */
    public static Initialize init(Activity activity) {
        sdk = new Initialize(activity);

        return sdk;
    }



    public static void sdkInit(final SDKListener sdkListener) {
    		JSONObject tmpjson=new JSONObject();
    	   try {

			tmpjson.put("message", "success");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	   sdkListener.onComplete(tmpjson);

    	
    }

    /**
     * 上报初始化数据
     */
    public static void ReportData() {

        String url = "https://api.sdk-host.example/index.php?r=log/log_treatment";
        JSONObject tmp = new JSONObject();
        JSONObject chushitmp = new JSONObject();
        try {
            // Every log field is the string "0" except issue_shop, which is "1".
            chushitmp.put("pNum", "0");//订单信息
            chushitmp.put("money", "0");
            chushitmp.put("num","0");
            chushitmp.put("area", "0");
            chushitmp.put("type", "0");
            chushitmp.put("kind","0");

            chushitmp.put("cKind","0");//角色信息
            chushitmp.put("roleid","0");
            chushitmp.put("rolename","0");
            chushitmp.put("rolelevel","0");
            chushitmp.put("kind","0");
            chushitmp.put("career","0");

            chushitmp.put("issue_shop","1");
            
            String baseInfo = BaseInfo.getAttributesString();
            // LOGS holds the log object serialized as a string, so the payload nests JSON text
            // inside JSON before the whole of tmp is encrypted.
            tmp.put("LOGS", chushitmp.toString());
            tmp.put("BASEINFO", baseInfo);
            JSONObject	tmp1 = new JSONObject();
            tmp1.put("s",DES.encryptDES(tmp.toString()));

            RequestReport(url, tmp1, new SDKListener() {
                @Override
                public void onComplete(JSONObject json) {
                 
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
        	
        }
    }

    public static void RequestReport(String api, JSONObject data, SDKListener listener) {

    }
}
