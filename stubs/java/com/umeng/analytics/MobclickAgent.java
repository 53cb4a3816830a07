/*
 * Stand-in for the analytics SDK's MobclickAgent, which this build can't have. It sends nothing:
 * it only logs what the app reports, with the static members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onPageStart(String pageName) {
		Log.d(TAG, "page start " + pageName);
	}

	public static void onPageEnd(String pageName) {
		Log.d(TAG, "page end " + pageName);
	}

	/**
	 * Empty here; the SDK starts session timing here and ends it in onPause.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
