package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.content.Context;

import java.io.File;

public class ExternalOverFroyoUtils {

    /**
     * The folder uniqueName in the external cache dir, or in the internal one without external
     * storage.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
