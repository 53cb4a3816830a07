package com.brarinor.widgets.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircularView extends View {
	// SKELETON
	private float mProgress;

	public CircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
	}

	public void startWave() {
	}
}
