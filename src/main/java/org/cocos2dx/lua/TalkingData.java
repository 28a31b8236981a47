/*
 * Holds the TalkingData app ID in a public static field that other code reads or sets.
 */
package org.cocos2dx.lua;

/**
 * TalkingData 统计配置
 */
public class TalkingData {
	public static String APP_ID = "";
}
