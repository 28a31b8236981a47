package com.ralnerex.plugins.coludladder.utils;

import com.dalrerio.mixsdk.analyse.sdk.utils.CommonUtil;

public class CommUtils {

	/**
	 * 获取本地和服务器时间时间差, by the rule of CommonUtil's String form.
	 */
	public static long getServiceTimeAndLocalTimeInterval(long serviceTime) {
		return CommonUtil.getServiceTimeAndLocalTimeInterval(String.valueOf(serviceTime));
	}
}
