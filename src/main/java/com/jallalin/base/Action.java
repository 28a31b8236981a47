/*
 * Base for actions. It holds the SDK, params, listener and invoke object given at construction,
 * and pairs params with the names from getParamNames() by position. It runs action() through run()
 * and turns any exception into listener.error.
 */
package com.jallalin.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作基类：按 getParamNames() 的顺序取参数，run() 执行 action()
 *
 */
public abstract class Action implements IAction {
	private ISDK sdk;
	private IAction.ActionListener listener;
	private Object invoke;
	/**
	 * Values by position: index i goes with getParamNames()[i].
	 */
	protected String[] params;

	/**
	 * 构造函数
	 * @param sdk 当前 sdk 实体
	 * @param params 参数
	 * @param listener 接口回调
	 * @param invoke 操作事体
	 */
	public Action(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		this.sdk = sdk;
		this.params = params;
		this.listener = listener;
		this.invoke = invoke;
	}

	public abstract void action() throws Exception;

	public abstract String[] getParamNames();

	/**
	 * 参数名对应参数值
	 */
	public Map<String, Object> getParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		String[] names = getParamNames();
		// Stops at the shorter of names and params, so extra values are dropped and missing ones
		// are absent. For example, names [a,b] with params [x] give {a=x}. Null params give an
		// empty map.
		for (int i = 0; params != null && i < names.length && i < params.length; i++) {
			map.put(names[i], params[i]);
		}
		return map;
	}

	public ISDK getSDK() {
		return sdk;
	}

	public IAction.ActionListener getListener() {
		return listener;
	}

	public Object getInvoke() {
		return invoke;
	}

	@Override
	public void run() {
		try {
			action();
		} catch(Exception e) {
			e.printStackTrace();
			// 上报类操作没有回调
			if (this.getListener() != null) {
				// e.getMessage() may be null, so error() can receive a null message.
				this.getListener().error(e.getMessage(), this);
			}
		}
	}
}
