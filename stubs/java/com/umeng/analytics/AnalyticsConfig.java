/*
 * Stand-in for the analytics SDK's AnalyticsConfig (see MobclickAgent): it keeps the setting and
 * does nothing else.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	static boolean encrypt = false;

	public static void enableEncrypt(boolean enable) {
		// Only stored here; the SDK encrypts the log data it uploads when this is on.
		encrypt = enable;
	}
}
