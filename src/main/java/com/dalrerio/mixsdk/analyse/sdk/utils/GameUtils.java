/*
 * Reads facts about the host app from the PackageManager, and about the local network from
 * NetworkInterface and WifiManager, through a lazily built singleton that holds the first Context
 * it receives. Both version getters go through getPackageInfo, which turns a failed lookup into
 * null, so they fall back to an empty name or to build 0. The network getters likewise return an
 * empty string on any exception.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 游戏信息: the app's name, package, version and the device's address on the network.
 */
public class GameUtils {

    private static GameUtils mGameUtils;

    private Context context;

    private GameUtils(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept.
     */
    public static GameUtils getInstance(Context context) {
        if (mGameUtils == null) {
            mGameUtils = new GameUtils(context);
        }
        return mGameUtils;
    }

    public String gameName() {
        // loadLabel returns the manifest label for the current locale and falls back to the
        // package name when there is no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getGameBundle() {
        return context.getPackageName();
    }

    public String getGameVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getGameBuild() {
        PackageInfo info = getPackageInfo();
        // versionCode is the integer build number; 0 means the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 requests no extra sections, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first IPv4 address that is not the loopback, or "".
     */
    public String getLocalIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so on a
            // device with several networks that order decides which address is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips IPv6 addresses and loopback addresses such as 127.0.0.1.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getWifiName() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getSSID may wrap the name in double quotes, for example "HomeNet" with its quotes;
            // it is returned exactly as given.
            return wifi.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
