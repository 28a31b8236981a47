/*
 * Holds the SDK's shared constants: the storage folder name, with the log tags and cache path
 * built from it, plus the version string and the service endpoints.
 */
package com.jallalin;

public class Config {
	public static String SDK_DIR		= "JALLALIN";
	/**
	 * These are computed once when the class loads, so reassigning SDK_DIR later leaves both tags
	 * and CACHE_PATH unchanged.
	 */
	public static String SDK_ERROR_TAG	= SDK_DIR + "_ERROR";
	public static String SDK_INFO_TAG	= SDK_DIR + "_INFO";
	public static String VERSION		= "1.1.0";
	public final static String API_URL 	    	    = "https://api.game-sdk.example/index.php?r=";
	public final static String DOWNLOAD_CACHE_URL   = "https://cache.game-sdk.example/index.php?r=cache/index&name=";
	public final static String CACHE_PATH			= "/" + SDK_DIR + "/cache/web/";
	
	public final static String REPORT_URL = "https://api.game-sdk.example/index.php?r=pay/upGradeGameUserRoles";
}
