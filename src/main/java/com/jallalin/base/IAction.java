/*
 * An SDK action is run with run(), and its outcome comes back through ActionListener as JSON or as
 * an error message.
 */
package com.jallalin.base;

import org.json.JSONObject;

/**
 * 操作接口
 *
 */
public interface IAction {
	public void run();

	/**
	 * 操作回调
	 */
	public interface ActionListener {
		public void callback(JSONObject json, IAction action);
		public void error(String message, IAction action);
	}
}
