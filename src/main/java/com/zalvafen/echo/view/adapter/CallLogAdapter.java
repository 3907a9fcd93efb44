/*
 * Feeds a list view with one row per call record, showing the name or number, a call-type icon, a
 * fixed location text and the date. Rows are inflated once and then reused through a view holder
 * kept in the view's tag. Only the list given to the first constructor is read. The array
 * constructor leaves that list null, so the adapter then reports zero rows.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.CallLogBean;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	private Context context;
	List<CallLogBean> records;
	private String[] nameArray;
	private String[] typeArray;
	private String[] dateArray;

	public CallLogAdapter(Context context, List<CallLogBean> records) {
		this.context = context;
		this.records = records;
	}

	public CallLogAdapter(Context context, String[] nameArray,
			String[] typeArray, String[] dateArray) {
		this.context = context;
		this.nameArray = nameArray;
		this.typeArray = typeArray;
		this.dateArray = dateArray;
	}

	/**
	 * The count comes only from records, and null gives 0, so an adapter built from arrays shows
	 * an empty list.
	 */
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	/**
	 * Returns the position itself rather than the record, so callers that need the bean must index
	 * their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view already carries its holder in its tag, so the findViewById lookups run only
	 * when a row is first inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogViewHolder holder = null;
		if (convertView != null) {
			holder = (CallLogViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.talkrecords_item, null);
			holder = new CallLogViewHolder();
			holder.talker = (TextView) convertView.findViewById(R.id.tv_talker);
			holder.callType = (ImageView) convertView
					.findViewById(R.id.img_calltype);
			holder.callCity = (TextView) convertView
					.findViewById(R.id.tv_call_city);
			holder.callDate = (TextView) convertView
					.findViewById(R.id.tv_call_date);
			convertView.setTag(holder);
		}
		// An empty name makes the row show the number plus the count, e.g. "10086(3)". A named
		// record shows only the name, with no count.
		holder.talker.setText(!TextUtils.isEmpty(records.get(position)
				.getName()) ? records.get(position).getName() : records.get(
				position).getNumber()+"("+records.get(position).getCount()+")");
		// "1" 为来电，"2" 为去电，其余为未接
		if (records.get(position).getType().equals("1")) {
			holder.callType.setBackgroundResource(R.drawable.call_in);
		} else if (records.get(position).getType().equals("2")) {
			holder.callType.setBackgroundResource(R.drawable.call_out);
		} else {
			holder.callType.setBackgroundResource(R.drawable.call_unlisten);
		}
		// Every row gets this same fixed text; no location lookup is made here.
		holder.callCity.setText("查询db获取归属地");
		holder.callDate.setText(records.get(position).getDate());
		return convertView;

	}

	/**
	 * Holds the four child views of one row so that rebinding skips repeated lookups.
	 */
	public static class CallLogViewHolder {
		public TextView callDate;
		public TextView callCity;
		public TextView talker;
		public ImageView callType;
	}

}
