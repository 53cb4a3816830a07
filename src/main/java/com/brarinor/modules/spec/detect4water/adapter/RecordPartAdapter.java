package com.brarinor.modules.spec.detect4water.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public class RecordPartAdapter extends BaseAdapter {
	// SKELETON
	private List<HashMap<String, String>> recordPartList;

	public RecordPartAdapter(Context mContext) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}
}
