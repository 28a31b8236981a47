// Stand-in for the game maker's JediData SDK (outside code, not served by a registry): it sends
// nothing and keeps what it was told.
package com.jedigames.jedidata;

import android.app.Activity;

public class JediData {
    public static String region;
    public static String channel;
    public static String pushId;

    public static void init(Activity activity, String region, String channel, boolean debug) {
        JediData.region = region;
        JediData.channel = channel;
    }

    public static void setPushId(String pushId) {
        JediData.pushId = pushId;
    }
}
