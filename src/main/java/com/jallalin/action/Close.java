package com.jallalin.action;

import com.jallalin.action.webview.HDWebViewWindow;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import org.json.JSONObject;

/**
 * 关闭指定的窗口对应的操作类
 *
 */
public class Close extends Action {
	
	/**
	 * 构造函数
	 * @param sdk 当前 sdk 实体
	 * @param params 参数
	 * @param listener 接口回调
	 * @param invoke 操作事体
	 */
	public Close(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}
	
	@Override
	public void action() {
		// 检测容器是不是 HDWebViewWindow 类型的
		if (HDWebViewWindow.class.isInstance(this.getInvoke())) {
			HDWebViewWindow window = (HDWebViewWindow) this.getInvoke();
			window.getDialog().closeWindow(window);
		}
		this.getListener().callback(new JSONObject(), this);
	}

	@Override
	public String[] getParamNames() {
		return new String[]{};
	}
}
