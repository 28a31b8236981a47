/*
 * Holds the SDK version name as a static string.
 */
package com.dalrerio.mixsdk.analyse.sdk.config;

/**
 * version
 * 
 */
public class Version {
	public static String VersionName = "1.3.0";
}
