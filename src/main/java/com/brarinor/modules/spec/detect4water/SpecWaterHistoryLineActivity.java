/*
 * Shows a line chart of stored measurements for one body part over a day, week or month, with an
 * average label for each of two series. onCreate reads the part and period codes from the Intent
 * and builds the first view. initTimeValue then turns a date into a start and end time and passes
 * them to initChart, which queries the DAO twice and gives both point arrays to the chart view.
 * The arrow buttons move currentDate back or forward one period and rerun initTimeValue. A share
 * icon takes a screenshot and opens a share activity.
 */
package com.brarinor.modules.spec.detect4water;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.base.open.sdk.util.OpenScreenShotUtil;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.util.DateFormatUtil;
import com.brarinor.widgets.chart.WaterChartView4Line;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpecWaterHistoryLineActivity extends Activity {
	
	private View view = null;
	private MlzApplication mlzApplication;
	private DaoSession daoSession;
	private DetectDao detectDao;
	/**
	 * Body part code from the Intent map; it is the PART_TYPE filter in both queries and, for 17
	 * to 20, picks the title.
	 */
	private int partType = 0;
	/**
	 * Period code, set once from the Intent: 24 steps by day, 25 by week and 32 by month.
	 */
	private int timeType = 0;
	private Date currentDate = null;
	/**
	 * Date fixed at creation; the right arrow stops once currentDate reaches it.
	 */
	private Date nowDate = null;
	private String userId;
	private WaterChartView4Line chartView4Line = null;
	/**
	 * Fixed DETECT_TYPE value bound in both queries of initChart.
	 */
	private String detectType = String.valueOf(23);
	
	private TextView selectedTime;
	private TextView recordItemTitle;
	private Session mSession;

	private TextView timeIndicatorLabel;
	private ImageView shareImageView ;

	private TextView averageValuePre;
	private TextView averageValuePost;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = Session.get(getApplicationContext());
		mlzApplication = (MlzApplication) this.getApplication();
		setContentView(R.layout.activity_spec_water_history_line);

		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
		// 如果你想对发送到服务器的数据加密来提高安全 ，你可以这样做
		AnalyticsConfig.enableEncrypt(true);
		
		selectedTime = (TextView) findViewById(R.id.id_water_selected_time_value);
		timeIndicatorLabel = (TextView) findViewById(R.id.id_water_spec_type_indicator_label);
		chartView4Line = (WaterChartView4Line)findViewById(R.id.id_water_chart_line_view);
		
		averageValuePre = (TextView) findViewById(R.id.id_water_current_average_value_pre);
		averageValuePost = (TextView) findViewById(R.id.id_water_current_average_value_post);
		
		
		daoSession = mlzApplication.getDaoSession();
		detectDao =daoSession.getDetectDao();
		userId = mSession.getUid();
		// Records are keyed by user id; when the session uid is null or empty, the session MAC is
		// used instead.
		if(userId == null || "".equals(userId)){
			userId = mSession.getMac();
		}
		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		HashMap<String, String> typeMap = (HashMap<String, String>) intent.getSerializableExtra("PartType");
		timeType = intent.getIntExtra("TimeType", 0);
		
		// A missing key passes null to parseInt, which also throws NumberFormatException, so
		// partType falls back to 0.
		try {
			partType = Integer.parseInt(typeMap.get("body_part_type"));
		} catch (NumberFormatException e) {
			partType = 0;
		}
		recordItemTitle = (TextView)findViewById(R.id.id_water_spec_record_item_tv);
		  
		// Codes 17 to 20 each set a title string resource; any other code keeps the layout's own
		// title text.
		if(partType == 18){
				recordItemTitle.setText(R.string.bodyParts4eye);
			}else if(partType == 19){
				recordItemTitle.setText(R.string.bodyParts4hand);
			}else if(partType == 17){
				recordItemTitle.setText(R.string.bodyParts4face);
			}else if(partType == 20){
				recordItemTitle.setText(R.string.bodyParts4neck);
			}
		currentDate = DateFormatUtil.formatDate(new Date());
		// currentDate and nowDate start equal, so the right arrow does nothing until the left
		// arrow has moved back at least once.
		nowDate =currentDate;
		this.initTimeValue(currentDate);
		
		shareImageView = (ImageView)findViewById(R.id.id_spec_result_share);
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//截取图片
				boolean isShot = OpenScreenShotUtil.shotBitmap(SpecWaterHistoryLineActivity.this);
				// Sharing only starts when the screenshot succeeded; the share screen is given the
				// fixed local image path built from OpenConstant.
				if(isShot){
					Intent intent = new Intent(SpecWaterHistoryLineActivity.this,ShareWebSiteorImageActivity.class);
					intent.putExtra("localPath", OpenConstant.SHARE_LOCAL_PATH + File.separator + OpenConstant.SHARE_IMAGE_NAME);
					intent.putExtra("share.content.type.flag", "share.content.type.image");
					intent.putExtra("title", getString(R.string.show_result_title));
					intent.putExtra("summary", getString(R.string.show_result_summary));
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Handles the back button and both arrows, dispatched by view id.
	 */
	public void onChoiceChartView(View view) {
		switch (view.getId()) {
		case R.id.id_water_spec_record_item_back:
			this.finish();
			// 实现overridePendingTransition()函数,跳入另个一个Activity的动画效果
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.id_water_btn4arrow_left:
			// The left arrow has no lower bound; each step also logs an analytics event named
			// after the direction and period.
			if (timeType == 24) {
				currentDate = DateFormatUtil.getBeforeDay(currentDate);
				MobclickAgent.onEvent(this, "day2before");
			} else if (timeType == 25) {
				currentDate = DateFormatUtil.getBeforeWeekCurrentDate(currentDate);
				MobclickAgent.onEvent(this, "week2before");
			} else if (timeType == 32) {
				currentDate = DateFormatUtil.getBeforeMonthCurrentDate(currentDate);
				MobclickAgent.onEvent(this, "month2before");
			}
			this.initTimeValue(currentDate);
			break;
		case R.id.id_water_btn4arrow_right:
			// Forward steps are allowed only while currentDate is strictly earlier than nowDate.
			if(currentDate.getTime() < nowDate.getTime()){
				if (timeType == 24) {
					currentDate = DateFormatUtil.getNextDay(currentDate);
					MobclickAgent.onEvent(this, "day2after");
				} else if (timeType == 25) {
					currentDate = DateFormatUtil.getNextWeekCurrentDate(currentDate);
					MobclickAgent.onEvent(this, "week2after");
				} else if (timeType == 32) {
					currentDate = DateFormatUtil.getNextMonthCurrentDate(currentDate);
					MobclickAgent.onEvent(this, "month2after");
				} 
				this.initTimeValue(currentDate);
			}
			break;
		}
	}
	
	/**
	 * 初始化时间
	 * @param tempDate
	 */
	public void initTimeValue(Date tempDate){
		// Each branch sets the labels and a range from the period's first day to the day after its
		// last day; in day mode a date D gives start D and end D plus one day.
		String nowTime = null;
		String currentWeekStr = null;
		String currentMonthStr = null; 
		
		Date startDate = null;
		Date endDate = null;
		if (timeType == 24) {
			nowTime = DateFormatUtil.date2str(tempDate);
			selectedTime.setText(nowTime);
			timeIndicatorLabel.setText(R.string.current_day);
			startDate = tempDate;
			endDate = DateFormatUtil.getNextDay(tempDate);
		} else if (timeType == 25) {
			// The label's second date is the day after the last day of the week, so the text shows
			// the same end bound the query uses.
			currentWeekStr = DateFormatUtil.date2string(DateFormatUtil.getFirstDayOfWeek(tempDate),this)
					+" ~ "+DateFormatUtil.date2string(DateFormatUtil.getNextDay(DateFormatUtil
							.getLastDayOfWeek(tempDate)),this);
			selectedTime.setText(currentWeekStr);
			timeIndicatorLabel.setText(R.string.current_week);
			startDate = DateFormatUtil.getFirstDayOfWeek(tempDate);
			endDate = DateFormatUtil.getNextDay(DateFormatUtil.getLastDayOfWeek(tempDate));
		} else if (timeType == 32) {
			currentMonthStr = DateFormatUtil.date2string(DateFormatUtil.getFirstDayOfMonth(tempDate),this)
					+" ~ "+DateFormatUtil.date2string(DateFormatUtil.getNextDay(DateFormatUtil
							.getLastDayOfMonth(tempDate)),this);
			selectedTime.setText(currentMonthStr);
			timeIndicatorLabel.setText(R.string.current_month);
			startDate = DateFormatUtil.getFirstDayOfMonth(tempDate);
			endDate = DateFormatUtil.getNextDay(DateFormatUtil.getLastDayOfMonth(tempDate));
		}
		// Both bounds go to the query as millisecond strings; startDate is only set by the three
		// branches above.
		this.initChart(String.valueOf(partType),userId,String.valueOf(startDate.getTime()),String.valueOf(endDate.getTime()));
		
	}

	/**
	 * 初始化图表
	 * @param partType
	 * @param userId
	 * @param startTime
	 * @param endTime
	 */
	private void initChart(String partType,String userId, String startTime,String endTime){
		
		// A null id becomes -1 so the query still has a value to bind.
		if(userId == null){
			userId = "-1";
		}
		
		// The two queries differ only in NURSER_TYPE, 21 for the pre series and 22 for the post
		// series. Both bounds are strict, so a record stamped exactly at startTime or endTime is
		// left out. Rows come in _id order, which sets the order of points on the chart.
		List<DetectModel> detectModelPreList = detectDao.queryRaw("WHERE PART_TYPE = ? AND DETECT_TYPE = ? AND USER_ID = ? AND INSERT_TIME > ? AND INSERT_TIME < ? AND NURSER_TYPE = ? ORDER BY _id ASC",partType,detectType,userId,startTime,endTime,String.valueOf(21));
		List<DetectModel> detectModelPostList = detectDao.queryRaw("WHERE PART_TYPE = ? AND DETECT_TYPE = ? AND USER_ID = ? AND INSERT_TIME > ? AND INSERT_TIME < ? AND NURSER_TYPE = ? ORDER BY _id ASC",partType,detectType,userId,startTime,endTime,String.valueOf(22));
		
		double sumDouble =0;
		int i = 0;
		
		// No records count as no data: the series becomes {0} and the label shows 0.0%.
		if(detectModelPreList !=null && detectModelPreList.size() > 0){
			float[] points4pre = new float[detectModelPreList.size()];
			
			float sumFloat = 0;
			for(DetectModel detectModel:detectModelPreList){
				// Each stored value is scaled by 0.1 before it is plotted and averaged.
				points4pre[i] =(float)(0.1f * detectModel.getDetectValue());
				sumFloat +=points4pre[i];
				i++;
			}
			// The average times 1000, rounded up, then divided by 10 gives a percent with one
			// decimal: a single reading of 3 gives 0.3, then 300, then ceil 300, shown as 30.0%.
			sumDouble = (sumFloat/detectModelPreList.size()) *1000;
			averageValuePre.setText(Math.ceil(sumDouble)/10 + "%");
			chartView4Line.setPoints4pre(points4pre);
		}else{
			chartView4Line.setPoints4pre(new float[]{0});
			averageValuePre.setText("0.0%");
		}
		
		if(detectModelPostList !=null && detectModelPostList.size() > 0){
			// i still holds the pre count from the loop above, so it must be reset before filling
			// the post array.
			i = 0;
			float[] points4post= new float[detectModelPostList.size()];
			float sumFloat = 0;
			for(DetectModel detectModel:detectModelPostList){
				points4post[i] =(float)(0.1f * detectModel.getDetectValue());
				sumFloat +=points4post[i];
				i++;
			}
			sumDouble = (sumFloat/detectModelPostList.size()) *1000;
			averageValuePost.setText(Math.ceil(sumDouble)/10 + "%");
			chartView4Line.setPoints4post(points4post);
		}else{
			averageValuePost.setText("0.0%");
			chartView4Line.setPoints4post(new float[]{0});
		}
		// Redraw only after both series are set, so the chart shows them together.
		chartView4Line.invalidate();
		
	}
	
	 
	 @Override  
	protected void onStart() {  
	     super.onStart();  
	 }
	 @Override
	 public void onResume() {
		super.onResume();  
	    // Page tracking started here is ended in onPause under the same page name.
	    MobclickAgent.onPageStart("SplashScreen");  
	  	MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");  
		MobclickAgent.onPause(this);
	}

}
