/*
 * Lists the strings of one row of a 2-D array, picked by groupIndex, showing only the text before
 * each string's first comma. Changing the public groupIndex switches where the count, items and
 * labels come from.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;

public class SubListAdapter extends BaseAdapter {
	Context context;

	String[][] data;

	LayoutInflater inflater;

	/**
	 * Picks the row of data; it must be a valid index, because getCount reads data[groupIndex]
	 * directly.
	 */
	public int groupIndex;

	public SubListAdapter(Context context, String[][] data, int groupIndex) {
		super();
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.groupIndex = groupIndex;
	}

	public int getCount() {
		return data[groupIndex].length;
	}

	public Object getItem(int position) {
		return data[groupIndex][position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each label is the text before the first comma: "abc,123" shows "abc", and a string with no
	 * comma is shown whole.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SubListViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sublist_item, null);
			mViewHolder = new SubListViewHolder();
			mViewHolder.label = (TextView) convertView
					.findViewById(R.id.textview1);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (SubListViewHolder) convertView.getTag();
		}

		// 只显示逗号前的第一段
		mViewHolder.label.setText(data[groupIndex][position].split(",")[0]);

		return convertView;
	}

	public static class SubListViewHolder {
		public TextView label;
	}

}
