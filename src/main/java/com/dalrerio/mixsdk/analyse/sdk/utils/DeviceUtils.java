/*
 * Gathers device, locale, network and hardware identifiers from Android system services and Build
 * constants, through a lazily built singleton that holds one Context. The two static network
 * helpers take their own Context and share getActiveNetworkInfo, while the instance getters use
 * the stored one. Some getters catch exceptions and return an empty string. Others pass the
 * platform's value straight through, and that value may be null.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息
 */
public class DeviceUtils {

    private static DeviceUtils mDeviceUtils;

    /**
     * All instance getters reach services and resources through this Context.
     */
    private Context context;

    private DeviceUtils(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept.
     */
    public static DeviceUtils getInstance(Context context) {
        // Later calls ignore their argument, so if the first caller passed an Activity, that
        // Activity is the one held.
        if (mDeviceUtils == null) {
            mDeviceUtils = new DeviceUtils(context);
        }
        return mDeviceUtils;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 运营商名称
     */
    public String getOperators() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the carrier name is an empty string.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Width*height in pixels, e.g. 1080*1920.
     */
    public String getResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception, such as a missing Wi-Fi service, is printed and becomes an empty
            // string.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * One of Const.NetWorkType: WIFI_Type, Flow_Type (mobile data) or Unknown_Type without a network.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected also gives Unknown_Type.
        if (info == null || !info.isConnected()) {
            return Const.NetWorkType.Unknown_Type;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as Flow_Type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Const.NetWorkType.WIFI_Type : Const.NetWorkType.Flow_Type;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getOS() {
        return Const.Android_OS;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "" where the device id may not be read.
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An exception such as a missing permission gives an empty string, but a null from the
            // platform is passed through.
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getSerialno() {
        return Build.SERIAL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getAndroidId() {
        // Can be null; nothing here substitutes a default.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
