/*
 * Shows a mixed list of call and message records. Each row gets a label and icon chosen by the
 * record's layout id, the phone number, and the date turned into relative time by DateUtils. The
 * adapter keeps its own ArrayList and fills it with addAll, in the constructor and in replaceData.
 * Adding to or removing from the caller's list therefore has no effect until replaceData is
 * called.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.CommunicationBean;
import com.zalvafen.echo.ui.account.utils.DateUtils;

import java.util.ArrayList;

public class CommunicationAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<CommunicationBean> records = new ArrayList<CommunicationBean>();

	private Context context;

	static class CommunicationViewHolder {

		TextView typeText;
		TextView dateText;
		ImageView typeIcon;
		TextView numberText;

	}

	public CommunicationAdapter(Context context,
			ArrayList<CommunicationBean> records) {

		this.context = context;

		this.records.addAll(records);

		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {

		return records.size();
	}

	@Override
	public Object getItem(int position) {

		return records.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CommunicationViewHolder viewHolder = null;

		if (view == null) {

			// Inflating with a null parent drops the layout params set on the row XML's root.
			view = inflater.inflate(R.layout.list_detail_item, null);

			viewHolder = new CommunicationViewHolder();

			viewHolder.typeText = (TextView)view.findViewById(R.id.tv_type);

			viewHolder.dateText = (TextView)view.findViewById(R.id.tv_date);

			viewHolder.typeIcon = (ImageView)view.findViewById(R.id.iv_type);

			viewHolder.numberText = (TextView)view.findViewById(R.id.number);

			view.setTag(viewHolder);
		} else {
			viewHolder = (CommunicationViewHolder) view.getTag();
		}

		// The first three cases are the CallLog.Calls call types; 4 and 5 are handled as received
		// and sent messages, whose content follows the label. Any other value matches no case and
		// leaves the label and icon from whatever record the recycled row showed before.
		switch (records.get(position).getLayoutID()) {

		case CallLog.Calls.INCOMING_TYPE:

			// IN
			viewHolder.typeText.setText("呼入");
			viewHolder.typeIcon
					.setImageResource(R.drawable.detail_call_in);
			break;

		case CallLog.Calls.OUTGOING_TYPE:

			// OUT
			viewHolder.typeText.setText("呼出");
			viewHolder.typeIcon
					.setImageResource(R.drawable.detail_call_out);
			break;

		case CallLog.Calls.MISSED_TYPE:

			// UN
			viewHolder.typeText.setText("未接");
			viewHolder.typeIcon
					.setImageResource(R.drawable.detail_call_un);
			break;

		case 4:// msg-in

			viewHolder.typeText.setText("[接收]: "+records.get(position).getCommunicateContent());

			viewHolder.typeIcon
					.setImageResource(R.drawable.detail_msg_yellow);

			break;
		case 5:// msg-out

			viewHolder.typeText.setText("[发送]: "+records.get(position).getCommunicateContent());

			viewHolder.typeIcon
					.setImageResource(R.drawable.detail_msg_yellow);
			break;

		}

		viewHolder.numberText.setText(records.get(position)
				.getCommunicateNumber());
		
		viewHolder.dateText.setText(DateUtils.formatRelativeTime(records.get(position).getCommunicateDate()));
		
		

		return view;
	}

	/**
	 * Clears before adding so the list holds only the new records, then notifies so the list view
	 * redraws; the elements are copied into the adapter's own list, not the list object itself.
	 */
	public void replaceData(ArrayList<CommunicationBean> list) {

		records.clear();

		records.addAll(list);

		notifyDataSetChanged();

	}

}
