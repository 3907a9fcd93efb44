/*
 * Shows an array of comma-separated strings as a list, each row displaying only the text before
 * the first comma, with one row highlighted by index. setSelectedIndex picks the row and the list
 * must then be refreshed to show it. Rows are recycled, so each row's first background is kept in
 * its holder and put back on rows that are not selected.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;

public class ColorListAdapter extends BaseAdapter {
	Context context;// 上下文
	LayoutInflater inflater; // 找xml布局文件
	
	public static class ViewHolder {
		public TextView textView;
		public LinearLayout colorLayout;
		public Drawable defaultBackground;
	}

	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1; // 默认是没有选中的
	
	String[] items;
	int count;
	int[] colors;

	public ColorListAdapter(Context context,String[] items) {
		this.context = context;
		this.items = items;
		
		inflater = LayoutInflater.from(context);
		
		
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  ;
		if (null==convertView) {
			
			convertView = inflater.inflate(R.layout.mylist_item, null);
			holder = new ViewHolder() ;
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			holder.colorLayout = (LinearLayout) convertView.findViewById(R.id.colorlayout); 
			// Captured once, when the row is first inflated and before any highlight is applied,
			// so the else branch below can restore it on a recycled row.
			holder.defaultBackground = holder.colorLayout.getBackground();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		if(selectedIndex == position){//判断该位置是否为选中项
			
			holder.colorLayout.setBackgroundResource(R.drawable.et_bg_gray);//如果是，就修改背景

		} else {
			holder.colorLayout.setBackgroundDrawable(holder.defaultBackground);
		}
		
		// e.g. "Red,12" shows "Red"; an item with no comma is shown whole.
		holder.textView.setText(items[position].split(",")[0]); //将每个元素逗号前的部分写入 textview 控件中
		
		return convertView;
	}

	// 设置选中的位置
	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
	}
}
