// Stand-in for Reyun's TrackingIO attribution SDK (outside code, not served by a registry).
// It sends nothing: it keeps what it was told, in order, in events.
package com.reyun.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TrackingIO {
    public static final List<String> events = new ArrayList<String>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        events.add("init|" + appKey + "|" + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register|" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login|" + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        events.add("paymentStart|" + transactionId + "|" + paymentType + "|" + currencyType + "|" + currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        events.add("payment|" + transactionId + "|" + paymentType + "|" + currencyType + "|" + currencyAmount);
    }

    public static void exitSdk() {
        events.add("exit");
    }
}
