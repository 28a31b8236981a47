package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.os.Build;

import java.io.File;

public class RootUtils {

    /**
     * Rooted: a su binary in a system path, or a build signed with test keys.
     */
    public boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
