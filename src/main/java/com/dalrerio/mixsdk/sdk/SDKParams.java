package com.dalrerio.mixsdk.sdk;

/**
 * 渠道SDK初始化参数
 */
public class SDKParams {
}
