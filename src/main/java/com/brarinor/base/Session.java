/*
 * Reads the current identity: the signed-in uid from the private "session" preferences, or the
 * Wi-Fi MAC address as a guest id. The temperature screens try getUid, fall back to getMac, and
 * use "-1" when neither gives a value.
 */
package com.brarinor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The signed-in customer and this device. Sign-in itself stores "uid" in the "session"
 * preferences; it is outside this part of the app.
 */
public class Session {

	public static final String PREFS_NAME = "session";

	public static final String KEY_UID = "uid";

	private Context mContext;

	private Session(Context context) {
		// The application context is kept instead of the caller's context, so no activity is held;
		// get builds a new Session on every call, so nothing is cached between reads.
		mContext = context.getApplicationContext();
	}

	public static Session get(Context context) {
		return new Session(context);
	}

	/** The signed-in customer's id, null when no one is signed in. */
	public String getUid() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The preference is read fresh on every call, so a uid stored after this object was
		// created is still seen.
		return prefs.getString(KEY_UID, null);
	}

	/** This device's MAC address, the guest id; null when it can't be read. */
	public String getMac() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
