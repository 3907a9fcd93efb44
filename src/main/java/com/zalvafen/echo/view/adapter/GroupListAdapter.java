/*
 * Lists contact groups as menu rows, each showing the group name, its member count and a text
 * color that marks the selected row. Each bind queries the contacts content provider for rows
 * whose groupid equals that group's id. The resulting count is shown and also left in the public
 * memberCount field. Row 0 gets a fixed ungrouped label instead of its name. setSelectedPosition
 * chooses the highlighted row; the separate selected array is kept by initSelection and
 * selectOnly.
 */
package com.zalvafen.echo.view.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.GroupBean;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	public final class ViewHolder {
		public TextView menuText,countText;
	}

	private LayoutInflater inflater;
	private List<GroupBean> groups;
	private Activity activity;
	/**
	 * List size captured at construction; selectOnly uses this value, not the current list size.
	 */
	private int groupCount;
	private boolean[] selected;
	/**
	 * Never assigned, so it stays 0 and initSelection marks the first group; the constructor
	 * therefore needs a non-empty list.
	 */
	private int defaultPosition;
	private int selectedPosition = 0;

	/**
	 * Holds the count from the most recently bound row, so its value depends on which row was
	 * drawn last.
	 */
	public int memberCount = 0;

	public GroupListAdapter(Activity context, List<GroupBean> list) {
		groups = list;
		activity = context;
		initSelection();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_list_item, null);
			holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
			holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Cursor cursor = null;
		try {
			// The group id is passed as a string argument: a group id of 7 becomes selection args
			// {"7"}.
			if (position < getCount()) {
				cursor = activity.getContentResolver().query(
						EchoDatabaseContract.ContactColumns.contentUri,
						null,
						"groupid = ? ",
						new String[] { new StringBuilder().append(
								groups.get(position).getGroupId()).toString() },
						null);
			} else {
				// A position past the end counts contacts with groupid -1.
				cursor = activity.getContentResolver().query(
						EchoDatabaseContract.ContactColumns.contentUri, null,
						"groupid = ? ", new String[] { "-1" },
						null);
			}

			if (cursor != null) {
				memberCount = cursor.getCount();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Row 0 shows a fixed label, but its count still comes from the id of groups.get(0).
		if(position==0){
			holder.menuText.setText("未分组");
			holder.countText.setText("("+memberCount+")");
		}else{
			String groupName = groups.get(position).getName();
			holder.menuText.setText(groupName);
			holder.countText.setText("("+memberCount+")");
		}
		
		
		if (position == selectedPosition) {
			holder.menuText.setTextColor(0xFF00E5FF);
			holder.countText.setTextColor(0xFF00E5FF);
		} else {
			holder.menuText.setTextColor(0xFFFFFFFF);
			holder.countText.setTextColor(0xFFFFFFFF);
		}

		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void selectOnly(int position) {
		for (int i = 0; i < groupCount; i++) {
			selected[i] = false;
		}
		// Clears every flag and then sets one; position must be below groupCount.
		selected[position] = true;
	}

	private void initSelection() {
		groupCount = groups.size();
		selected = new boolean[groupCount];
		for (int i = 0; i < groupCount; i++) {
			selected[i] = false;
		}

		selected[defaultPosition] = true;
		// The inflater is created here, so getView relies on the constructor having called
		// initSelection.
		inflater = LayoutInflater.from(activity);
	}
}
