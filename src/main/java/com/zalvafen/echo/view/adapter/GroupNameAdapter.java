/*
 * Lists contact groups by name, each followed by its member count in parentheses, with both texts
 * white on every row. Each row's count is read from a new ContactDao that is released right after
 * the query, so every bind queries again. The constructor runs initSelection, which creates the
 * inflater that getView needs and marks the first group in selectedFlags.
 */
package com.zalvafen.echo.view.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.entity.GroupBean;

import java.util.List;

public class GroupNameAdapter extends BaseAdapter {
	private List<GroupBean> groups;
	//选中项
	private int selectedIndex = 0;
	private int groupCount;
	private Activity activity;
	private LayoutInflater inflater;
	private boolean[] selectedFlags;
	private int defaultIndex;
	// 每个分组中的人员数量
	public int contactCount = 0;
	/**
	 * groups must hold at least one entry, because initSelection sets selectedFlags[0].
	 */
	public GroupNameAdapter(Activity activity, List<GroupBean> groups) {
		this.groups = groups;
		this.activity = activity;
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// 显示每个分组的人员数量
		GroupNameViewHolder holder;

		if (view == null) {
			holder = new GroupNameViewHolder();
			view = inflater.inflate(R.layout.group_name_list_item, null);
			holder.nameText=(TextView)view.findViewById(R.id.menuText);
			holder.countText=(TextView)view.findViewById(R.id.tv_count);
			view.setTag(holder);
		} else {
			holder = (GroupNameViewHolder) view.getTag();
			
		}
		
		Cursor cursor = null;
		try {
			// 获得每个分组中人员数量
			int groupId = groups.get(position).getGroupId();
			
			ContactDao contactDao = new ContactDao(activity);
			
			contactCount = contactDao.countContactsInGroup(groupId);
			
			contactDao.release();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String name = groups.get(position).getName();
		// Names of 6 or more characters become the first 4 plus "...": "Colleagues" shows as
		// "Coll...". A null name clears the name text.
		if (name == null) {
			// Clearing the text keeps a recycled row from showing the previous group's name.
			holder.nameText.setText("");
		} else {
			if(name.length() < 6){
				holder.nameText.setText(name);
			}else {
				name = name.substring(0, 4);
				name = name+"...";
				holder.nameText.setText(name);
			}
		}
		
		// A count of 5 shows as "(5)".
		holder.countText.setText("(" + contactCount+ ")");
		
		holder.nameText.setTextColor(Color.WHITE);
		holder.countText.setTextColor(Color.WHITE);
		
		return view;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Stores the index only, with no redraw.
	 */
	public void setSelectedIndex(int ind) {
		selectedIndex = ind;
	}
	
	/**
	 * position must be below groupCount, which is fixed at construction, or the write throws.
	 */
	public void selectOnly(int position) {
		for (int i = 0; i < groupCount; i++) {
			selectedFlags[i] = false;
		}
		selectedFlags[position] = true;
	}
	
	/**
	 * defaultIndex is never assigned, so index 0 is the one set to true.
	 */
	private void initSelection() {
		groupCount = groups.size();
		selectedFlags = new boolean[groupCount];
		for (int i = 0; i < groupCount; i++) {
			selectedFlags[i] = false;
		}
		selectedFlags[defaultIndex] = true;
		inflater = LayoutInflater.from(activity);
	}

	public final class GroupNameViewHolder {
		public TextView nameText;
		public TextView countText;
	}
}
