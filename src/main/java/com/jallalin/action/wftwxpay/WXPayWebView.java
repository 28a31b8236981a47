/*
 * WebView for a payment page. It sends a Referer header on the first load and on every link
 * followed inside the view. Links starting with weixin: are handed to the system as a VIEW intent
 * instead.
 */
package com.jallalin.action.wftwxpay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 微信支付页面：带 Referer 打开支付页，页面打开的 weixin: 链接交给微信
 */
public class WXPayWebView extends WebView {
    /**
     * Shared by load() and the link handler, so the Referer set in load() goes out with every
     * later in-view navigation.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    public WXPayWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no installed app handles the weixin: scheme, startActivity throws
                    // ActivityNotFoundException.
                    getContext().startActivity(intent);
                } else {
                    view.loadUrl(url, headers);
                }
                // Returning true means this handler decides every navigation, so no URL is loaded
                // by the WebView's default handling.
                return true;
            }
        });
    }

    public void load(String url, String referer) {
        headers.put("Referer", referer);
        loadUrl(url, headers);
    }
}
