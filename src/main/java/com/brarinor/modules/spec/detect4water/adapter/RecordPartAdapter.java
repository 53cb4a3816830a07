/*
 * A ListView adapter that renders one water history row per map: the body part name from its type
 * code, the water value with a percent sign, and a comparison label and value. Each row is
 * inflated once and then reused through a ViewHolder kept in the view's tag.
 */
package com.brarinor.modules.spec.detect4water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarinor.baoql.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapts maps with the keys "body_part_type", "body_part_compare_label",
 * "body_part_compare_value" and "body_part_water_value". setRecordPartList must be called before
 * the list is shown, since getCount reads the list directly.
 */
public class RecordPartAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> recordPartList;
	/**
	 * This is a field rather than a local variable, so it always refers to the holder of the row
	 * that getView handled last.
	 */
	private ViewHolder holder = null;

	public RecordPartAdapter(Context mContext) {
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRecordPartList(List<HashMap<String, String>> recordPartList) {
		this.recordPartList = recordPartList;
	}

	@Override
	public int getCount() {
		return recordPartList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordPartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position. The activity's item click uses it as a list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, String> map = recordPartList.get(position);
		// Views are reused: a recycled row keeps the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply layout params from the
			// root of the row layout.
			convertView = mInflater.inflate(R.layout.activity_water_history_item, null);
			holder.partName = (TextView) convertView.findViewById(R.id.id_category_label_ly);
			holder.waterValue = (TextView) convertView.findViewById(R.id.id_water_val_value);
			holder.compareLabel = (TextView) convertView.findViewById(R.id.id_result_compare_label);
			holder.compareValue = (TextView) convertView.findViewById(R.id.id_result_compare_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 17 脸部, 18 眼部, 19 手部, 20 颈部
		String partType = map.get("body_part_type");
		// Codes are compared as strings, e.g. "17" selects face. Any other code, or a missing key,
		// leaves the name unset, so a reused row keeps the part name from its previous item.
		if (String.valueOf(17).equals(partType)) {
			holder.partName.setText(R.string.bodyParts4face);
		} else if (String.valueOf(18).equals(partType)) {
			holder.partName.setText(R.string.bodyParts4eye);
		} else if (String.valueOf(19).equals(partType)) {
			holder.partName.setText(R.string.bodyParts4hand);
		} else if (String.valueOf(20).equals(partType)) {
			holder.partName.setText(R.string.bodyParts4neck);
		}
		holder.compareLabel.setText(map.get("body_part_compare_label"));
		// The compare value already carries its "%"; the water value does not.
		holder.compareValue.setText(map.get("body_part_compare_value"));
		// A missing water value is concatenated as the string "null", so the row shows "null%".
		holder.waterValue.setText(map.get("body_part_water_value") + "%");
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView partName;
		TextView waterValue;
		TextView compareLabel;
		TextView compareValue;
	}

}
