package com.ralnerex.plugins.coludladder.okhttp;

import com.ralnerex.plugins.coludladder.log.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtil {
	private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build();

	/**
	 * Returns the JSON answer, or null when the request fails or the answer is not JSON.
	 */
	public static JSONObject getRequest(String url) {
		return execute(new Request.Builder().url(url).build());
	}

	/**
	 * Posts one batch as a form: data, its sign and whether data is compressed (1) or plain (0).
	 */
	public static JSONObject postRequest(String url, String data, String sign, int compressed) {
		FormBody body = new FormBody.Builder()
				.add("data", data)
				.add("sign", sign)
				.add("compressed", String.valueOf(compressed))
				.build();
		return execute(new Request.Builder().url(url).post(body).build());
	}

	private static JSONObject execute(Request request) {
		Response response = null;
		try {
			response = mOkHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				return new JSONObject(response.body().string());
			}
			Log.d(Log.TAG, "request failure : " + response.code());
		} catch (Exception e) {
			Log.d(Log.TAG, "request exception : " + e.getLocalizedMessage());
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return null;
	}
}
