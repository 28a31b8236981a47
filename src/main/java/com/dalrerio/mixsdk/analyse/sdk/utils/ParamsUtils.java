/*
 * Builds the JSON bodies the SDK reports. Each edit method creates an outer object and stamps it
 * through editJSONObjectHead with when, who and what. It fills an inner object with the shared
 * app, channel, device and game fields from editCommonParams, adds the event's own fields (mostly
 * read from EagleAnalyse's analyse entity), and nests the result under data. One shared instance
 * is made on the first getInstance call and keeps that call's context for every device and game
 * lookup. The resend thread also applies editJSONObjectHead and repairTimeStamp to stored records,
 * and editSUIDParams builds a separate device description string.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.sdk.did.RalneRexUtils;
import com.ralnerex.plugins.resolution.Resolution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼接上报参数
 */
public class ParamsUtils {

    /**
     * 参数工具类实例
     */
    private static ParamsUtils mParamsUtils;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 谁发送
     */
    private static String WHO = "EagleAndroidSDK";

    private ParamsUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; the context passed on later calls is ignored.
     */
    public static ParamsUtils getInstance(Context context) {
        if (mParamsUtils == null) {
            mParamsUtils = new ParamsUtils(context);
        }
        return mParamsUtils;
    }

    /**
     * 把公共的参数放到json对象中
     */
    private void editCommonParams(JSONObject data) {
        // A JSONException stops filling part-way, but the keys already put stay, so callers may
        // get a partial data object without any signal.
        try {
            data.put("app_id", EagleAnalyse.getInstance().getAnalyseEntity().getAppid());
            data.put("channel_id", EagleAnalyse.getInstance().getAnalyseEntity().getChannelID());
            data.put("sub_channel_id", EagleAnalyse.getInstance().getAnalyseEntity().getSubChannelID());
            data.put("ext_channel", EagleAnalyse.getInstance().getAnalyseEntity().getExtChannel());
            data.put("carrier", DeviceUtils.getInstance(context).getOperators());
            RootUtils rootUtils = new RootUtils();
            // jbk is 1 on a rooted device and 0 otherwise.
            int isRoot = rootUtils.isDeviceRooted() ? 1 : 0;
            data.put("jbk", isRoot);
            // This timestamp is the device clock at build time, separate from the outer when set
            // by editJSONObjectHead.
            data.put("timestamp", System.currentTimeMillis());
            data.put("deviceid", RalneRexUtils.getDeviceID(context));
            data.put("tz", DeviceUtils.getInstance(context).getTimeZone());
            data.put("lang", DeviceUtils.getInstance(context).getLanguage());
            data.put("resolution", DeviceUtils.getInstance(context).getResolution());
            data.put("sdk_version", EagleAnalyse.getInstance().getAnalyseEntity().getSdkVersion());
            data.put("mac", DeviceUtils.getInstance(context).getMac());
            data.put("network_type", DeviceUtils.getInstance(context).getNetworkType());
            data.put("model", DeviceUtils.getInstance(context).getModel());
            data.put("os", DeviceUtils.getInstance(context).getOS());
            data.put("os_version", DeviceUtils.getInstance(context).getOSVersion());
            data.put("game_name", GameUtils.getInstance(context).gameName());
            data.put("game_bundle", GameUtils.getInstance(context).getGameBundle());
            data.put("game_version", GameUtils.getInstance(context).getGameVersion());
            data.put("game_build", GameUtils.getInstance(context).getGameBuild());
            data.put("idfa", DeviceUtils.getInstance(context).getImei());
            data.put("idfv", "");
            data.put("ip", GameUtils.getInstance(context).getLocalIPAddress());
            data.put("wifi", GameUtils.getInstance(context).getWifiName());
            // SUIDUtils.read may return an empty string and ask EagleAnalyse to obtain an SUID
            // when none is stored.
            data.put("suid", SUIDUtils.getInstance().read());
            data.put("manufacturer", DeviceUtils.getInstance(context).getManufacturer());
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * 安装
     */
    public JSONObject editInstallParams(String what) {
        //拼接外层结构
        JSONObject jsonObject = new JSONObject();//外层结构
        // The returned head is ignored here; since the object is non-null, the keys are put into
        // it directly.
        editJSONObjectHead(jsonObject, what);
        try {
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 拼接外部参数
     */
    public JSONObject editJSONObjectHead(JSONObject jsonObject, String what) {

        // A null input gives null, and a failure while putting also gives null. Callers chaining
        // on the result must handle both cases.
        if (jsonObject == null) {
            return null;
        } else {
            try {
                // put replaces any existing when, who or what, so a stored record's old values are
                // overwritten.
                jsonObject.put("when", System.currentTimeMillis());
                jsonObject.put("who", WHO);
                jsonObject.put("what", what);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return jsonObject;
    }

    /**
     * 启动
     */
    public JSONObject editStartupParams(String what) {
        //拼接外层结构
        JSONObject jsonObject = new JSONObject();//外层结构
        editJSONObjectHead(jsonObject, what);
        try {
            //内层data
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            // A JSONException in the try ends in the catch below, which still returns the outer
            // object, as editInstallParams does.
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 设置token
     */
    public JSONObject editTokenParams(String what) {
        //拼接外层结构
        JSONObject jsonObject = new JSONObject();
        editJSONObjectHead(jsonObject, what);
        try {
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            data.put("username", EagleAnalyse.getInstance().getAnalyseEntity().getUserName());
            data.put("token", EagleAnalyse.getInstance().getAnalyseEntity().getToken());
            data.put("channel_userid", EagleAnalyse.getInstance().getAnalyseEntity().getChannelUserID());
            data.put("channel_username", EagleAnalyse.getInstance().getAnalyseEntity().getChannelUserName());
            data.put("is_old", EagleAnalyse.getInstance().getAnalyseEntity().getIsOld());
            data.put("success", EagleAnalyse.getInstance().getAnalyseEntity().getIsSuc());
            data.put("cause", EagleAnalyse.getInstance().getAnalyseEntity().getCause());
            jsonObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Returns null on a JSONException, so callers must check for it before sending.
            return null;
        }
        return jsonObject;
    }


    /**
     * 活跃用户
     */
    public JSONObject editActiveParams(String what, ActiveEntity activeEntity) {
        //拼接外层结构
        JSONObject jsonObject = new JSONObject();
        editJSONObjectHead(jsonObject, what);
        try {
            // activeEntity must be non-null. A NullPointerException from its getters is not caught
            // by the JSONException handler and goes to the caller.
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分

            data.put("userid", activeEntity.getUserid());
            data.put("code", activeEntity.getCode());
            data.put("link", activeEntity.getLink());
            data.put("guid", activeEntity.getGuid());
            data.put("event", activeEntity.getEvent());
            jsonObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * 设置支付
     */
    public JSONObject editPaymentParams(String what) {
        //拼接外层结构
        JSONObject jsonObject = new JSONObject();
        editJSONObjectHead(jsonObject, what);
        try {
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分
            data.put("order_id", EagleAnalyse.getInstance().getAnalyseEntity().getOrderID());
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            data.put("product_id", EagleAnalyse.getInstance().getAnalyseEntity().getProductID());
            data.put("product_name", EagleAnalyse.getInstance().getAnalyseEntity().getProductName());
            // The entity's money is multiplied by 100 before sending, so a value of 6 is sent as
            // 600.
            data.put("money", EagleAnalyse.getInstance().getAnalyseEntity().getMoney() * 100);
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        return jsonObject;
    }


    /**
     * 应用内事件
     */
    public JSONObject editGameEvent(String what) {

        JSONObject jsonObject = new JSONObject();
        editJSONObjectHead(jsonObject, what);
        try {
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            // The event comes from the analyse entity, while editHeartbeat uses a fixed value for
            // the same key.
            data.put("event", EagleAnalyse.getInstance().getAnalyseEntity().getEvent());
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * 心跳
     */
    public JSONObject editHeartbeat(String what) {

        //拼接外层结构
        JSONObject jsonObject = new JSONObject();
        editJSONObjectHead(jsonObject, what);
        try {
            JSONObject data = new JSONObject();
            //公共部分
            editCommonParams(data);
            //参数部分
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            // This fixed event 5 and the use of editHeartbeat are the only differences from the
            // fields editGameEvent sends.
            data.put("event", 5);
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * 补全时间参数: a record stored while the offset was unknown, moved by the offset saved since.
     * While it is still unknown, or on a JSON failure, the record is given back as it was.
     */
    public JSONObject repairTimeStamp(JSONObject jsonObject) {
        // Any exception, including one from the library call or from reading the saved offset,
        // falls through to return the input object unchanged.
        try {
            return Resolution.resolution(jsonObject,
                    EagleAnalyse.getInstance().getEagleSharedPreferences().read(EagleAnalyse.INTERVAL_TIME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取SUID所需的设备参数
     */
    public String editSUIDParams() {
        // Returns the JSON as a string, or null if building it throws. The jbk and is_vbox flags
        // are encoded as 1 or 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", Const.Android_OS);
            jsonObject.put("manufacturer", DeviceUtils.getInstance(context).getManufacturer());
            jsonObject.put("serial_no", DeviceUtils.getInstance(context).getSerialno());
            jsonObject.put("brand", DeviceUtils.getInstance(context).getBrand());
            jsonObject.put("model", DeviceUtils.getInstance(context).getModel());
            jsonObject.put("resolution", DeviceUtils.getInstance(context).getResolution());
            jsonObject.put("android_id", DeviceUtils.getInstance(context).getAndroidId());
            jsonObject.put("uptime", DataCollector.getUptime());
            jsonObject.put("jbk", new RootUtils().isDeviceRooted() ? 1 : 0);
            jsonObject.put("is_vbox", DataCollector.isVbox() ? 1 : 0);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
