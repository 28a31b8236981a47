package com.ralnerex.plugins.coludladder.config;

/**
 * 插件配置
 */
public class Config {
	// key of the saved server-minus-local time offset; the same key EagleAnalyse reads
	public static String INTERVAL_TIME = "interval";
	// the saved offset while the server time is not known
	public static String UNKNOWN = "unknown";

	public static class RepeatConfig {
		// 休眠的最大时间
		public static long MAX_SLEEP_TIME = 2 * 60 * 1000;
		// 每次从数据库取出上报的最多条数
		public static int MAXNUMBER = 10;
	}
}
