/*
 * Static helpers that Lua calls through the Cocos2d-x bridge for update prompts, clipboard access,
 * device identifiers, manifest and package data, URL opening and rating dialogs. Work that builds
 * dialogs or touches the clipboard is posted to the UI thread with runOnUiThread. Lua callbacks
 * are passed as integer function handles and are called with a single string result, mostly on the
 * GL thread through runOnGLThread or queueEvent, and are released with releaseLuaFunction after
 * the call. Several methods cast AppActivity.getContext() or use MyPlatform.mAppActivity, so
 * MyPlatform.PlatformInit and the activity must already be set up.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class AppUtils {	
	/**
	 * Has an empty body, so the Lua handle, order id and amount are not used.
	 */
	public static void LogPay(final int luaFunc,final int orderid,final int amount){
	}
	
	public static void callUpdate(final String strUrl,final int force,final String message,final int luaFunctionContinue)
	{
		// Three platform names get the in-app update dialog below, and any other name takes the
		// AppUpdate path in the else branch.
		if(MyPlatform.PlatformGetName()=="googleplay" || MyPlatform.PlatformGetName()=="googleplay_ztsgnew"  || MyPlatform.PlatformGetName()=="longzhong")
		{
			AppActivity  appActivity = (AppActivity) AppActivity.getContext();
			appActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  	new AlertDialog.Builder(appActivity)
				  	.setTitle("版本更新")
				  	.setMessage("发现新版本,是否前往GooglePlay更新?")
				  	.setPositiveButton("取消",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// A force value above zero makes the update mandatory, because
							// declining closes the activity; zero or a negative value lets Lua
							// continue instead.
							if(force>0)
								appActivity.finish();
							else
							{
								// The continue callback runs on the GL thread and its handle is
								// released right after it, so it fires once on this path.
								appActivity.runOnGLThread(new Runnable() {
				                    @Override
				                    public void run() {
				                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionContinue,"");
				                    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionContinue);
				                    }
				                });
							}
						}
				  	})
				  	.setNegativeButton("确定",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Two of the three platform names point the store at a fixed package
							// id, and the third keeps this app's own package name.
							String package_name = AppUtils.getPackageName();
							if(MyPlatform.PlatformGetName()=="googleplay" || MyPlatform.PlatformGetName()=="googleplay_ztsgnew")
							{
								package_name = "com.jedigames.ztsgnew.googleplay";
							}
							Uri uri = Uri.parse("market://details?id="+package_name);

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(uri);
							if (intent.resolveActivity(AppActivity.getContext().getApplicationContext().getPackageManager()) != null) {
							    appActivity.startActivity(intent);
							}
							else
							{
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+package_name));
								appActivity.startActivity(intent);
							}
							// On this path the continue handle is released without being called,
							// so Lua is not resumed.
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionContinue);
						}
				  	})
					.create().show();
			  }
			});
		} else{
			try
			{
				// Any exception thrown by AppUpdate is printed and swallowed, so Lua gets no
				// signal that the update call failed.
				AppUpdate.callUpdate(strUrl, force, message, luaFunctionContinue);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static int getNetState() {
		return AppUpdate.isConn(AppActivity.getContext());
	}

	/**
	 * Reads versionName from this package's PackageInfo. A null or empty name, or any lookup
	 * exception (logged under the tag VersionInfo), yields the empty string, so callers never get
	 * null.
	 */
	public static String getAppVersionName() {
		String strRet = "";
        try {
            strRet = AppActivity.getContext().getPackageManager().getPackageInfo(
            	AppActivity.getContext().getPackageName(), 0).versionName;
            if(strRet != null && strRet.length()>0){
               return strRet;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }
	
	/**
	 * Uses the same lookup as getAppVersionName but returns packageName, with the empty string on
	 * failure; callUpdate and the rating dialogs append this value to store URLs.
	 */
	public static String getPackageName() {
		String strRet = "";
        try {
            strRet = AppActivity.getContext().getPackageManager().getPackageInfo(
            	AppActivity.getContext().getPackageName(), 0).packageName;
            if(strRet != null && strRet.length()>0){
               return strRet;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }
	
	/**
	 * Returns the default locale's country code, for example US for en_US, or the empty string
	 * when the locale has no country.
	 */
	public static String getPlayerArea(){
		Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if(country == null)
        	country = "";
        return country;
	}
	
	/**
	 * Lua receives the text of the first clip item, or "" when that item has no text or there is
	 * no primary clip.
	 */
	public static void getClipText(final int luaFuncId)
	{
		// The clipboard is read on the UI thread, and the Lua callback is then called on that same
		// thread rather than being queued to the GL thread.
		final AppActivity appActivity = (AppActivity) AppActivity.getContext();
		appActivity.runOnUiThread(new Runnable() {
		  @Override  
		  public void run() {
			  ClipboardManager clipboard = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			  ClipData clipData = clipboard.getPrimaryClip();
			  if(clipData != null) {
				  // Only the first item of the primary clip is read, even if the clip holds more
				  // than one.
				  ClipData.Item item = clipData.getItemAt(0);
				 if(item != null) {
					String str_ret = "";
					// getText is null for items that hold only a URI or an intent, so Lua receives
					// the empty string in that case.
					if(item.getText() != null)
					{
						str_ret = item.getText().toString();
					}
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId,str_ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
				 }
			  } else {
				  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId,"");
				  Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
			  }
		  }  
		});
	}
	
	/**
	 * The write is posted to the UI thread, so the clipboard has not changed yet when this method
	 * returns; the clip label is the fixed text "text".
	 */
	public static void setClipText(final String text)
	{
		final AppActivity appActivity = (AppActivity) AppActivity.getContext();
		appActivity.runOnUiThread(new Runnable() {
		  @Override  
		  public void run() {
			  ClipboardManager clipboard = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
			  ClipData clipData = ClipData.newPlainText("text", text);
			  clipboard.setPrimaryClip(clipData);
		  }  
		});
	}
	
	/**
	 * Looks up key among the manifest meta-data entries of this package and returns the value's
	 * toString(), so an integer value of 5 comes back as "5". It returns null when the package
	 * lookup fails.
	 */
	public static String getServerData(final Activity activity,String key) {
	    try {
	        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
	                activity.getPackageName(), PackageManager.GET_META_DATA);

	        Object str = ai.metaData.get(key);
	        return str.toString();
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public static String getDeviceUUID() {
        final TelephonyManager tm = (TelephonyManager) MyPlatform.mAppActivity.getBaseContext()
        		.getSystemService(Context.TELEPHONY_SERVICE);
 
        final String tmDevice, tmSerial, androidId;
 
        // Concatenating with "" turns a null result into the text null, so a missing id still
        // hashes to a fixed value instead of throwing.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(MyPlatform.mAppActivity.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
 
        // The high 64 bits come from the androidId hash. The low 64 bits hold the tmDevice hash
        // shifted into the upper 32 bits, OR-ed with the tmSerial hash in the lower 32 bits. For
        // example, hashes 1 and 2 give 0x0000000100000002.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();    
	}
	
	/**
	 * Returns unknown when getDeviceId gives null or throws, for example the SecurityException
	 * raised without the phone-state permission.
	 */
	public static String getDeviceIMEI() {
		String imei = "unknown";
		try {
			TelephonyManager myTelephonyManager = (TelephonyManager) MyPlatform.mAppActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			imei = myTelephonyManager.getDeviceId();
			if(imei==null){
				imei="unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
	
	/**
	 * Returns a JSON object holding the keys mac and device_id as a string, or null if any step
	 * throws.
	 */
	public static String getDeviceInfo(Context context) {
        try{
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // device_id falls back from the telephony id to the Wi-Fi MAC address and then to the
            // Android ID, each tried only when the previous value is null or empty.
            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

	public static String getDeviceAAID() {
		return MyPlatform.getDeviceAAID();
	}
	
	/**
	 * Passes the URL to whichever app handles ACTION_VIEW for it, started from the activity
	 * context.
	 */
	public static void openUrl(String strUrl) {        
    	Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(strUrl));
		AppActivity.getContext().startActivity(intent);
	}
	
	/**
	 * Opens the URL inside WebViewActivity, which receives it as the url extra.
	 */
	public static void openUrlInApp(String strUrl) {        
    	Context ctx = AppActivity.getContext();
    	AppActivity  appActivity = (AppActivity) ctx;

		Intent intent = new Intent(ctx,WebViewActivity.class);
		intent.putExtra("url",strUrl);
		appActivity.startActivity(intent);
	}

	/**
	 * Shows a fixed-text rating dialog whose three buttons report close, yes or feedback to
	 * luaFunc; rateApp2 shows the same dialog with texts supplied by the caller.
	 */
	@Deprecated    
    public static void rateApp(final int luaFunc) {    	
		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {    		
		    @Override  
		    public void run() {    			
		        AlertDialog.Builder builder = new AlertDialog.Builder(MyPlatform.mAppActivity); 
		        builder.setTitle("你真厉害");
		        builder.setMessage("如果玩得开心，请给我们一点鼓励，如果不开心，请告诉我们为什么，谢谢你。O(∩_∩)O~");
		        builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
		    		 
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	// queueEvent runs the callback on the GL thread, and the handle is
		            	// released right after the call.
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "close");
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		        
		        builder.setNegativeButton("五星好评", new DialogInterface.OnClickListener() {    			  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {     
		            	// The store intent is posted to the UI thread while the yes callback is
		            	// queued to the GL thread. The two run independently, so Lua may receive
		            	// yes before the store opens.
		            	MyPlatform.mAppActivity.runOnUiThread(new Runnable() {    		
		        		    @Override  
		        		    public void run() {    			
		        				Uri uri = Uri.parse("market://details?id="+getPackageName());
		        				Intent intent = new Intent();
		        				intent.setAction(Intent.ACTION_VIEW);
		        				intent.setData(uri);
		        				if (intent.resolveActivity(AppActivity.getContext().getApplicationContext().getPackageManager()) != null) {
		        					MyPlatform.mAppActivity.startActivity(intent);
		        				}
		        				else
		        				{
		        					// The web fallback adds a fixed reviewId query parameter to
		        					// the store page URL.
		        					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc"));
		        					MyPlatform.mAppActivity.startActivity(intent);
		        				}
		        		    }
			            });
		            	
		            	// 在GL线程中回调Lua
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "yes");
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		        
		        builder.setNeutralButton("不爽吐槽", new DialogInterface.OnClickListener() {  
		  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "feedback");
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		  
		        AlertDialog ad = builder.create();  
		        ad.show();
		        
		        // After show(), the window height is set to WRAP_CONTENT so the dialog sizes
		        // itself to its content.
		        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        ad.getWindow().setAttributes(params);
		    }    		    		     
		});    	
    }
    
    /**
     * In this dialog btnString1 reports close, btnString2 opens the store and reports yes, and
     * btnString3 reports feedback. Each report goes to luaFunc on the GL thread.
     */
    public static void rateApp2(final String strTitle, final String strMsg, final String btnString1, final String btnString2, final String btnString3, final int luaFunc) {        
		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {    		
		    @Override  
		    public void run() {    			
		        AlertDialog.Builder builder = new AlertDialog.Builder(MyPlatform.mAppActivity);
		        builder.setTitle(strTitle);
		        builder.setMessage(strMsg);
		        builder.setPositiveButton(btnString1, new DialogInterface.OnClickListener() {
		    		 
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "close");
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		        
		        builder.setNegativeButton(btnString2, new DialogInterface.OnClickListener() {    			  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	MyPlatform.mAppActivity.runOnUiThread(new Runnable() {    		
		        		    @Override  
		        		    public void run() {    			
		        				Uri uri = Uri.parse("market://details?id="+getPackageName());
		        				Intent intent = new Intent();
		        				intent.setAction(Intent.ACTION_VIEW);
		        				intent.setData(uri);
		        				if (intent.resolveActivity(AppActivity.getContext().getApplicationContext().getPackageManager()) != null) {
		        					MyPlatform.mAppActivity.startActivity(intent);
		        				}
		        				else
		        				{
		        					// This web fallback carries the same fixed reviewId parameter
		        					// as the one in rateApp.
		        					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc"));
		        					MyPlatform.mAppActivity.startActivity(intent);
		        				}
		        		    }
		        		});
		            	
		            	// 在GL线程中回调Lua
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "yes"); 
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		        
		        builder.setNeutralButton(btnString3, new DialogInterface.OnClickListener() {  
		  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "feedback"); 
			                	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			                }
			            });
		            }  
		        });  
		  
		        AlertDialog ad = builder.create();  
		        ad.show();
		        
		        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        ad.getWindow().setAttributes(params);
		    }    		    		     
		});    	
    }
	
}
