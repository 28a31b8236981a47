// Stand-in for Alipay's PayTask (a billing service, not rebuilt). There is no Alipay here, so every
// order comes back unpaid (resultStatus 4000); only a test's own call to answerWith may make it
// answer another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sResultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** For a test's own call only. */
    public static void answerWith(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + sResultStatus + "};memo={};result={" + orderInfo + "}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
