package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.os.Build;
import android.os.SystemClock;

public class DataCollector {

    /**
     * Milliseconds since the device booted.
     */
    public static long getUptime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A VirtualBox-based emulator names vbox in its build.
     */
    public static boolean isVbox() {
        return String.valueOf(Build.FINGERPRINT).contains("vbox")
                || String.valueOf(Build.PRODUCT).contains("vbox")
                || String.valueOf(Build.HARDWARE).contains("vbox");
    }
}
