/*
 * Payment plug-in that claims every method name and forwards each payment to HodoSDK.
 */
package com.dalrerio.mixsdk.sdk;

public class HodoPay implements IPay {

    @Override
    public boolean isSupportMethod(String name) {
        return true;
    }

    @Override
    public void pay(PayParams data) {
        HodoSDK.getInstance().pay(data);
    }

}
