/*
 * Shows WXPayWebView with the wxPayUrl and referer extras. When the activity is restarted, it
 * notifies H5WeixinPay.entity and finishes.
 */
package com.jallalin.action.wftwxpay;

import android.app.Activity;
import android.os.Bundle;

import com.jallalin.action.H5WeixinPay;

/**
 * 用 WebView 拉起微信支付，从微信返回后通过 H5WeixinPay.entity.Callback 通知
 */
public class WftWXWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXPayWebView webView = new WXPayWebView(this);
        setContentView(webView);
        webView.load(getIntent().getStringExtra("wxPayUrl"), getIntent().getStringExtra("referer"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //从微信返回
        if (H5WeixinPay.entity != null) {
            // This runs on any restart, not only a return from the payment app. A null entity
            // skips the notice, but the activity still finishes.
            H5WeixinPay.entity.Callback();
        }
        finish();
    }
}
