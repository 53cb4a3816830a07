/*
 * The result screen for one water reading. It reads the value and the care stage from the Intent
 * that started it, shows both, closes on back, and reports page time to Umeng.
 */
package com.brarinor.modules.spec.detect4water;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 水分测试结果界面：显示检测值（%）和测试状态（护理前/后）。
 */
public class SpecDetectWaterResultActivity extends Activity {

	private ImageView backImageView = null;
	private TextView resultValueTextView = null;
	private TextView nurserTypeTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spec_detect_result);
		backImageView = (ImageView) findViewById(R.id.id_detect_result_back);
		resultValueTextView = (TextView) findViewById(R.id.detect_result_tv);
		nurserTypeTextView = (TextView) findViewById(R.id.id_nurser_resutl_label);

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 检测值，保留一位小数
		float water = getIntent().getFloatExtra("current_water_value", 0f);
		// Locale.US keeps a dot as the decimal point in every device language, e.g. 45.67 shows as
		// "45.7%", and a missing extra shows as "0.0%".
		resultValueTextView.setText(String.format(Locale.US, "%.1f%%", water));

		// 21：护理前，22：护理后
		if (getIntent().getIntExtra("nurser_type", 21) == 22) {
			// Only 22 picks the post-care label; 21, a missing extra or any other value shows the
			// pre-care label.
			nurserTypeTextView.setText(R.string.nurser_status_post);
		} else {
			nurserTypeTextView.setText(R.string.nurser_status_pre);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DetectResultScreen");
		// The page and session calls here pair with those in onPause, so each visit is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetectResultScreen");
		MobclickAgent.onPause(this);
	}
}
