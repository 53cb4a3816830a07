package com.brarinor.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WaterChartView4Line extends View {
	// SKELETON
	public WaterChartView4Line(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoints4pre(float[] points4pre) {
	}

	public void setPoints4post(float[] points4post) {
	}
}
