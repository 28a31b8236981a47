/*
 * When created, shows the WebView from its layout and loads the address passed in the intent's
 * "url" extra.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.evmeto.hodo.R;

/**
 * 在游戏内打开 "url" 页面
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.my_webview);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
