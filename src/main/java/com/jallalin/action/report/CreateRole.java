/*
 * Reports the creation of a game role. action() parses the first param as JSON for the player id,
 * the billing server id and name, and the role name; it adds the stored access token and the
 * device IMEI, and sends them as a URL-encoded query with route "create". The response is ignored.
 */
package com.jallalin.action.report;

import android.app.Activity;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.utils.DeviceUtils;
import com.jallalin.utils.UtilsManager;
import com.hodo.reportsdk.utils.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CreateRole extends Action{
    /**
     * Static and shared by all instances; the last constructor call decides what action() parses.
     */
    public static String[] params = null;
    /**
     * The context is read once at construction and must be an Activity for the cast to succeed.
     */
    public Activity me =(Activity) UtilsManager.getContext();

    public CreateRole(ISDK sdkEntity, String[] params, IAction.ActionListener listener, Object invoke) {
        super(sdkEntity, params, listener, invoke);
        CreateRole.params = params;
    }

    @Override
    public void action() throws Exception {
        // params[0] must be a JSON object string; otherwise, or when any of the four keys below is
        // missing, a JSONException leaves action().
        JSONObject jsonParams=new JSONObject(params[0]);
        String route = "create";

        String player_id =jsonParams.getString("player_id");//角色ID
        String server_id =jsonParams.getString("server_id");//计费区服
        String server_name =jsonParams.getString("server_name");//计费区服昵称
        String player_name =jsonParams.getString("player_name");//角色昵称

        // Access token saved by Login, sent so the server can tie the role to the signed-in user.
        String access_token = getSDK().getAppValue("access_token");
        String imei = DeviceUtils.getTelImei(me);
        // Same endpoint as the other role reports; this one also carries server_name, and all
        // values are encoded as UTF-8.
        String ADURL = "https://api.gamehub.example/index.php?r=pay/upGradeGameUserRoles&" +
                "access_token=" + URLEncoder.encode(access_token, "utf-8") +
                "&route=" + URLEncoder.encode(route, "utf-8") +
                "&player_id=" + URLEncoder.encode(player_id, "utf-8") +
                "&server_id=" + URLEncoder.encode(server_id, "utf-8") +
                "&server_name=" + URLEncoder.encode(server_name, "utf-8") +
                "&player_name=" + URLEncoder.encode(player_name, "utf-8") +
                "&device_id=" + URLEncoder.encode(imei, "utf-8");
        // Fire-and-forget: the callback body is empty.
        HttpUtils.requestJson(me, ADURL, null, response -> { });
    }

    @Override
    public String[] getParamNames() {
        // No names, because action() indexes the static array directly.
        return new String[0];
    }
}
