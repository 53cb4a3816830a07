/*
 * Shows average water readings for part types 17, 18 and 19, each compared with the period just
 * before it, as one list row per part type. A radio group switches between day, week and month
 * windows. Each init*View method builds three row maps from averaged DAO queries and installs a
 * fresh adapter. The click handler reads that same recordPartList field together with timeType. A
 * tapped row opens SpecWaterHistoryLineActivity directly when its current average is non-zero, and
 * otherwise first shows a dialog. A share button screenshots the screen and hands the image path
 * to a share activity.
 */
package com.brarinor.modules.spec.detect4water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.base.open.sdk.util.OpenScreenShotUtil;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.detect4water.adapter.RecordPartAdapter;
import com.brarinor.modules.spec.util.DateFormatUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpecWaterHistoryActivity extends Activity {
	private Context mContext;
	// 24 = day, 25 = week, 32 = month
	private int timeType = 24;
	private RadioGroup recordPartGroup;
	private RecordPartAdapter recordPartAdapter;
	/**
	 * Rebuilt by every init*View call. The item click handler looks rows up here by id, so it must
	 * always be the list the visible adapter was given.
	 */
	private List<HashMap<String, String>> recordPartList;
	private ListView recordListView;

	/**
	 * Anchor for all three window types. It is set once in onCreate and never moved, so every view
	 * is built around the date the screen was opened.
	 */
	private Date currentDate = null;

	private ImageView shareImageView;

	private MlzApplication mlzApplication;
	private DaoSession daoSession;
	private DetectDao detectDao;
	/**
	 * Supplies the user id used to filter every detection query.
	 */
	private Session mSession;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spec_water_history);
		mContext = this;
		mlzApplication = ((MlzApplication) getApplication());
		mSession = Session.get(getApplicationContext());

		daoSession = mlzApplication.getDaoSession();
		detectDao = daoSession.getDetectDao();
		userId = mSession.getUid();

		// With no logged-in uid, the device MAC stands in as the user key, so records stored under
		// either key are matched.
		if (userId == null || "".equals(userId)) {
			userId = mSession.getMac();
		}

		currentDate = DateFormatUtil.formatDate(new Date());
		recordListView = (ListView) findViewById(R.id.id_part_category_list);
		recordPartGroup = (RadioGroup) findViewById(R.id.id_id_btn4time_group);

		// The day button is checked before the listener is attached, so this call triggers no
		// handler. initView then builds the day list directly, keeping the checked button and the
		// list in step with timeType's default of 24.
		recordPartGroup.check(R.id.id_btn4day);

		initView();
		recordPartGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch rebuilds the list first and then sets timeType. The
						// row-click handler relies on both, so clicks after a switch use the new
						// window.
						switch (checkedId) {
						case R.id.id_btn4day:
							initDayView();
							timeType = 24;
							MobclickAgent.onEvent(mContext, "selectHistoryDataByDay");
							recordPartGroup.check(R.id.id_btn4day);
							break;
						case R.id.id_btn4week:
							initWeekView();
							timeType = 25;
							MobclickAgent.onEvent(mContext, "selectHistoryDataByWeek");
							recordPartGroup.check(R.id.id_btn4week);
							break;
						case R.id.id_btn4month:
							initMonthView();
							timeType = 32;
							MobclickAgent.onEvent(mContext, "selectHistoryDataByMonth");
							recordPartGroup.check(R.id.id_btn4month);
							break;
						default:
							break;
						}
					}
				});

		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's row id is used as the list index. This assumes the adapter returns
				// the position as the id for these three rows.
				HashMap<String, String> typeMap = recordPartList.get((int) id);

				String waterValue = typeMap.get("body_part_water_value");
				// A missing or unparsable value leaves waterFloat at 0. A null string throws and
				// is swallowed here, so the row goes down the dialog path.
				float waterFloat = 0.0f;
				try {
					waterFloat = Float.parseFloat(waterValue);
				} catch (Exception e) {
				}

				// Rows are built with body_part_water_value "0.0" when the current window has no
				// records. Such a row shows a dialog offering to measure instead of opening the
				// detail view straight away. The three branches differ only in the dialog message
				// for the window type.
				if (timeType == 24) {
					if (waterFloat != 0.0f) {
						startActivity(typeMap, timeType);
					} else {
						dialog(mContext.getResources().getString(
								R.string.detect_report_day), typeMap, timeType);
					}
				} else if (timeType == 25) {
					if (waterFloat != 0.0f) {
						startActivity(typeMap, timeType);
					} else {
						dialog(mContext.getResources().getString(
								R.string.detect_report_week), typeMap, timeType);
					}
				} else if (timeType == 32) {
					if (waterFloat != 0.0f) {
						startActivity(typeMap, timeType);
					} else {
						dialog(mContext.getResources().getString(
								R.string.detect_report_month), typeMap, timeType);
					}
				}

				// Logged on every row click, whichever path was taken.
				MobclickAgent.onEvent(mContext, "go2historyView");

			}
		});

		findViewById(R.id.id_water_history_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		shareImageView = (ImageView) findViewById(R.id.id_spec_water_history_share);
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sharing goes ahead only if the screenshot helper reports success. The share
				// activity then gets the fixed local path the helper is expected to have written
				// to.
				boolean isShot = OpenScreenShotUtil
						.shotBitmap(SpecWaterHistoryActivity.this);
				if (isShot) {
					Intent intent = new Intent(SpecWaterHistoryActivity.this,
							ShareWebSiteorImageActivity.class);
					intent.putExtra("localPath", OpenConstant.SHARE_LOCAL_PATH
							+ File.separator + OpenConstant.SHARE_IMAGE_NAME);
					intent.putExtra("share.content.type.flag",
							"share.content.type.image");
					intent.putExtra("title",
							getString(R.string.show_result_title));
					intent.putExtra("summary",
							getString(R.string.show_result_summary));
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Called once from onCreate. The day view is the initial state.
	 */
	private void initView() {
		initDayView();
	}

	/**
	 * The current window is currentDate up to the date getNextDay returns. The earlier window is
	 * the date getBeforeDay returns up to currentDate. Both are passed as millisecond strings from
	 * Date.getTime.
	 */
	private void initDayView() {

		recordPartList = new ArrayList<HashMap<String, String>>();
		recordPartAdapter = new RecordPartAdapter(this);

		Date mediumTime = currentDate;
		Date preCurrentTime = DateFormatUtil.getBeforeDay(mediumTime);
		Date endTime = DateFormatUtil.getNextDay(currentDate);

		// 脸部短期护理
		HashMap<String, String> faceMap = new HashMap<String, String>();
		// Queries run one part type at a time: the earlier window, then the current one. That
		// makes six DAO queries per rebuild.
		float preDayAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(preCurrentTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentDayAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		// Keys set on each row map: body_part_type, body_part_compare_label,
		// body_part_compare_value and body_part_water_value. The adapter and the line activity
		// receive the map as is.
		faceMap.put("body_part_type",
				String.valueOf(17));
		faceMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_day));
		// no earlier data: divide by a small value instead of zero
		if (preDayAvgFaceValue == 0) {
			faceMap.put(
					"body_part_compare_value",
					String.valueOf((Math.ceil((currentDayAvgFaceValue
							- preDayAvgFaceValue)
							/ 0.01 * 10) / 10) + "%"));
		} else {
			// The result is the relative change in percent, rounded up to one decimal. A current
			// 0.50 against an earlier 0.40 gives 0.25 * 1000 = 250, ceil 250, / 10, shown as
			// "25.0%". Ceil moves falling values toward zero.
			faceMap.put(
					"body_part_compare_value",
					String.valueOf((Math.ceil((currentDayAvgFaceValue
							- preDayAvgFaceValue) / preDayAvgFaceValue * 1000) / 10)
							+ "%"));
		}
		// The current average is shown times 100, rounded up to one decimal. An average of 0.453
		// gives 453.0 after ceil and is shown as "45.3". An average of 0 gives "0.0", which the
		// click handler treats as no data.
		faceMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentDayAvgFaceValue * 1000) / 10)));
		recordPartList.add(faceMap);

		// 眼部短期护理
		HashMap<String, String> eyeMap = new HashMap<String, String>();
		float preDayAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(preCurrentTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentDayAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		eyeMap.put("body_part_type",
				String.valueOf(18));
		eyeMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_day));
		// Same scheme as the face row. With a zero earlier average, a current 0.30 becomes 0.30 /
		// 0.01 = 30, times 10 is 300, ceil 300, / 10, shown as "30.0%".
		if (preDayAvgEyeValue == 0) {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentDayAvgEyeValue - preDayAvgEyeValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentDayAvgEyeValue - preDayAvgEyeValue)
							/ preDayAvgEyeValue * 1000) / 10 + "%"));
		}
		eyeMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentDayAvgEyeValue * 1000) / 10)));
		recordPartList.add(eyeMap);

		// 手部短期护理
		HashMap<String, String> handMap = new HashMap<String, String>();
		float preDayAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(preCurrentTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentDayAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		handMap.put("body_part_type",
				String.valueOf(19));
		handMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_day));
		if (preDayAvgHandValue == 0) {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentDayAvgHandValue - preDayAvgHandValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentDayAvgHandValue - preDayAvgHandValue)
							/ preDayAvgHandValue * 1000) / 10 + "%"));
		}
		handMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentDayAvgHandValue * 1000) / 10)));
		recordPartList.add(handMap);

		// A new adapter instance is set each time instead of refreshing the old one.
		recordPartAdapter.setRecordPartList(recordPartList);
		recordListView.setAdapter(recordPartAdapter);
	}

	/**
	 * Month windows run from the first day of the month before currentDate's month to the first
	 * day of the current month, and from there to the day after the month's last day.
	 */
	private void initMonthView() {
		Date preMonthStartTime = null;
		Date mediumTime = null, endTime = null;

		preMonthStartTime = DateFormatUtil.getFirstDayOfMonth(DateFormatUtil
				.getBeforeMonthCurrentDate(currentDate));
		mediumTime = DateFormatUtil.getFirstDayOfMonth(currentDate);
		endTime = DateFormatUtil.getLastDayOfMonth(currentDate);

		recordPartList = new ArrayList<HashMap<String, String>>();
		recordPartAdapter = new RecordPartAdapter(this);

		// Moves the end one day past the last day of the month. With the strict less-than in the
		// query, records stamped during that last day still fall inside the window.
		endTime = DateFormatUtil.getNextDay(endTime);

		// 脸部护理
		HashMap<String, String> faceMap = new HashMap<String, String>();
		// Same per-part pattern as the day view: earlier average, current average, compare value
		// and water value, using the month label.
		float preMonthAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(preMonthStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentMonthAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		faceMap.put("body_part_type",
				String.valueOf(17));
		faceMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_month));
		if (preMonthAvgFaceValue == 0) {
			faceMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgFaceValue - preMonthAvgFaceValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			faceMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgFaceValue - preMonthAvgFaceValue)
							/ preMonthAvgFaceValue * 1000) / 10 + "%"));
		}
		faceMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentMonthAvgFaceValue * 1000) / 10)));
		recordPartList.add(faceMap);

		// 眼部护理
		HashMap<String, String> eyeMap = new HashMap<String, String>();
		float preMonthAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(preMonthStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentMonthAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		eyeMap.put("body_part_type",
				String.valueOf(18));
		eyeMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_month));
		if (preMonthAvgEyeValue == 0) {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgEyeValue - preMonthAvgEyeValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgEyeValue - preMonthAvgEyeValue)
							/ preMonthAvgEyeValue * 1000) / 10 + "%"));
		}
		eyeMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentMonthAvgEyeValue * 1000) / 10)));
		recordPartList.add(eyeMap);

		// 手部护理
		HashMap<String, String> handMap = new HashMap<String, String>();
		float preMonthAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(preMonthStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentMonthAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		handMap.put("body_part_type",
				String.valueOf(19));
		handMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_month));
		if (preMonthAvgHandValue == 0) {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgHandValue - preMonthAvgHandValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentMonthAvgHandValue - preMonthAvgHandValue)
							/ preMonthAvgHandValue * 1000) / 10 + "%"));
		}
		handMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentMonthAvgHandValue * 1000) / 10)));
		recordPartList.add(handMap);

		recordPartAdapter.setRecordPartList(recordPartList);
		recordListView.setAdapter(recordPartAdapter);
	}

	/**
	 * Week windows mirror the month logic. The earlier week starts at the first day of the week
	 * before currentDate's week. The current week runs to the day after its last day, so the final
	 * day is included.
	 */
	private void initWeekView() {
		Date mediumTime = null, endTime = null;
		Date preWeekStartTime = null;

		preWeekStartTime = DateFormatUtil.getFirstDayOfWeek(DateFormatUtil
				.getBeforeWeekCurrentDate(currentDate));
		mediumTime = DateFormatUtil.getFirstDayOfWeek(currentDate);
		endTime = DateFormatUtil.getNextDay(DateFormatUtil
				.getLastDayOfWeek(currentDate));

		recordPartList = new ArrayList<HashMap<String, String>>();
		recordPartAdapter = new RecordPartAdapter(this);

		// 脸部护理
		HashMap<String, String> faceMap = new HashMap<String, String>();
		// Same per-part pattern as the day view, with the week label.
		float preWeekAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(preWeekStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentWeekAvgFaceValue = getAverageByTimeCategory(
				String.valueOf(17), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		faceMap.put("body_part_type",
				String.valueOf(17));
		faceMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_week));
		if (preWeekAvgFaceValue == 0) {
			faceMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgFaceValue - preWeekAvgFaceValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			faceMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgFaceValue - preWeekAvgFaceValue)
							/ preWeekAvgFaceValue * 1000) / 10 + "%"));
		}
		faceMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentWeekAvgFaceValue * 1000) / 10)));
		recordPartList.add(faceMap);

		// 眼部护理
		HashMap<String, String> eyeMap = new HashMap<String, String>();
		float preWeekAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(preWeekStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentWeekAvgEyeValue = getAverageByTimeCategory(
				String.valueOf(18), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		eyeMap.put("body_part_type",
				String.valueOf(18));
		eyeMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_week));
		if (preWeekAvgEyeValue == 0) {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgEyeValue - preWeekAvgEyeValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			eyeMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgEyeValue - preWeekAvgEyeValue)
							/ preWeekAvgEyeValue * 1000) / 10 + "%"));
		}
		eyeMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentWeekAvgEyeValue * 1000) / 10)));
		recordPartList.add(eyeMap);

		// 手部护理
		HashMap<String, String> handMap = new HashMap<String, String>();
		float preWeekAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(preWeekStartTime.getTime()),
				String.valueOf(mediumTime.getTime()));
		float currentWeekAvgHandValue = getAverageByTimeCategory(
				String.valueOf(19), userId,
				String.valueOf(mediumTime.getTime()),
				String.valueOf(endTime.getTime()));
		handMap.put("body_part_type",
				String.valueOf(19));
		handMap.put("body_part_compare_label",
				getString(R.string.skin_healthLabel4comparsion_week));
		if (preWeekAvgHandValue == 0) {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgHandValue - preWeekAvgHandValue)
							/ 0.01f * 10) / 10 + "%"));
		} else {
			handMap.put("body_part_compare_value", String.valueOf(Math.ceil(
					(currentWeekAvgHandValue - preWeekAvgHandValue)
							/ preWeekAvgHandValue * 1000) / 10 + "%"));
		}
		handMap.put("body_part_water_value",
				String.valueOf((Math.ceil(currentWeekAvgHandValue * 1000) / 10)));
		recordPartList.add(handMap);

		recordPartAdapter.setRecordPartList(recordPartList);
		recordListView.setAdapter(recordPartAdapter);
	}

	/**
	 * Returns the mean of the scaled detect values for one part type, user and time window, or 0
	 * when nothing matches. A real average of exactly 0 therefore looks the same as no data to the
	 * callers.
	 */
	private float getAverageByTimeCategory(String partType, String userId,
			String startTime, String endTime) {
		float averageValue = 0f;
		// A null user id is bound as the string "-1" rather than as null.
		String queryUserId = userId == null ? "-1" : userId;

		// Both time bounds are strict, so a record stamped exactly on a window boundary is counted
		// in neither the earlier nor the current window. The detect type is fixed at 23 for every
		// query in this screen.
		List<DetectModel> detectModelList = detectDao.queryRaw(
				"WHERE PART_TYPE = ? AND USER_ID = ? AND INSERT_TIME > ? AND INSERT_TIME < ? AND DETECT_TYPE = ?",
				partType, queryUserId, startTime, endTime,
				String.valueOf(23));
		if (detectModelList != null && detectModelList.size() > 0) {
			float sumValue = 0f;
			for (DetectModel detectModel : detectModelList) {
				// Each stored value is scaled by 0.1 before averaging. Stored values 4 and 5 sum
				// to 0.4 + 0.5 = 0.9, averaging 0.45, which the rows then show as "45.0".
				sumValue += detectModel.getDetectValue() * 0.1f;
			}
			averageValue = sumValue / detectModelList.size();
		}
		return averageValue;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible stretch of this screen is reported as
		// one page view under the name "MainScreen".
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Offered when the tapped row's current average is zero. The timeType parameter shadows the
	 * field but carries the same value the click handler read.
	 */
	protected void dialog(String msg, final HashMap<String, String> typeMap,
			final int timeType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// The positive button only dismisses the dialog and closes this screen. It starts no other
		// activity here.
		builder.setPositiveButton(
				mContext.getResources().getString(R.string.detect_goto_detect),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		// The negative button still opens the detail line view for the row, even though it has no
		// current data.
		builder.setNegativeButton(
				mContext.getResources().getString(R.string.detect_goto_detail),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(typeMap, timeType);
					}
				});

		builder.create().show();
	}

	/**
	 * An overload of Activity.startActivity that opens the detail line screen for one row.
	 */
	private void startActivity(HashMap<String, String> typeMap, int timeType) {
		Intent intent = new Intent(mContext, SpecWaterHistoryLineActivity.class);
		// The whole row map travels as the PartType extra, including its type, labels and
		// formatted values, along with TimeType 24, 25 or 32.
		intent.putExtra("PartType", typeMap);
		intent.putExtra("TimeType", timeType);
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
