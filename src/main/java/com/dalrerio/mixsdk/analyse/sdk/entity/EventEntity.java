package com.dalrerio.mixsdk.analyse.sdk.entity;

/**
 * A custom event's entity; EagleAnalyse keeps one, no member is read yet.
 */
public class EventEntity {

}
