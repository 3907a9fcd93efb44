/*
 * Lists call-log entries, reusing a row only when it is already a CallLogItemView and otherwise
 * building a new one, then binding the entry at that position.
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvafen.echo.entity.CallLogBean;

import java.util.List;

public class CallLogAdapter extends ArrayAdapter<CallLogBean>{

	public List<CallLogBean> callLogs;
	
	public CallLogAdapter(Context context, List<CallLogBean> data) {
		super(context,0,data);
		// callLogs is the same list handed to ArrayAdapter, so other classes that remove from it
		// change what this adapter shows.
		this.callLogs = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogItemView itemView = null;
		if(convertView!=null && convertView instanceof CallLogItemView){
			itemView = (CallLogItemView) convertView;
		}else{
			itemView = new CallLogItemView(getContext());
		}
		itemView.bind(getItem(position));
		return itemView;
	}
	
	
}
