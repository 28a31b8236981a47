/*
 * Wraps EagleHttpUtils.request for callers. get and postJson build Runnables that do nothing until
 * run, then pass the result to answer, while getSynchron blocks and returns the raw body. answer
 * turns a null body into onFailure with an IOException and an empty string. It parses any other
 * body as a JSON object for onSuccess, and sends a parse error to onFailure along with the raw
 * text.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

public class EagleHttp {

    /**
     * Both timeouts are in milliseconds: 10 * 1000 is ten seconds.
     */
    public static final int READ_TIME_OUT = 10 * 1000;
    public static final int TIME_OUT = 10 * 1000;

    public interface IEagleHttpListener {
        void onSuccess(int statusCode, JSONObject json);

        void onFailure(Throwable e, String content);
    }

    /**
     * A request to run on a worker thread; its JSON answer goes to the listener, which may be null.
     */
    public static Runnable get(final String url, final IEagleHttpListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                answer(EagleHttpUtils.request(url, null), listener);
            }
        };
    }

    /**
     * <p>Description:同步获取数据 </p> the answer's body, or null when the request fails
     */
    public static String getSynchron(String url) {
        return EagleHttpUtils.request(url, null);
    }

    /**
     * context is not used; the body is posted as JSON only when the Runnable runs.
     */
    public static Runnable postJson(Context context, final String url, final String body,
            final IEagleHttpListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                answer(EagleHttpUtils.request(url, body), listener);
            }
        };
    }

    private static void answer(String content, IEagleHttpListener listener) {
        if (listener == null) {
            return;
        }
        if (content == null) {
            listener.onFailure(new IOException("request failed"), "");
            return;
        }
        try {
            // 200 is passed as a constant because request only returns a non-null body on HTTP
            // 200.
            listener.onSuccess(200, new JSONObject(content));
        } catch (Exception e) {
            listener.onFailure(e, content);
        }
    }
}
