// Stand-in for the Wft (SwiftPass) WeChat pay plug-in (a billing service, not rebuilt). There is no
// plug-in or WeChat here, so every token_id comes back unpaid ("failure"); only a test's own call to
// answerWith may make it answer another status ("success" or "cancel").
package com.swiftpass.pay;

import android.app.Activity;

public class PayPlugin {
    private static String sStatus = "failure";

    /** For a test's own call only. */
    public static void answerWith(String status) {
        sStatus = status;
    }

    /** Pays the order behind tokenId; answers success, cancel or failure. */
    public static String pay(Activity activity, String tokenId) {
        return sStatus;
    }
}
