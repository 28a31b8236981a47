package com.ralnerex.star.version;

/** 
 * 备注: 版本的格式定位 x.y.z
 */
public class Version {
	public static String	VERSION_NAME		= "1.0.2";
}
