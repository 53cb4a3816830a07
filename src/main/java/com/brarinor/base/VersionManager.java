package com.brarinor.base;

import android.content.Context;

public class VersionManager {
	// SKELETON: filled by the server issue
	public VersionManager(Context context) {
	}

	public void showVersionProcessDialog(boolean silent) {
	}
}
