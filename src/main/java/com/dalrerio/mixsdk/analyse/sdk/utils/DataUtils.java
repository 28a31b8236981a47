package com.dalrerio.mixsdk.analyse.sdk.utils;

import org.json.JSONObject;

public class DataUtils {

    /**
     * The JSON text's bytes, as EagleDatabaseUtil reads them back.
     */
    public static byte[] jsonToByteArray(JSONObject json) {
        return json.toString().getBytes();
    }
}
