package com.brarinor.base.open.sdk;

import android.app.Activity;

public class ShareWebSiteorImageActivity extends Activity {
	// SKELETON
}
