/*
 * Seeds white readings straight into the DetectDao with chosen ages and types, then opens
 * SpecWhiteTableHistoryActivity, once through the white page's history icon and once directly. The
 * first test checks which rows the table lists, in what order and with what band, and that a long
 * press and confirm deletes the right row in the list and in the dao. The second goes on from the
 * table's chart icon to SpecWhiteLineHistoryActivity and checks the points WhiteChartView4Line
 * holds before and after it draws. setUp stores uid "u1" and fetches the dao before each test.
 */
package com.brarinor.modules.spec.detect4white;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.modules.spec.Meter;
import com.brarinor.modules.spec.SpecActivity;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.widgets.chart.WhiteChartView4Line;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** The white history and the white chart. */
@RunWith(RobolectricTestRunner.class)
public class WhiteHistoryTest {

	private final Meter meter = new Meter();
	private DetectDao dao;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Session.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(Session.KEY_UID, "u1").commit();
		dao = ((MlzApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDetectDao();
	}

	@After
	public void tearDown() {
		meter.close();
	}

	/**
	 * Inserts a row for "u1", dated daysAgo whole days back, and returns the dao's id for later
	 * deletion checks. The product is computed as long: 30 days is 2,592,000,000 ms, past the int
	 * range.
	 */
	private long save(double value, int nurserType, int detectType, int daysAgo) {
		DetectModel m = new DetectModel();
		m.setDetectType(detectType);
		m.setDetectValue(value);
		m.setNurserType(nurserType);
		m.setPartType(0);
		m.setUserId("u1");
		m.setInsertTime(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		return dao.insert(m);
	}

	private void assertRow(ListView list, int position, String value, int band) {
		// Builds the row view straight from the adapter with no view to reuse, so rows are checked
		// without laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(value, ((TextView) row.findViewById(R.id.id_white_history_rated_value_item)).getText().toString());
		// band is a string resource id; the row's analysis text must equal that string.
		assertEquals(list.getContext().getString(band),
				((TextView) row.findViewById(R.id.id_white_history_value_anaysis_item)).getText().toString());
	}

	@Test
	public void whitePageHistoryListsTwoWeeksNewestFirstAndDeletes() {
		// Of four rows only two are listed: this one is 30 days old, outside two weeks, and the
		// next has detect type 23.
		save(0.360, 10, 24, 30);
		save(0.340, 21, 23, 0);
		long older = save(0.365, 10, 24, 1);
		long newer = save(0.385, 11, 24, 0);
		SpecActivity activity = meter.launch();
		activity.findViewById(R.id.id_nav_detect_white_btn).performClick();
		Meter.idle();
		activity.findViewById(R.id.id_spec_history_icon_iv).performClick();
		SpecWhiteTableHistoryActivity history = Robolectric.buildActivity(SpecWhiteTableHistoryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		ListView list = (ListView) history.findViewById(R.id.id_white_history_list);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: 0.385 shows as 38.5°C with band level3, and 0.365 as 36.5°C with level1.
		assertRow(list, 0, "38.5\u00b0C", R.string.white_history_value_anaysis_level3);
		assertRow(list, 1, "36.5\u00b0C", R.string.white_history_value_anaysis_level1);

		// Long-pressing position 0 asks for confirmation; the positive button deletes that row,
		// the newest.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Meter.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertRow(list, 0, "36.5\u00b0C", R.string.white_history_value_anaysis_level1);
		// Only the newer id is gone from the dao; the older row survives.
		assertNull(dao.load(newer));
		assertNotNull(dao.load(older));
	}

	@Test
	public void chartPlotsTheReadingsOldestFirstAndClampsOnlyEndsAbove42() {
		// Saved oldest first: 43.0, 36.5 and 41.0 °C.
		save(0.430, 10, 24, 2);
		save(0.365, 10, 24, 1);
		save(0.410, 10, 24, 0);
		// Built with no intent from SpecActivity; the chart is then reached through the table's
		// icon.
		SpecWhiteTableHistoryActivity history = Robolectric.buildActivity(SpecWhiteTableHistoryActivity.class).setup().get();
		history.findViewById(R.id.id_spec_white_history_icon_iv).performClick();
		SpecWhiteLineHistoryActivity chart = Robolectric.buildActivity(SpecWhiteLineHistoryActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();

		WhiteChartView4Line view = (WhiteChartView4Line) chart.findViewById(R.id.id_white_chart_line_view);
		// Before drawing, the chart holds each value divided by 10 (0.430 gives 0.043), oldest
		// first.
		assertArrayEquals(new float[] {0.043f, 0.0365f, 0.041f}, view.getPoints4pre(), 1e-6f);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// After a draw at 480 by 800, only the point above 42 °C is pulled down to 0.042, while
		// 0.041 stays; points read before a draw are not clamped.
		assertArrayEquals(new float[] {0.042f, 0.0365f, 0.041f}, view.getPoints4pre(), 1e-6f);
	}
}
