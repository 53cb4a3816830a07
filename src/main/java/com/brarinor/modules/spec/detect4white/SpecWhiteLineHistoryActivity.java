/*
 * Draws a line chart of this user's temperature readings (DETECT_TYPE 24), from a start date that
 * DateFormatUtil derives from 14 days before today up to the next day, and lets the user share a
 * screenshot of it. onCreate resolves the user id, queries DETECT once, converts the values to the
 * chart's scale and hands them to the chart view. The share button saves a screenshot and starts
 * the share activity with the file's path.
 */
package com.brarinor.modules.spec.detect4white;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.base.open.sdk.util.OpenScreenShotUtil;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.util.DateFormatUtil;
import com.brarinor.widgets.chart.WhiteChartView4Line;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 体温曲线：与体温记录表同一时间段（两周）的体温记录（DETECT_TYPE 24），按时间先后绘制。
 */
public class SpecWhiteLineHistoryActivity extends Activity {
	private Context mContext;
	private WhiteChartView4Line whiteChartView;
	private DetectDao detectDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spec_white_history_line);
		mContext = this;
		detectDao = ((MlzApplication) getApplication()).getDaoSession().getDetectDao();
		Session mSession = Session.get(getApplicationContext());
		// Uses the same fallback as the temperature fragment when it saves (uid, then MAC, then
		// "-1"), so the query matches the rows that screen wrote.
		String userId = mSession.getUid();
		if (userId == null || "".equals(userId)) {
			userId = mSession.getMac();
		}
		if (userId == null) userId = "-1";

		// 与记录表相同的查询区间
		Date currentDate = DateFormatUtil.formatDate(new Date());
		Date twoWeekStartTime = DateFormatUtil.getFirstDayOfWeek(DateFormatUtil.getDistanceNumDate(currentDate, -14));
		Date nextDate = DateFormatUtil.getNextDay(currentDate);
		// INSERT_TIME is compared in milliseconds, matching how DetectDao stores dates. Both
		// bounds are strict, and ORDER BY _id follows insertion order.
		List<DetectModel> detectWhiteList = detectDao.queryRaw(
				"WHERE USER_ID = ? AND INSERT_TIME > ? AND INSERT_TIME < ? AND DETECT_TYPE = ? ORDER BY _id ASC",
				userId, String.valueOf(twoWeekStartTime.getTime()), String.valueOf(nextDate.getTime()), "24");

		// 图表的值为°C/1000，存储值为°C/100，如 0.365 → 0.0365
		float[] points4pre = new float[detectWhiteList.size()];
		for (int i = 0; i < points4pre.length; i++) {
			// getDetectValue is unboxed here, so a row with a NULL value would throw
			// NullPointerException.
			points4pre[i] = (float) (detectWhiteList.get(i).getDetectValue() * 0.1);
		}
		whiteChartView = (WhiteChartView4Line) findViewById(R.id.id_white_chart_line_view);
		whiteChartView.setPoints4pre(points4pre);
		whiteChartView.invalidate();

		findViewById(R.id.id_spec_white_history_title_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				// The transition is set right after finish, so closing uses these animations.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.id_spec_white_line_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The screenshot comes from this activity's window; if it fails, nothing is shared
				// and no message is shown.
				boolean isShot = OpenScreenShotUtil.shotBitmap(SpecWhiteLineHistoryActivity.this);
				if (isShot) {
					Intent intent = new Intent(mContext, ShareWebSiteorImageActivity.class);
					// The path is built from the same constants that shotBitmap writes to, so the
					// share picks up the file that was just saved.
					intent.putExtra("localPath", OpenConstant.SHARE_LOCAL_PATH + File.separator + OpenConstant.SHARE_IMAGE_NAME);
					intent.putExtra("share.content.type.flag", "share.content.type.image");
					intent.putExtra("title", getString(R.string.show_result_title));
					intent.putExtra("summary", getString(R.string.show_result_summary));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
