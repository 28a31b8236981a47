/*
 * Static constants shared by the SDK: a file name, a table name, network type codes (0 unknown, 1
 * flow, 2 WiFi), the log tag, JSON key names, the Android OS code, and the salt initAnalyse passes
 * to CloudLadder.
 */
package com.dalrerio.mixsdk.analyse.sdk.config;

/**
 * define constant
 * 
 */
public class Const {

	public static class AnalyseFile {
		public static String Analyse_file = "analyse_file.txt";
	}

	public static class SQLConst {

		public static String UniqueIdentifier_table = "unique_identifier";

	}
	
	public static class NetWorkType {
		public static int WIFI_Type = 0x02;
		public static int Flow_Type = 0x01;
		public static int Unknown_Type = 0x00;
	}
	
	public static String TAG = "EagleAnalyse";
	public static String Eagle_Analyse_SUID_Host = "";
	public static String RecordtimeKey = "recordtime";
	public static String ContentKey = "content";
	public static int Android_OS = 0x01;

	/**
	 * 加密信息
	 * */
	public static final class Salt {
		public static String SALT = "YOUR_SALT";
	}
}
