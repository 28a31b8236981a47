// Stand-in for the Zwxpay H5 pay library's WebViewManager (a billing service, not rebuilt): it
// shows the page it is given in a WebView, in a dialog over the current activity.
package com.zwxpay.android.h5_library.manager;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

public class WebViewManager {
    private final Context mContext;

    public WebViewManager(Context context, boolean debug) {
        mContext = context;
    }

    public void showWebView(String url) {
        WebView webView = new WebView(mContext);
        webView.loadUrl(url);
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(webView);
        dialog.show();
    }
}
