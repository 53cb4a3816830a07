/*
 * Drives the white-measurement page of SpecActivity under Robolectric through a shared Meter
 * fixture. The main test stores a user id, opens the white tab, connects and presses start, then
 * feeds readings with Meter.answer and checks the status and result text, the saved DetectModel
 * rows and the dial's progress, first in forehead mode and then in the other mode. The measure
 * helper is the common path: it feeds a reading, waits for the page to take it, switches the
 * answer to 0 and waits for the success status. A second test checks SemiCircularView alone,
 * through its measured size and the arcs the legacy canvas shadow records.
 */
package com.brarinor.modules.spec.detect4white;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.modules.spec.Meter;
import com.brarinor.modules.spec.SpecActivity;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.widgets.white.SemiCircularView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** White measurements through SpecActivity, the white page and the meter. */
@RunWith(RobolectricTestRunner.class)
public class WhiteDetectTest {

	/**
	 * JUnit makes a fresh instance for each test, so each test gets its own Meter and tearDown
	 * closes only that one.
	 */
	private final Meter meter = new Meter();
	private SpecActivity activity;

	@After
	public void tearDown() {
		meter.close();
	}

	/**
	 * Needs activity to be set by the test first; before launch it is null and this throws.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The meter answers on 1603 until the app took the reading, then the page shows the result. */
	private void measure(int reading, String shown) {
		final String start = activity.getString(R.string.device_status_start_detect);
		final String detecting = activity.getString(R.string.device_status_detecting);
		Meter.answer(meter.whiteDevice, reading);
		// Accepting either status means the wait does not depend on which of the two the page
		// shows when it is polled.
		Meter.waitFor(() -> start.equals(text(R.id.id_detect_white_status))
				|| detecting.equals(text(R.id.id_detect_white_status)), 3000);
		// The answer switches to 0 only after the first wait passed, so the reading is never
		// replaced before the page took it; the success status then gets the longer 8000 wait.
		Meter.answer(meter.whiteDevice, 0);
		final String done = activity.getString(R.string.device_status_success_water_value);
		Meter.waitFor(() -> done.equals(text(R.id.id_detect_white_status)), 8000);
		// The whole text is compared, unit included, e.g. "36.8°C".
		assertEquals(shown, text(R.id.id_detect_white_result_value));
	}

	@Test
	public void startButtonAndDeviceReadingsShowAndSaveTemperature() {
		// commit() writes at once, so the uid is stored before the activity starts; the saved rows
		// are later checked to carry "u1".
		RuntimeEnvironment.getApplication().getSharedPreferences(Session.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(Session.KEY_UID, "u1").commit();
		// Taken from the running application, so loadAll() below reads the rows the page saves.
		DetectDao dao = ((MlzApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDetectDao();
		activity = meter.launch();
		activity.findViewById(R.id.id_nav_detect_white_btn).performClick();
		Meter.idle();
		meter.connect("MyService");
		assertEquals(activity.getString(R.string.device_status_connecting), text(R.id.id_detect_white_status));

		// forehead: the start button writes 0xc8; its echo (-56) starts nothing
		activity.findViewById(R.id.id_detect_switch_btn).performClick();
		// getLatestWrittenBytes gives only the last write, so this also proves the button's
		// two-byte command was the latest.
		assertArrayEquals(new byte[] {(byte) 0xc8, 0}, shadowOf(meter.gatt).getLatestWrittenBytes());
		Meter.idle();
		// Shows the echoed byte was not taken as a too-low reading.
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.detect_white_low)));
		// The raw 350 shows as 36.8°C, not 35.0, so this mode adjusts the value; in the other mode
		// below, 365 shows as 36.5°C.
		measure(350, "36.8\u00b0C");
		List<DetectModel> rows = dao.loadAll();
		assertEquals(1, rows.size());
		// The row stores the shown temperature divided by 100 (36.8 gives 0.368), with detect type
		// 24 and nurser type 10 for this mode.
		assertEquals(24, (int) rows.get(0).getDetectType());
		assertEquals(0.368, rows.get(0).getDetectValue(), 1e-9);
		assertEquals(10, (int) rows.get(0).getNurserType());
		assertEquals("u1", rows.get(0).getUserId());
		// The dial maps 35 to 42 °C onto 0 to 1: (36.8 - 35) / 7 ≈ 0.257.
		assertEquals((36.8f - 35) / 7, ((SemiCircularView) activity.findViewById(R.id.id_white_circular_view)).getProgress(), 1e-4f);

		// other: no conversion
		activity.findViewById(R.id.id_white_type_status).performClick();
		assertEquals(activity.getString(R.string.detect_other_btn), text(R.id.id_white_type_status_label));
		measure(365, "36.5\u00b0C");
		rows = dao.loadAll();
		assertEquals(2, rows.size());
		// The mode is saved per row as nurser type 11; get(1) relies on loadAll listing the newer
		// row second.
		assertEquals(0.365, rows.get(1).getDetectValue(), 1e-9);
		assertEquals(11, (int) rows.get(1).getNurserType());

		// out of range: a toast and nothing saved
		Meter.answer(meter.whiteDevice, 150);
		// The reading 150 is below range; the wait polls up to 3000 for the low toast.
		Meter.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.detect_white_low)), 3000);
		Meter.answer(meter.whiteDevice, 0);
		Meter.idle();
		// Still two rows and the old result text: an out-of-range reading neither saves nor
		// overwrites the display.
		assertEquals(2, dao.loadAll().size());
		assertEquals("36.5\u00b0C", text(R.id.id_detect_white_result_value));
	}

	/** The dial built in code draws in its own colour, and a wide or unbounded space keeps it whole. */
	@Test
	public void semiCircularViewMeasuresAndDraws() {
		// Built with only a context, so no layout attributes apply; colour and progress are set in
		// code.
		SemiCircularView dial = new SemiCircularView(RuntimeEnvironment.getApplication());
		dial.setProgressColor(Color.BLUE);
		dial.setProgress(0.5f);
		// An exact width of 300 with an unbounded height gives a 300 by 300 square.
		dial.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(500, MeasureSpec.UNSPECIFIED));
		assertEquals(300, dial.getMeasuredWidth());
		assertEquals(300, dial.getMeasuredHeight());

		// wider than tall: the view keeps the width the circle is centred in
		dial.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		assertEquals(300, dial.getMeasuredWidth());
		// Exact sizes are kept as given, not shrunk to a square.
		assertEquals(200, dial.getMeasuredHeight());

		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		dial.draw(canvas);
		// the fourth arc is the progress: half of the 270 degrees, in the colour set
		ShadowCanvas.ArcPaintHistoryEvent progress = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(3);
		// 0.5 of the 270 degrees gives 135; getDrawnArc counts from 0, so 3 is the fourth arc.
		assertEquals(135f, progress.sweepAngle, 0f);
		assertEquals(Color.BLUE, progress.paint.getColor());
	}
}
