package com.brarinor.modules.spec.detect4white;

import android.app.Activity;

public class SpecWhiteLineHistoryActivity extends Activity {
	// SKELETON
}
