/*
 * Runs water measurements through Meter on SpecActivity and checks the status text, the shown
 * value, the saved DetectModel rows, the result screen and the help page. start answers code 2 and
 * waits for detecting with a climbing value; each test then sets a weight or a code and waits on
 * the text, and sets water back to 0 after a result. rows loads every saved DetectModel from the
 * app's DAO. tearDown restores the hand part and an unchecked nurser box before it closes the
 * meter.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.detect4water.SpecDetectWaterResultActivity;
import com.brarinor.modules.spec.detect4water.SpecWaterQuestionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Water measurements on the water page, their result, row, choices and help page. */
@RunWith(RobolectricTestRunner.class)
public class WaterMeasureTest {

	private final Meter meter = new Meter();
	/**
	 * Set by each test from launch; tearDown uses it to reset the water page.
	 */
	private SpecActivity activity;

	@After
	public void tearDown() {
		// the fragment outlives the activity: give the next test the default part and state
		if (activity != null) {
			((RadioGroup) activity.findViewById(R.id.id_detect_water_pos_group)).check(R.id.id_detect_water_pos_hand);
			((CheckBox) activity.findViewById(R.id.id_water_nurser_status)).setChecked(false);
		}
		meter.close();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The meter starts a measurement (code 2): the app is detecting and the page's value climbs. */
	private void start() {
		Meter.answer(meter.water, 2);
		final String detecting = activity.getString(R.string.device_status_detecting);
		// A finished result ends in a percent sign, so requiring no percent rules out a result
		// left over from the last measurement.
		Meter.waitFor(() -> text(R.id.id_detect_device_status).equals(detecting)
				&& !text(R.id.id_detect_water_result_value).endsWith("%"), 3000);
	}

	private static List<DetectModel> rows() {
		return ((MlzApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDetectDao().loadAll();
	}

	@Test
	public void measurementResultAndFailures() {
		activity = meter.launch();
		meter.connect("MyService");

		start();
		// Given only after start, so 30000 is read as this measurement's weight; it shows as
		// 34.0%.
		Meter.answer(meter.water, 30000);
		Meter.waitFor(() -> text(R.id.id_detect_water_result_value).equals("34.0%"), 10000);
		Meter.answer(meter.water, 0);
		assertEquals(activity.getString(R.string.device_status_success_water_value), text(R.id.id_detect_device_status));

		// the result pop-up opens the result screen with the value
		activity.findViewById(R.id.pop_result_water).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecDetectWaterResultActivity.class.getName(), intent.getComponent().getClassName());
		SpecDetectWaterResultActivity result = Robolectric.buildActivity(SpecDetectWaterResultActivity.class, intent).setup().get();
		assertEquals("34.0%", ((TextView) result.findViewById(R.id.detect_result_tv)).getText().toString());
		// The nurser box is left unchecked, which shows as nurser_status_pre.
		assertEquals(result.getString(R.string.nurser_status_pre),
				((TextView) result.findViewById(R.id.id_nurser_resutl_label)).getText().toString());
		result.findViewById(R.id.id_detect_result_back).performClick();
		assertTrue(result.isFinishing());

		// code 3: taken off before 5 s
		start();
		Meter.answer(meter.water, 3);
		Meter.waitFor(() -> text(R.id.id_detect_device_status)
				.equals(activity.getString(R.string.device_status_detecting_less_time)), 2000);

		// a weight below 20000 is too low
		start();
		Meter.answer(meter.water, 15000);
		Meter.waitFor(() -> text(R.id.id_detect_device_status)
				.equals(activity.getString(R.string.device_status_detecting_low_value)), 2000);
		// Set back to 0 after the low reading, so the next poll does not see it again.
		Meter.answer(meter.water, 0);

		// only the finished measurement is saved
		List<DetectModel> rows = rows();
		assertEquals(1, rows.size());
		DetectModel row = rows.get(0);
		// Only the 30000 measurement left a row: type 23, the shown 34.0% stored as a tenth, 3.4,
		// the default hand part 19 and the unchecked state 21.
		assertEquals(23, (int) row.getDetectType());
		assertEquals(3.4, row.getDetectValue(), 1e-9);
		assertEquals(19, (int) row.getPartType());
		assertEquals(21, (int) row.getNurserType());
	}

	@Test
	public void metalMeterFacePostAndHelp() {
		activity = meter.launch();
		meter.connect("MyService4metal");
		((RadioGroup) activity.findViewById(R.id.id_detect_water_pos_group)).check(R.id.id_detect_water_pos_face);
		activity.findViewById(R.id.id_water_nurser_status).performClick();
		assertEquals(activity.getString(R.string.nurser_status_post), text(R.id.id_water_nurser_status_label));

		start();
		Meter.answer(meter.water, 30000);
		// The same weight 30000 on a meter advertising MyService4metal shows 24.0% rather than
		// 34.0%, so the device name selects how the weight is turned into a value.
		Meter.waitFor(() -> text(R.id.id_detect_water_result_value).equals("24.0%"), 10000);
		Meter.answer(meter.water, 0);
		List<DetectModel> rows = rows();
		assertEquals(1, rows.size());
		assertEquals(2.4, rows.get(0).getDetectValue(), 1e-9);
		assertEquals(17, (int) rows.get(0).getPartType());
		assertEquals(22, (int) rows.get(0).getNurserType());

		// the next measurement waits for its own weight (no target left from the last one), and a
		// 4metal weight from 40 g up goes through the curve in grams: 46000 + 4000 -> 35.0
		start();
		// With code 0 after start, the value must still climb past 20 on its own, shown without a
		// percent.
		Meter.answer(meter.water, 0);
		Meter.waitFor(() -> !text(R.id.id_detect_water_result_value).endsWith("%")
				&& Float.parseFloat(text(R.id.id_detect_water_result_value)) > 20, 6000);
		// Idles for a full second rather than once, so timed work in the app gets its turn before
		// the status is checked again.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
			Meter.idle();
		}
		assertEquals(activity.getString(R.string.device_status_detecting), text(R.id.id_detect_device_status));
		Meter.answer(meter.water, 46000);
		Meter.waitFor(() -> text(R.id.id_detect_water_result_value).equals("35.0%"), 10000);
		Meter.answer(meter.water, 0);

		// the help icon opens the common questions, a page the app carries
		activity.findViewById(R.id.id_spec_detect_water_help_icon_iv).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecWaterQuestionActivity.class.getName(), intent.getComponent().getClassName());
		SpecWaterQuestionActivity help = Robolectric.buildActivity(SpecWaterQuestionActivity.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(R.id.id_white_question_webview);
		assertEquals("file:///android_asset/detect_common_question.html", shadowOf(web).getLastLoadedUrl());
		try {
			// The asset must exist and start with a non-zero byte: open throws if the asset is
			// missing, and read returns -1 on an empty file.
			assertTrue(help.getAssets().open("detect_common_question.html").read() > 0);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
