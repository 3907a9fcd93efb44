/*
 * Lists groups with a check on every row whose position equals a selected id, so several rows can
 * be checked at once. Row 0 is shown as the ungrouped entry, and id 0 stands for it. updateData
 * applies ids through toggleSelection before swapping in the new group list and redrawing.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {
	private List<Integer> selectedGroupIds;
	private ArrayList<GroupBean> groups;
	private Context context;

	public GroupSelectAdapter(Context context, ArrayList<GroupBean> groups) {
		selectedGroupIds = new ArrayList<Integer>();
		this.groups = groups;
		this.context = context;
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
	public View getView(int index, View view, ViewGroup parent) {

		if (null == view) {
			view = View.inflate(context, R.layout.contactgroups_item, null);
		}

		TextView name = (TextView) view.findViewById(R.id.tv_select_group_item);
		
		if(index==0){
			name.setText("未分组");
		}else{
			name.setText(groups.get(index).getName());
		}
		
		View check = view.findViewById(R.id.img_ischeckde);

		if (isSelected(index)) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * A lone 0 replaces the selection with just 0. Otherwise the ids are removed if all of them
	 * are already selected and added if not. Then 0 is dropped when anything remains, or restored
	 * when nothing does: [2,3] toggled with [3] gives [2], then [2] gives [0], then [3] gives [3].
	 */
	public void toggleSelection(List<Integer> ids) {
		if (ids != null && ids.size() == 1 && ids.get(0) == 0) {
			selectedGroupIds.clear();
			selectedGroupIds.addAll(ids);
		} else {
			if(selectedGroupIds!=null&&selectedGroupIds.size()>0){
				if(selectedGroupIds.containsAll(ids)){//判断之前的集合中是否包含当前的group
					selectedGroupIds.removeAll(ids);
				}else{
					selectedGroupIds.addAll(ids);
				}
			}else{
				selectedGroupIds=ids;
			}
			ArrayList<Integer>unGroup=new ArrayList<Integer>();
			unGroup.add(0);
			if (selectedGroupIds != null) {
				if(selectedGroupIds.size()>0){
					selectedGroupIds.removeAll(unGroup);
				}else{
					selectedGroupIds.addAll(unGroup);
				}
			}else{
				selectedGroupIds=unGroup;
			}
		}
	}

	public List<Integer> getSelectedIds() {
		return selectedGroupIds;
	}

	/**
	 * An empty selection counts as row 0 checked. The == unboxes each Integer, so values are
	 * compared.
	 */
	public boolean isSelected(int id) {
		int size = selectedGroupIds.size();
		if (size == 0 && id == 0) {
			return true;
		} else {
			boolean isSelected = false;
			for (int i = 0; i < size; i++) {
				isSelected = selectedGroupIds.get(i) == id ? true : isSelected;
			}
			return isSelected;
		}

	}

	public void updateData(ArrayList<GroupBean> groups, ArrayList<Integer> ids) {
		toggleSelection(ids);
		this.groups = groups;
		this.notifyDataSetChanged();
	}
}
