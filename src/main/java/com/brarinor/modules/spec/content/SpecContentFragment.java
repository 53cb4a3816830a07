package com.brarinor.modules.spec.content;

import android.support.v4.app.Fragment;

public class SpecContentFragment extends Fragment {
	// SKELETON
	private static SpecContentFragment specContentFragment;

	public static SpecContentFragment getNewInstance() {
		if (specContentFragment == null) {
			specContentFragment = new SpecContentFragment();
		}
		return specContentFragment;
	}
}
