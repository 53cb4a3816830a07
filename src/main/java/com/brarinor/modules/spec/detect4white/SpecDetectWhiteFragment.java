package com.brarinor.modules.spec.detect4white;

import android.os.Handler;
import android.support.v4.app.Fragment;

public class SpecDetectWhiteFragment extends Fragment {
	// SKELETON
	private static SpecDetectWhiteFragment specDetectWhiteFragment;

	private Handler handler4white = new Handler();

	public static SpecDetectWhiteFragment getNewInstance() {
		if (specDetectWhiteFragment == null) {
			specDetectWhiteFragment = new SpecDetectWhiteFragment();
		}
		return specDetectWhiteFragment;
	}

	public Handler getHandler4white() {
		return handler4white;
	}
}
