/*
 * Binds the history rows built by SpecWhiteTableHistoryActivity to list items, showing each
 * reading with its time, a label, an analysis text and a colour band chosen by the value. The list
 * is supplied from outside through setDetectWhiteList and must be set before the ListView asks for
 * a count, because getCount reads it directly. getView inflates a row only when no recycled view
 * is given, caches its child views in a ViewHolder stored as the view's tag, and reuses that
 * holder for recycled rows. Item ids are plain positions, and the activity's delete dialog relies
 * on that.
 */
package com.brarinor.modules.spec.detect4white.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.modules.spec.SpecActivity;

import java.util.HashMap;
import java.util.List;

public class WhiteHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HashMap<String,String>> detectWhiteList;
	/**
	 * Holds the holder of the row currently being bound; it is reassigned on every getView call,
	 * so it carries nothing from one row to the next.
	 */
	private ViewHolder holder = null;
	
	public WhiteHistoryAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<HashMap<String, String>> getDetectWhiteList() {
		return detectWhiteList;
	}

	public void setDetectWhiteList(List<HashMap<String, String>> detectWhiteList) {
		this.detectWhiteList = detectWhiteList;
	}

	@Override
	public int getCount() {
		return detectWhiteList.size();
	}

	@Override
	public Object getItem(int position) {
		return detectWhiteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the record's _id; the activity reads _id from the row map
		// instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HashMap<String,String> map = detectWhiteList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			// A new row's child views are looked up once and kept in the tag, so recycled rows
			// skip findViewById.
			convertView = mInflater.inflate(R.layout.activity_white_history_item, null);
			holder.whiteHistoryView = convertView.findViewById(R.id.white_history_item);
			holder.whiteHistoryRatedValue = (TextView)convertView.findViewById(R.id.id_white_history_rated_value_item);
			holder.whiteHistoryTime = (TextView)convertView.findViewById(R.id.id_white_history_time_item);
			holder.whiteHistoryRatedLabel = (TextView)convertView.findViewById(R.id.id_white_history_about_label_item);
			holder.whiteHistoryValueAnaysis = (TextView)convertView.findViewById(R.id.id_white_history_value_anaysis_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		try{
			// A missing value, or one that fails to parse, falls through to the generic analysis
			// text with an empty value and an empty label.
			if(null != map.get("white_history_value")){
				double sum = Double.parseDouble(map.get("white_history_value"));
				
				//为了丢掉double小数点之后两位造成的误差修正处理
				String ratedValue = String.valueOf(((int)(sum*10))*0.1f);
				// Uses the same tenths truncation as the activity, so "36.7" gives 367 tenths and
				// stays 36.7, and the float text is clipped to four characters.
				ratedValue = ratedValue.length()>4? ratedValue.substring(0, 4):ratedValue;
				
				String type = map.get("white_history_type");
				// For the other type, the stored string is shown unchanged with the other-item
				// label; every other type shows ratedValue with the rated label.
				if(String.valueOf(SpecActivity.TEMPERATURE_TYPE_OTHER)
						.equals(type)){
					holder.whiteHistoryRatedLabel.setText(R.string.detect_other_item);
					holder.whiteHistoryRatedValue.setText(new StringBuilder(map.get("white_history_value"))
							.append("\u00b0C").toString());
				}else{
					holder.whiteHistoryRatedLabel.setText(R.string.detect_rated_item);
					holder.whiteHistoryRatedValue.setText(new StringBuilder(ratedValue)
							.append("\u00b0C").toString());
				}
				// The bands split on sum, with each upper bound inclusive: up to 36.3, then up to
				// 37.3, 38.0, 39.0 and 41.0, and above 41.0. Each band has its own analysis string
				// and one colour applied to the value, time, label and analysis text. For example,
				// 37.5 is above 37.3 and at most 38.0, so it takes level2 with the third colour.
				if(sum<=36.3){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level0);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text1));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text1));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text1));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text1));
				}else if(sum>36.3 && sum<=37.3){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level1);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text2));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text2));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text2));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text2));
				}else if(sum>37.3 && sum<=38.0){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level2);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text3));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text3));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text3));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text3));
				}else if(sum>38.0 && sum<=39.0){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level3);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text4));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text4));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text4));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text4));
				}else if(sum>39.0 && sum<=41.0){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level4);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text5));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text5));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text5));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text5));
				}else if(sum>41.0){
					holder.whiteHistoryValueAnaysis.setText(R.string.white_history_value_anaysis_level5);
					holder.whiteHistoryRatedValue.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text6));
					holder.whiteHistoryTime.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text6));
					holder.whiteHistoryRatedLabel.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text6));
					holder.whiteHistoryValueAnaysis.setTextColor(mContext.getResources().getColor(R.color.white_history_line_level_text6));
				}
			}else{
				holder.whiteHistoryValueAnaysis.setText(R.string.global_analysis_text);
				holder.whiteHistoryRatedValue.setText("");
				holder.whiteHistoryRatedLabel.setText("");
			}    
		}catch(NumberFormatException e){
			e.printStackTrace();
			holder.whiteHistoryValueAnaysis.setText(R.string.global_analysis_text);
			holder.whiteHistoryRatedValue.setText("");
			holder.whiteHistoryRatedLabel.setText("");
		}
		// The time is set on every path, including the missing and unparsable cases.
		holder.whiteHistoryTime.setText(map.get("white_history_time"));
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, stored as the row view's tag so getView can find them on
	 * recycled rows without new lookups.
	 */
	static class ViewHolder{
		View whiteHistoryView;
		TextView whiteHistoryRatedLabel;
		TextView whiteHistoryRatedValue;
		TextView whiteHistoryTime;
		TextView whiteHistoryValueAnaysis;
    }

}
