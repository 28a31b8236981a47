/*
 * Turns analytics batches into upload form: the raw bytes of JSON text, a double MD5 sign with the
 * salt added after the inner hash, and a body that is gzipped and then Base64 encoded. The three
 * methods share no state and can be called in any order.
 */
package com.ralnerex.plugins.coludladder.utils;

import android.util.Base64;

import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

public class DataUtils {

	public static byte[] jsonToByteArray(String json) {
		return json.getBytes();
	}

	/**
	 * The batch sign: md5(md5(data) + salt).
	 */
	public static String encrypt(String salt, String data) {
		return EncryptUtils.md5(EncryptUtils.md5(data) + salt);
	}

	/**
	 * The batch's JSON text, gzipped, in Base64.
	 */
	public static String compress(JSONArray jsonArray) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(jsonArray.toString().getBytes("UTF-8"));
		// Closing the gzip stream writes its trailer, so the buffer must be read only after this
		// call or the stream would be cut short.
		gzip.close();
		// NO_WRAP keeps the Base64 text on one line, with no newline characters.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
