package com.brarinor.base.open.sdk.util;

import android.app.Activity;

public class OpenScreenShotUtil {
	// SKELETON
	public static boolean shotBitmap(Activity activity) {
		return false;
	}
}
