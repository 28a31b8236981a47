package com.jallalin.action;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 获取全局变量的操作类
 *
 */
public class GetAppValue extends Action {

	/**
	 * 构造函数
	 * @param sdk 当前 sdk 实体
	 * @param params 参数
	 * @param listener 接口回调
	 * @param invoke 操作事体
	 */
	public GetAppValue(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}
	
	@Override
	public void action() throws Exception {
		String name = (String)this.getParams().get("name");
		
		String ret = getSDK().getAppValue(name);
		if (ret == null) {
			ret = "";
		}
		
		// 值以字段 v 返回
		JSONObject result = new JSONObject();
		result.put("v", ret);
		
		this.getListener().callback(result, this);
	}
	
	@Override
	public String[] getParamNames() {
		return new String[]{
				"name"
				};
	}
	
}
