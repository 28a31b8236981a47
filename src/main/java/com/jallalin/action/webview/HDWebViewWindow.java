package com.jallalin.action.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalin.SDKListener;
import com.jallalin.base.IAction;
import com.jallalin.utils.Cache;
import com.jallalin.utils.JSONUtils;
import com.jallalin.utils.UtilsManager;

import java.net.URI;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web window: a dialog over the game showing one page (cache://TEMPLATE/PAGE.html resolves
 * through Cache to the unpacked template). The page talks to the SDK only through the script
 * interface HDSDK, the @JavascriptInterface methods of this class:
 * - HDSDK.action(name, params, callback): runs the action of that name (GetAppValue, Close,
 *   OpenWindow, the pay actions...) with this window as its invoke; params is a JSON array of the
 *   action's string params, e.g. '["username"]'. Each answer calls the page's global function
 *   callback(json); an error calls callback(null, message). Runs on the main thread.
 * - HDSDK.getParams(): the params the window was opened with, as a JSON object text.
 * - HDSDK.result(json): the page's final result, handed to the SDK listener named as the window
 *   (Login, Order, UserCenter, or one set by RegisterListener); then the window closes.
 * A window closed with no result (Close, back key) hands {} to that listener.
 */
public class HDWebViewWindow extends Dialog {
	public static final String JS_NAME = "HDSDK";

	private final ISDKDialog dialog;
	private final String name;
	private final Map<String, String> params;
	private final WebView webView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean answered = false;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public HDWebViewWindow(Context context, ISDKDialog dialog, String name, Map<String, String> params) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.dialog = dialog;
		this.name = name;
		this.params = params;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// 模板页面是本地文件，需要请求 SDK 服务器
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(this, JS_NAME);
		setContentView(webView);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				answer("{}");
			}
		});
	}

	public ISDKDialog getDialog() {
		return dialog;
	}

	/**
	 * 打开页面，cache:// 地址取本地模板缓存
	 */
	void load(String url) {
		URI uri = URI.create(url);
		if (!"cache".equals(uri.getScheme())) {
			webView.loadUrl(url);
			return;
		}
		Cache.get(uri, new Cache.CacheListener() {
			@Override
			public void onComplete(String path) {
				if (path.equals("error")) {
					dialog.closeWindow(HDWebViewWindow.this);
				} else {
					webView.loadUrl(path);
				}
			}
		});
	}

	@JavascriptInterface
	public void action(final String eventID, final String params, final String callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] values = null;
				try {
					JSONArray array = new JSONArray(params == null || params.isEmpty() ? "[]" : params);
					values = new String[array.length()];
					for (int i = 0; i < values.length; i++) {
						values[i] = array.optString(i);
					}
				} catch (JSONException e) {
					script(callback, "null, " + JSONObject.quote(e.getMessage()));
					return;
				}
				UtilsManager.getSDK().action(HDWebViewWindow.this, eventID, values, new IAction.ActionListener() {
					@Override
					public void callback(JSONObject json, IAction action) {
						script(callback, json.toString());
					}

					@Override
					public void error(String message, IAction action) {
						script(callback, "null, " + JSONObject.quote(String.valueOf(message)));
					}
				});
			}
		});
	}

	@JavascriptInterface
	public String getParams() {
		return params == null ? "{}" : JSONUtils.toJSONString(params);
	}

	@JavascriptInterface
	public void result(final String json) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				answer(json);
				dialog.closeWindow(HDWebViewWindow.this);
			}
		});
	}

	private void script(final String callback, final String args) {
		if (callback == null || callback.isEmpty()) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(callback + "(" + args + ")", null);
			}
		});
	}

	private void answer(String json) {
		if (answered) {
			return;
		}
		answered = true;
		SDKListener listener = UtilsManager.getSDK().getSDKListener(name);
		if (listener == null) {
			return;
		}
		try {
			listener.onComplete(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
