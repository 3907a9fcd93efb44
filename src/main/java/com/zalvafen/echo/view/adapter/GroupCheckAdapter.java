/*
 * Lists contact groups with each group's member count and highlights the row at selectedIndex.
 * Every row but the first gets a delete area that asks ContactsGroupActivity to show its delete
 * dialog for that group's id. Row 0 is always shown as the ungrouped entry. Each getView fetches
 * the count from a new ContactDao and releases the DAO right after, so scrolling back to a row
 * queries again.
 */
package com.zalvafen.echo.view.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.address.ContactsGroupActivity;

import java.util.List;

public class GroupCheckAdapter extends BaseAdapter {
	private List<GroupBean> groups;
	//选中项
	private int selectedIndex = 0;
	private int groupCount;
	private Activity activity;
	private LayoutInflater inflater;
	private boolean[] selectedFlags;
	/**
	 * Never assigned, so it stays 0 and initSelection marks the first group; the group list must
	 * therefore not be empty.
	 */
	private int defaultIndex;
	// 每个分组中的人员数量
	public int memberCount = 0;
	public GroupCheckAdapter(Activity activity, List<GroupBean> groups) {
		this.groups = groups;
		this.activity = activity;
		// Must run here because it also creates the inflater that getView needs.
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
	public View getView(final int index, View view, ViewGroup parent) {
		// 显示选中效果并显示每个分组的人员数量
		GroupCheckViewHolder holder;

		if (view == null) {
			holder = new GroupCheckViewHolder();
			view = inflater.inflate(R.layout.group_list_item, null);
			holder.nameText=(TextView)view.findViewById(R.id.menuText);
			holder.countText=(TextView)view.findViewById(R.id.tv_count);
			holder.deleteLayout=(RelativeLayout)view.findViewById(R.id.rl_del);
			
			view.setTag(holder);
		} else {
			holder = (GroupCheckViewHolder) view.getTag();
			
		}
		
		Cursor cursor = null;
		try {
			// 获得每个分组中人员数量
			ContactDao contactDao = new ContactDao(activity);
			
			memberCount = contactDao.countContactsInGroup(groups.get(index).getGroupId());
			
			contactDao.release();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (index == 0) {
			holder.nameText.setText("未分组");
			holder.countText.setText(memberCount
					+ "位联系人");
			
			holder.deleteLayout.setVisibility(View.GONE);
		} else {
			String name = groups.get(index).getName();
			holder.nameText.setText(name);
			holder.countText.setText( memberCount+ "位联系人");
			
			
			holder.deleteLayout.setVisibility(View.VISIBLE);
		}
		// The selected row gets the same colour on both texts. The else branch restores white and
		// light gray, so a recycled row loses the highlight.
		if (index == selectedIndex) {
			holder.nameText.setTextColor(0xff00e5ff);
			holder.countText.setTextColor(0xff00e5ff);
			
		} else {
			holder.nameText.setTextColor(Color.WHITE);
			holder.countText.setTextColor(Color.LTGRAY);
			
			
		}

		// A new listener on each bind captures the final index, so a recycled row deletes the
		// group it now shows. The activity must be a ContactsGroupActivity for the cast to
		// succeed.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ContactsGroupActivity)activity).showDeleteDialog(groups.get(index).getGroupId());
			}
		});
		return view;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int ind) {
		selectedIndex = ind;
	}
	
	/**
	 * position must be below groupCount, the group count at construction, or the array write
	 * throws.
	 */
	public void selectOnly(int position) {
		for (int i = 0; i < groupCount; i++) {
			selectedFlags[i] = false;
		}
		selectedFlags[position] = true;
	}
	
	private void initSelection() {
		groupCount = groups.size();
		selectedFlags = new boolean[groupCount];
		for (int i = 0; i < groupCount; i++) {
			selectedFlags[i] = false;
		}
		selectedFlags[defaultIndex] = true;
		inflater = LayoutInflater.from(activity);
	}

	public final class GroupCheckViewHolder {
		public TextView nameText;
		public TextView countText;
		public RelativeLayout deleteLayout;
	}
}
