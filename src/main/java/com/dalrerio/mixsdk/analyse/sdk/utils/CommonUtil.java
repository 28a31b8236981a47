package com.dalrerio.mixsdk.analyse.sdk.utils;

public class CommonUtil {

    /**
     * A string of only whitespace counts as empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 获取本地和服务器时间时间差
     */
    public static long getServiceTimeAndLocalTimeInterval(String serviceTime) {
        if (CommonUtil.isNullOrEmpty(serviceTime)) {
            return 0;
        } else {
            long serverTime = Long.parseLong(serviceTime);
            long phoneTime = System.currentTimeMillis();

            long intervalTime = serverTime - phoneTime;

            // Differences of 30000 or less either way give 0. For example, a server 60000 ms ahead
            // returns 60000, one 60000 ms behind returns -60000, and one 20000 ms ahead returns 0.
            if (Math.abs(intervalTime) <= 30000) {  // 时间差不超过 30S 即认为 时间相同
                return 0;
            } else {
                return intervalTime;
            }

        }
    }

}
