/*
 * Saves water readings straight into DetectDao under the user the activities query for, opens the
 * water history from SpecActivity's history icon, and checks the per-part values, the period
 * comparisons, and the chart opened from a row. Dates come from DateFormatUtil, and noon keeps
 * each reading inside its day. start records every activity it builds, so tearDown can destroy
 * them before closing the meter. Rows are checked on a ListView laid out by hand, and the chart by
 * drawing it into a bitmap with native graphics and counting pixels of the two series colours.
 */
package com.brarinor.modules.spec.detect4water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.modules.spec.Meter;
import com.brarinor.modules.spec.SpecActivity;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.util.DateFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The water history and the water chart, opened from the water page's history icon, on readings
 * saved through the app's DetectDao. Readings are placed relative to DateFormatUtil's periods, so
 * the expectations hold on any day of the week and month.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterHistoryTest {

	private final Meter meter = new Meter();
	/**
	 * Every activity that start built; tearDown destroys them all.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Today as DateFormatUtil.formatDate returns it, the base for all period arithmetic below.
	 */
	private final Date today = DateFormatUtil.formatDate(new Date());
	private DetectDao dao;
	private String user;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		dao = ((MlzApplication) app).getDaoSession().getDetectDao();
		// What the activities query under when no one is signed in.
		user = Session.get(app).getMac();
		// With no MAC on the session, "-1" is used, so that saved rows match the activities'
		// query.
		if (user == null) {
			user = "-1";
		}
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		meter.close();
	}

	@Test
	public void historyAveragesPartsPerPeriodAndOpensChartOrDialog() {
		save(19, 21, 4.0, noon(DateFormatUtil.getBeforeDay(today)));
		// Hand pre readings of 4.0 yesterday and 5.0 today: the day row shows 50.0% and a change
		// of (5.0 - 4.0) / 4.0 = 25.0%.
		save(19, 21, 5.0, noon(today));
		// Only in the week before this one, and only in the month before this one.
		save(18, 21, 6.0, noon(DateFormatUtil.getFirstDayOfWeek(DateFormatUtil.getBeforeWeekCurrentDate(today))));
		save(17, 22, 3.0, noon(DateFormatUtil.getFirstDayOfMonth(DateFormatUtil.getBeforeMonthCurrentDate(today))));
		SpecWaterHistoryActivity history = openHistory();

		// Opens on the day view with 日 checked: today against yesterday, the change in percent.
		assertEquals(R.id.id_btn4day,
				((RadioGroup) history.findViewById(R.id.id_id_btn4time_group)).getCheckedRadioButtonId());
		// The face reading lies a month back, so neither today nor yesterday has one: 0.0% and
		// 0.0%.
		assertRow(history, 0, R.string.bodyParts4face, "0.0%", R.string.skin_healthLabel4comparsion_day, "0.0%");
		assertRow(history, 2, R.string.bodyParts4hand, "50.0%", R.string.skin_healthLabel4comparsion_day, "25.0%");

		history.findViewById(R.id.id_btn4month).performClick();
		// In the month view, face has last month's 3.0 but nothing this month: (0 - 3.0) / 3.0
		// gives -100.0%.
		assertRow(history, 0, R.string.bodyParts4face, "0.0%", R.string.skin_healthLabel4comparsion_month, "-100.0%");

		// The hand row has this month's reading: the chart opens for it.
		tapRow(history, 2);
		// The hand part, 19, goes to the chart with the TimeType the month view passes.
		assertChartIntent(shadowOf(history).getNextStartedActivity(), "19", 32);

		// The face row has none this month: a dialog, whose detail button opens the chart anyway.
		tapRow(history, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.detect_report_month), shadowOf(dialog).getMessage().toString());
		// Nothing starts while the dialog is only showing.
		assertEquals(null, shadowOf(history).getNextStartedActivity());
		View detail = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(history.getString(R.string.detect_goto_detail), ((TextView) detail).getText().toString());
		detail.performClick();
		Meter.idle();
		// The detail button opens the chart for the face part, 17, with the same TimeType.
		assertChartIntent(shadowOf(history).getNextStartedActivity(), "17", 32);

		history.findViewById(R.id.id_btn4week).performClick();
		// In the week view, eye has last week's 6.0 and nothing this week, giving -100.0%; face
		// has nothing in either week, so its change is 0.0%.
		assertRow(history, 1, R.string.bodyParts4eye, "0.0%", R.string.skin_healthLabel4comparsion_week, "-100.0%");
		assertRow(history, 0, R.string.bodyParts4face, "0.0%", R.string.skin_healthLabel4comparsion_week, "0.0%");
	}

	@Test
	public void chartShowsBothSeriesAndStepsByWeek() {
		Date monday = DateFormatUtil.getFirstDayOfWeek(today);
		save(19, 21, 5.0, noon(monday));
		// On the week's last day, which the range label includes.
		save(19, 21, 2.5, noon(DateFormatUtil.getLastDayOfWeek(monday)));
		save(19, 22, 7.5, noon(monday));
		save(19, 22, 5.0, noon(monday));
		// A single pre reading last week.
		save(19, 21, 5.0, noon(DateFormatUtil.getBeforeWeekCurrentDate(monday)));
		SpecWaterHistoryActivity history = openHistory();
		history.findViewById(R.id.id_btn4week).performClick();
		tapRow(history, 2);
		SpecWaterHistoryLineActivity chart = start(SpecWaterHistoryLineActivity.class,
				shadowOf(history).getNextStartedActivity());

		assertEquals(chart.getString(R.string.bodyParts4hand), text(chart, R.id.id_water_spec_record_item_tv));
		assertEquals(chart.getString(R.string.current_week), text(chart, R.id.id_water_spec_type_indicator_label));
		assertEquals(weekRange(chart, today), text(chart, R.id.id_water_selected_time_value));
		// Pre readings 5.0 and 2.5 average 3.75, shown as 37.5%; post readings 7.5 and 5.0 average
		// 6.25, shown as 62.5%.
		assertEquals("37.5%", text(chart, R.id.id_water_current_average_value_pre));
		assertEquals("62.5%", text(chart, R.id.id_water_current_average_value_post));
		// Both series are drawn in their colours.
		Bitmap drawn = draw(chart.findViewById(R.id.id_water_chart_line_view));
		assertTrue(count(drawn, chart.getResources().getColor(R.color.nurser_pre_color)) > 0);
		assertTrue(count(drawn, chart.getResources().getColor(R.color.nurser_post_color)) > 0);

		// One week back: a single pre reading is data; no post reading shows 0.0%.
		chart.findViewById(R.id.id_water_btn4arrow_left).performClick();
		assertEquals(weekRange(chart, DateFormatUtil.getBeforeWeekCurrentDate(today)),
				text(chart, R.id.id_water_selected_time_value));
		// The single pre reading of 5.0 shows as 50.0%.
		assertEquals("50.0%", text(chart, R.id.id_water_current_average_value_pre));
		assertEquals("0.0%", text(chart, R.id.id_water_current_average_value_post));

		// Forward to the opening week, and no further.
		chart.findViewById(R.id.id_water_btn4arrow_right).performClick();
		// The first tap forward returns to this week; the second finds no later week and leaves
		// the range unchanged.
		chart.findViewById(R.id.id_water_btn4arrow_right).performClick();
		assertEquals(weekRange(chart, today), text(chart, R.id.id_water_selected_time_value));
		assertEquals("37.5%", text(chart, R.id.id_water_current_average_value_pre));

		chart.findViewById(R.id.id_water_spec_record_item_back).performClick();
		assertTrue(chart.isFinishing());
	}

	private void save(int part, int nurser, double value, Date at) {
		// A null id lets the DAO assign one; 23 is the detect type the app's water rows carry,
		// matching the row that WaterMeasureTest saves.
		dao.insert(new DetectModel(null, 23, value, at, nurser, part, user));
	}

	private static Date noon(Date day) {
		// Twelve hours past the given day's start keeps the reading inside that day; the long
		// literal keeps the product from overflowing int.
		return new Date(day.getTime() + 12 * 3600 * 1000L);
	}

	private static String weekRange(Context c, Date day) {
		// The label's end is the day after getLastDayOfWeek, which is how the chart writes the
		// range; a reading at noon on the last day falls inside it.
		return DateFormatUtil.date2string(DateFormatUtil.getFirstDayOfWeek(day), c) + " ~ "
				+ DateFormatUtil.date2string(DateFormatUtil.getNextDay(DateFormatUtil.getLastDayOfWeek(day)), c);
	}

	private SpecWaterHistoryActivity openHistory() {
		SpecActivity spec = meter.launch();
		spec.findViewById(R.id.id_spec_history_icon_iv).performClick();
		return start(SpecWaterHistoryActivity.class, shadowOf(spec).getNextStartedActivity());
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks the target class before building, so a wrong start fails here with the class
		// name.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static void assertChartIntent(Intent intent, String partType, int timeType) {
		assertEquals(SpecWaterHistoryLineActivity.class.getName(), intent.getComponent().getClassName());
		// PartType arrives as a serialized map, and its body_part_type value is the part id as a
		// string.
		assertEquals(partType, ((HashMap<?, ?>) intent.getSerializableExtra("PartType")).get("body_part_type"));
		assertEquals(timeType, intent.getIntExtra("TimeType", 0));
	}

	/** The list laid out, so its children are the rows shown. */
	private static ListView list(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.id_part_category_list);
		// An unattached list has no children, so it is measured and laid out at a fixed 480×1600;
		// getChildAt then indexes the rows from the first one, which is row 0 here.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	private static void tapRow(Activity a, int position) {
		ListView list = list(a);
		// Runs the list's item click listener as a tap would; idle then runs what the click
		// posted, such as the dialog.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Meter.idle();
	}

	private static void assertRow(Activity a, int position, int name, String water, int label, String compare) {
		View row = list(a).getChildAt(position);
		assertEquals(a.getString(name), text(row, R.id.id_category_label_ly));
		assertEquals(water, text(row, R.id.id_water_val_value));
		assertEquals(a.getString(label), text(row, R.id.id_result_compare_label));
		assertEquals(compare, text(row, R.id.id_result_compare_value));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Bitmap draw(View view) {
		// Laid out at 480×400 to match the bitmap, so the view fills the whole image.
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
		Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts only pixels exactly equal to the colour, so blended edge pixels do not count; the
	 * check needs just one solid pixel per series.
	 */
	private static int count(Bitmap bitmap, int color) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int n = 0;
		for (int p : pixels) {
			if (p == color) {
				n++;
			}
		}
		return n;
	}
}
