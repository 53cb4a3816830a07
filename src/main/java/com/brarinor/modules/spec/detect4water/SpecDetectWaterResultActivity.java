package com.brarinor.modules.spec.detect4water;

import android.app.Activity;

public class SpecDetectWaterResultActivity extends Activity {
	// SKELETON
}
