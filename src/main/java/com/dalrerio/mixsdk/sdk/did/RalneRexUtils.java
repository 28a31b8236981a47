package com.dalrerio.mixsdk.sdk.did;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识
 */
public class RalneRexUtils {

    /**
     * The device id: a UUID derived from the Android id and the serial number, the same on every
     * call on one device.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + "|" + Build.SERIAL).getBytes()).toString();
    }
}
