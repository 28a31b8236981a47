/*
 * SDK entity: it runs named actions, keeps SDKListeners by id and gives the Context. It also keeps
 * a store of named string app values, with an explicit save step.
 */
package com.jallalin.base;

import android.content.Context;

import com.jallalin.SDKListener;

/**
 * SDK 实体接口
 *
 */
public interface ISDK {
	public void action(Object view, String eventID, String[] param, IAction.ActionListener listener);
	public void addSDKListener(String id, SDKListener listener);
	public Context getContext();
	public void addAppValue(String name, String value);
	public String getAppValue(String name);
	public void removeAppValue(String name);
	public void saveAppValues();
	public String getStorageState();
}
