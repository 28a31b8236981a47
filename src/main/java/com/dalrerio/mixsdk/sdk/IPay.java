/*
 * Payment contract: checks whether a named method is supported, and pays with PayParams.
 */
package com.dalrerio.mixsdk.sdk;

public interface IPay {

    boolean isSupportMethod(String name);

    void pay(PayParams data);
}
