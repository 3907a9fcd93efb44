/*
 * Same adapter shape as the full call-log list but builds SimpleCallLogItemView rows; a recycled
 * view of any other type is replaced.
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvafen.echo.entity.CallLogBean;

import java.util.List;

public class SimpleCallLogAdapter extends ArrayAdapter<CallLogBean>{

	/**
	 * Shares the list passed to ArrayAdapter, so changes to it show after notifyDataSetChanged.
	 */
	public List<CallLogBean> callLogs;
	
	public SimpleCallLogAdapter(Context context, List<CallLogBean> data) {
		super(context,0,data);
		this.callLogs = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleCallLogItemView itemView = null;
		if(convertView!=null && convertView instanceof SimpleCallLogItemView){
			itemView = (SimpleCallLogItemView) convertView;
		}else{
			itemView = new SimpleCallLogItemView(getContext());
		}
		itemView.bind(getItem(position));
		return itemView;
	}
	
	
}
