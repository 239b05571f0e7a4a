/*
 * Stand-in for Umeng's AnalyticsConfig (com.umeng.analytics), which no registry serves: the app only
 * sets the app key, which is stored. Nothing is reported anywhere.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	private static String appkey;

	private AnalyticsConfig() {
	}

	public static void setAppkey(String key) {
		appkey = key;
	}
}
