/*
 * Connects MyPlatform's calls to the mix SDK and turns the SDK's callbacks back into MyPlatform
 * calls. A single lazily made instance holds the pay channel and the role state that
 * submitUserInfo uses to choose a data type. onCreateRole has to come before the submit that
 * reports a new role. init registers this object as the EagleSDK listener, and that is how
 * onResult and onLoginResult are reached.
 */
package org.cocos2dx.lua;

import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.dalrerio.mixsdk.sdk.HodoPay;
import com.dalrerio.mixsdk.sdk.HodoSDK;
import com.dalrerio.mixsdk.sdk.IEagleSDKListener;
import com.dalrerio.mixsdk.sdk.IPay;
import com.dalrerio.mixsdk.sdk.PayParams;
import com.dalrerio.mixsdk.sdk.UserExtraData;
import com.dalrerio.mixsdk.sdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins MyPlatform to the mix SDK: calls go to HodoSDK (pay through HodoPay), results come back
 * through IEagleSDKListener and go on to MyPlatform.
 */
public class PlatformHelper implements IEagleSDKListener {
	private static PlatformHelper instance = null;
	private IPay pay = new HodoPay();
	/**
	 * Set by onCreateRole and cleared by the next submitUserInfo, so only one submit is reported
	 * as a creation.
	 */
	private boolean createRole = false;
	/**
	 * Role and level of the last submit; a later submit of the same role at a higher level counts
	 * as a level-up.
	 */
	private String lastRoleID = "";
	private int lastRoleLevel = 0;

	public static PlatformHelper getInstance() {
		if (instance == null) {
			instance = new PlatformHelper();
		}
		return instance;
	}

	public void init(AppActivity activity) {
		EagleSDK.getInstance().init(activity, this);
	}

	public String getPlatformName() {
		return "hodo";
	}

	public void login() {
		HodoSDK.getInstance().login();
	}

	public void pay(JSONObject info) {
		PayParams params = new PayParams();
		params.setOrderID(info.optString("order_id"));
		// A missing price becomes 0, while the other fields fall back to optString's default.
		params.setPrice(info.optDouble("price", 0));
		params.setProductId(info.optString("product_id"));
		params.setProductName(info.optString("product_name"));
		params.setProductDesc(info.optString("product_desc"));
		params.setServerId(info.optString("server_id"));
		params.setServerName(info.optString("server_name"));
		params.setRoleId(info.optString("role_id"));
		params.setRoleName(info.optString("role_name"));
		params.setRoleLevel(info.optString("role_level"));
		pay.pay(params);
	}

	public void sdkExit() {
		HodoSDK.getInstance().exit();
	}

	/** The next submitted role is a created one. */
	public void onCreateRole() {
		createRole = true;
	}

	/** 2 创建角色 after onCreateRole, 4 角色升级 for a higher level of the same role, else 3 进入游戏. */
	public void submitUserInfo(JSONObject user) throws JSONException {
		UserExtraData data = new UserExtraData();
		data.setServerID(user.getInt("server_id"));
		// The server name sent is the server ID as text; for example, server_id 7 gives "7".
		data.setServerName("" + user.getInt("server_id"));
		data.setRoleID("" + user.getInt("uid"));
		data.setRoleLevel("" + user.getInt("user_ulv"));
		data.setRoleName(user.getString("user_name"));
		int level = user.getInt("user_ulv");
		if (createRole) {
			data.setDataType(2);
			createRole = false;
		} else if (data.getRoleID().equals(lastRoleID) && level > lastRoleLevel) {
			data.setDataType(4);
		} else {
			data.setDataType(3);
		}
		// Updated on every submit, creations included, so the first level-up of a new role is
		// recognised.
		lastRoleID = data.getRoleID();
		lastRoleLevel = level;
		HodoSDK.getInstance().submitExtraData(data);
	}

	@Override
	public void onResult(int code, String msg) {
		// Codes not listed here are ignored.
		switch (code) {
			case 1:
				// 初始化成功后监听渠道SDK的注销
				HodoSDK.getInstance().logout();
				break;
			case 8:
				MyPlatform.switchAccount();
				break;
			case 10:
				MyPlatform.PlatformOnPayEnd("success");
				break;
			case 11:
				MyPlatform.PlatformOnPayEnd("fail");
				break;
			case 33:
				MyPlatform.PlatformOnPayEnd("cancel");
				break;
		}
	}

	@Override
	public void onLoginResult(UToken token) {
		MyPlatform.onLoginCallback(0, "" + token.getUserID(), token.getToken());
	}

	@Override
	public void onSwitchAccount(String token) {
	}
}
