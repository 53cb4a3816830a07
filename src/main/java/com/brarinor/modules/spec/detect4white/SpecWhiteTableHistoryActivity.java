/*
 * Shows the current user's recent white-type detection records as a list, newest first, and lets
 * the user delete a record, share a screenshot or open the line-history screen. onCreate resolves
 * the user key, queries DetectDao for records of detectType within a time window, turns each
 * DetectModel into a string map keyed _id, white_history_time, white_history_value and
 * white_history_type, and hands that list to WhiteHistoryAdapter. The activity and the adapter
 * hold the same list object, so a delete removes the entry from it and then notifies the adapter.
 * Resume and pause report the page to the analytics agent.
 */
package com.brarinor.modules.spec.detect4white;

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
import android.widget.Toast;

import com.brarinor.baoql.R;
import com.brarinor.base.DateUtils;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.base.open.sdk.util.OpenScreenShotUtil;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.detect4white.adapter.WhiteHistoryAdapter;
import com.brarinor.modules.spec.util.DateFormatUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpecWhiteTableHistoryActivity extends Activity {
	private Context mContext;
	/**
	 * Row maps shown by the adapter; this same instance is passed to setDetectWhiteList, so edits
	 * made here appear after notifyDataSetChanged.
	 */
	private List<HashMap<String,String>> whiteHistoryList;
	private HashMap<String,String> whiteHistoryMap;
	private ListView whiteHistoryListView;
	private ImageView shareImageView;
	private WhiteHistoryAdapter whiteHistoryAdapter;
	private MlzApplication mlzApplication;
	private Session mSession;
	private DaoSession daoSession;
	private DetectDao detectDao;
	private String userId;
	/**
	 * Matched against DETECT_TYPE in the query, so only records of this type are listed.
	 */
	private int detectType = 24;// detect type for white body
	/**
	 * Today as normalized by DateFormatUtil.formatDate; both ends of the query window are computed
	 * from it.
	 */
	private Date currentDate = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spec_white_table_history);
		mContext = this;
		mlzApplication = (MlzApplication)getApplication();
		mSession = Session.get(getApplicationContext());
		daoSession = mlzApplication.getDaoSession();
		detectDao = daoSession.getDetectDao();
		userId = mSession.getUid();
		// With no uid, the device MAC is used as the user key, so records saved under the MAC are
		// the ones found.
		if(userId == null || "".equals(userId)){
			userId = mSession.getMac();
		}
		currentDate = DateFormatUtil.formatDate(new Date());
		whiteHistoryListView = (ListView)findViewById(R.id.id_white_history_list);
		// The window starts at the date getFirstDayOfWeek returns for the day 14 days back and
		// ends at the next day, so today's records pass the strict upper bound of the query.
		Date twoWeekStartTime = DateFormatUtil.getFirstDayOfWeek(DateFormatUtil.getDistanceNumDate(currentDate, -14));
		Date nextDate = DateFormatUtil.getNextDay(currentDate);
		List<DetectModel> detectWhiteList = getDetectWhiteListByTimeCategory(userId, String.valueOf(twoWeekStartTime.getTime()), String.valueOf(nextDate.getTime()));
		whiteHistoryAdapter = new WhiteHistoryAdapter(mContext);
		whiteHistoryList = new ArrayList<HashMap<String,String>>();
		// Records arrive ordered by _id descending, and the map list keeps that order.
		for(DetectModel dm : detectWhiteList){
			whiteHistoryMap = new HashMap<String,String>();
			whiteHistoryMap.put("_id", String.valueOf(dm.getId()));
			whiteHistoryMap.put("white_history_time",DateUtils.dateToStrLong(dm.getInsertTime()));
			// Multiplying by 1000, truncating to int, then multiplying by 0.1f gives 100 times the
			// stored value cut to one decimal: 0.3675 becomes 367, then about 36.7. A float
			// product can print extra digits, so the string is clipped to four characters.
			String detectValue = String.valueOf(((int)((dm.getDetectValue()*1000)))*0.1f);
			detectValue = detectValue.length()>4?detectValue.substring(0, 4):detectValue;
			whiteHistoryMap.put("white_history_value", detectValue);
			// Kept as text; the adapter compares it with SpecActivity.TEMPERATURE_TYPE_OTHER to
			// pick the label and the value it shows.
			whiteHistoryMap.put("white_history_type", String.valueOf(dm.getNurserType()));
			whiteHistoryList.add(whiteHistoryMap);
		}
		whiteHistoryAdapter.setDetectWhiteList(whiteHistoryList);
		whiteHistoryListView.setAdapter(whiteHistoryAdapter);
		findViewById(R.id.id_spec_white_history_icon_iv).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(mContext, SpecWhiteLineHistoryActivity.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		findViewById(R.id.id_white_table_history_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		// Long-pressing a row opens the delete confirmation; returning false leaves the event
		// unconsumed.
		whiteHistoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, final long id) {
				showDialog(position, id);
				return false;
			}
			
		});
		shareImageView = (ImageView)findViewById(R.id.id_spec_white_table_share);
		shareImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The share screen reads the image from the fixed share path, so it is opened only
				// when the screenshot was written.
				boolean isShot = OpenScreenShotUtil.shotBitmap(SpecWhiteTableHistoryActivity.this);
				if(isShot){
					Intent intent = new Intent(SpecWhiteTableHistoryActivity.this,ShareWebSiteorImageActivity.class);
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
	 * Asks for confirmation and deletes one record. WhiteHistoryAdapter.getItemId returns the
	 * position, so id and position name the same row. The database row is deleted by its _id
	 * before the list entry is removed. A non-numeric _id throws before either step runs, so both
	 * stay untouched and a toast is shown.
	 */
	private void showDialog(final int position, final long id){
		
		AlertDialog dialog = new AlertDialog.Builder(this)
												.setTitle("删除")
												.setMessage("您要删除本条记录吗？")
												.setPositiveButton("确定删除", new DialogInterface.OnClickListener(){

													@Override
													public void onClick(DialogInterface dialog,
															int whichButton) {
														try{
															String historyId = whiteHistoryList.get((int)id).get("_id");
												        	detectDao.deleteByKey(Long.parseLong(historyId));
												        	whiteHistoryList.remove(position);
												        	whiteHistoryAdapter.notifyDataSetChanged();
												        	whiteHistoryListView.invalidate();
														}catch(NumberFormatException e){
															e.printStackTrace();
															Toast.makeText(mContext,
																	"删除失败，请重新删除！", Toast.LENGTH_SHORT).show();
														}
														dialog.dismiss();
													}
												})
												.setNeutralButton("取消", new DialogInterface.OnClickListener(){

													@Override
													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
													}
												})
												.create();
		dialog.show();
	}
	
	/**
	 * Runs a raw where-clause on DetectDao for one user and detectType with strict bounds on
	 * INSERT_TIME, which is passed as epoch-millisecond strings; a null user id is replaced by
	 * "-1".
	 */
	private List<DetectModel> getDetectWhiteListByTimeCategory(String userId, String startTime, String endTime){
		if(userId == null)userId = "-1";
		List<DetectModel> detectModelList = detectDao.queryRaw(
				"WHERE USER_ID = ? AND INSERT_TIME > ? AND INSERT_TIME < ? AND DETECT_TYPE = ? ORDER BY _id DESC",
				userId, startTime, endTime,String.valueOf(detectType));
		return detectModelList;
	}
	
	@Override
	public void onResume() {
	       super.onResume();
	       // Sends the page name and session time to the analytics agent; onPause closes both with
	       // matching calls.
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
