package com.ralnerex.plugins.coludladder.version;

/** 
 * 插件版本
 * 
 * 备注: 版本的格式定位 x.y.z
 **/
public class Version {
	public static String VersionName		= "1.0.2";
}
