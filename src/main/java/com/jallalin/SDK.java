/*
 * Implements ISDK as the hub that the static facade calls into. It holds the context, a listener
 * map keyed by event id, and two lazily loaded string maps: one DES-encrypted in a d.dat file, the
 * other kept in app config under INIT_PARAMS. action routes each named event to the action
 * manager, gated on network availability. Building an instance sets up UtilsManager, prepares the
 * startup report, creates the action manager and records itself in the static sdk field.
 */
package com.jallalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.cyrpt.DES;
import com.jallalin.manager.SDKActionManager;
import com.jallalin.utils.APNUtil;
import com.jallalin.utils.AppUtils;
import com.jallalin.utils.BaseInfo;
import com.jallalin.utils.JSONUtils;
import com.jallalin.utils.UtilsManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK implements ISDK{
	private static ISDK sdk = null;
	private Context context = null;
	private SDKActionManager actionManager = null;
	private HashMap<String, SDKListener> sdkListeners = null;
	private Map<String, String> globalValues = null; 
	private Map<String, String> appValues = null; 
	
	/**
	 * The context is set first, and UtilsManager receives this instance before the report or the
	 * action manager is built.
	 */
	public SDK(Context c){
		setContext(c);
		UtilsManager.init(this);
		ReportData();
		actionManager = new SDKActionManager(this);
		sdk = this;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context c) {
		this.context = c;
	}

	/**
	 * The map is created on first use, so the listener methods work before any registration.
	 */
	public HashMap<String, SDKListener> getSDKListeners() {
		if( sdkListeners == null ){
			sdkListeners = new HashMap<String, SDKListener>();
		}
		return sdkListeners;
	}

	public void addSDKListener(String id, SDKListener listener) {
		getSDKListeners().put(id, listener);
	}
	
	public SDKListener getSDKListener(String id) {
		return getSDKListeners().get(id);
	}

	public void addSDKListeners(HashMap<String, SDKListener> listeners) {
		getSDKListeners().putAll(listeners);
	}

	public void removeSDKListeners(String id) {
		getSDKListeners().remove(id);
	}

	public boolean hasSDKListeners(String listener) {		
		return getSDKListeners().containsKey(listener);
	}
	
	
	/**
	 * Loads once: the file's lines are joined without separators, DES-decrypted and converted to a
	 * map. A missing or unreadable file leaves the text empty, and a null map falls back to an
	 * empty one, so the cache is never null after this call.
	 */
	public Map<String, String> getGlobalValues() {		
		if( globalValues == null ){
			
			// getGlobalStorageState ends with a slash, and File collapses the doubled separator.
			File file = new File( getGlobalStorageState() + "/d.dat" );
			String jsonStr = "";
			try {
				BufferedReader reader = new BufferedReader(new FileReader( file ));
				String temp = reader.readLine();
				while(temp  != null){
					jsonStr += temp;
					temp = reader.readLine();
				}
				reader.close();
			} catch (FileNotFoundException e ) {
			} catch (IOException e) {

			}
		    globalValues = JSONUtils.toMap(DES.decryptDES(jsonStr));
		    if( globalValues == null ){
		    	globalValues = new HashMap<String, String>();
		    }
		}	
		return globalValues;
	}

	/**
	 * Changes stay in memory until saveGlobalValues writes the file.
	 */
	public void addGlobalValue(String name, String value) {
		getGlobalValues().put(name, value);
	}
	
	public String getGlobalValue(String name) {
		return getGlobalValues().get(name);
	}

	public void addGlobalValues(Map<String, String> globalValues) {
		getGlobalValues().putAll(globalValues);
	}

	public void removeGlobalValue(String name) {
		getGlobalValues().remove(name);
	}

	public boolean hasGlobalValue(String name) {
		
		return getGlobalValues().containsKey(name);
	}

	/**
	 * Serializes the cached map, creates the folder if needed, DES-encrypts the JSON and
	 * overwrites d.dat; write errors are dropped silently.
	 */
	public void saveGlobalValues() {

    	String jsonStr = JSONUtils.toJSONString(getGlobalValues());
		mkdirs(getGlobalStorageState());
		File file = new File(getGlobalStorageState()+ "/d.dat");
		
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			jsonStr = DES.encryptDES(jsonStr);
			writer.write(jsonStr);
			writer.flush();
			writer.close();
		} catch (IOException e ) {}
	}
	
	/**
	 * Reads INIT_PARAMS with the default {} under the prefix SDK_; bad JSON or a null conversion
	 * yields an empty map.
	 */
	public Map<String, String> getAppValues() {		
		if( appValues == null ){
			try {
				String json = AppUtils.getConfig("INIT_PARAMS", "{}", "SDK_");
				
				JSONObject jsonObject = new JSONObject(json);
				appValues = JSONUtils.toMap(jsonObject);
			} catch (JSONException e2) {}

		    if( appValues == null ){
		    	appValues = new HashMap<String, String>();
		    }
		}	
		return appValues;
	}

	public void addAppValue(String name, String value) {
		getAppValues().put(name, value);
	}
	
	public String getAppValue(String name) {
		return getAppValues().get(name);
	}

	public void addAppValues(Map<String, String> appValues) {
		this.getAppValues().putAll(appValues);
	}

	public void removeAppValue(String name) {
		getAppValues().remove(name);
	}

	public boolean hasAppValue(String name) {
		return getAppValues().containsKey(name);
	}

	/**
	 * Writes the whole map back under the same key and prefix that getAppValues reads.
	 */
	public void saveAppValues() {
		AppUtils.saveConfig("INIT_PARAMS", new JSONObject(getAppValues()).toString(), "SDK_");
	}

	/**
	 * Returns the app's external files folder when storage is mounted, otherwise its internal
	 * files folder, each followed by Config.SDK_DIR and a slash, for example <filesDir>/JALLALIN/.
	 */
	public String getStorageState(){
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		PackageManager pm = getContext().getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						(getContext()).getPackageName()));
		String _path = null;
		if( sdCardExist ){
			_path = getContext().getExternalFilesDir(null)
					.getPath();
			_path = String.format("%s/%s/" , _path , Config.SDK_DIR);
		}else{
			_path = getContext().getFilesDir().getPath();
			_path = String.format("%s/%s/" , _path , Config.SDK_DIR);
		}
		return _path;
	}
	
	// Shared external SDK directory when writable, otherwise the app-private one
	public String getGlobalStorageState(){
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		PackageManager pm = getContext().getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						(getContext()).getPackageName()));
		String _path = null;
		// Public external storage is used only when it is mounted and write permission is granted.
		if( sdCardExist && permission ){
			_path = Environment.getExternalStorageDirectory().getPath();
			_path = String.format("%s/%s/" , _path , Config.SDK_DIR);
		}else{
			_path = getStorageState();
		}
		return _path;
	}
	
	/**
	 * Returns true only when it creates the folder; an existing folder or a failed create gives
	 * false, which saveGlobalValues ignores.
	 */
	private boolean mkdirs(String path){
		File dir = new File(path);
		return !dir.exists() ? dir.mkdirs() : false; 
	}

	@Override
	public void action(final Object view, final String eventID,
			final String[] param, final IAction.ActionListener listener) {
		
		// Remove skips the network check. When getAction returns null, nothing runs and the
		// listener is never called.
		if (eventID.equals("Remove")) {
			IAction action = actionManager.getAction(view, eventID, param, listener);
			if(action != null) action.run();
		}else if(APNUtil.isNetworkAvailable(UtilsManager.getContext())||eventID.equals("Exit")){
			IAction action = actionManager.getAction(view, eventID, param, listener);
			if(action != null) action.run();
		}else{
			// When offline, the listener is not called and the dialog offers system settings or
			// dismissal. The settings button casts the UtilsManager context to Activity, so that
			// context must be an Activity.
			AlertDialog.Builder ab = new AlertDialog.Builder(UtilsManager.getContext());
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.SETTINGS");
					((Activity)UtilsManager.getContext()).startActivityForResult(intent, 0);				
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			ab.show();
		}
	}
	
	/**
	 * Builds the startup event as {LOGS: {"1": {Name, Params}}, BASEINFO}, where Params sets every
	 * field to "0" except issue_shop, which is "1". It then DES-encrypts the whole object under
	 * key s; any failure is swallowed.
	 */
	public static void ReportData(){
		JSONObject tmp = new JSONObject();
		JSONObject tmp2 = new JSONObject();
		JSONObject tmp3 = new JSONObject();
		JSONObject chushitmp = new JSONObject();
		try {
			chushitmp.put("pNum", "0");
			chushitmp.put("money", "0");
			chushitmp.put("num", "0");
			chushitmp.put("area", "0");
			chushitmp.put("type", "0");
			chushitmp.put("kind", "0");
			chushitmp.put("cKind", "0");
			chushitmp.put("roleid", "0");
			chushitmp.put("rolename", "0");
			chushitmp.put("rolelevel", "0");
			chushitmp.put("career", "0");
			chushitmp.put("issue_shop", "1");
			tmp2.put("Name", "启动");
			tmp2.put("Params", chushitmp);
			tmp3.put("1", tmp2);
			tmp.put("LOGS", tmp3);
			tmp.put("BASEINFO", BaseInfo.getAttributesJson());
			JSONObject tmp1 = new JSONObject();
			tmp1.put("s", DES.encryptDES(tmp.toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
	}
}
