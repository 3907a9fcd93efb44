package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.SMSBean;
import com.zalvafen.echo.ui.account.utils.DateUtils;
import com.zalvafen.echo.ui.sms.ImageLoader;
import com.zalvafen.echo.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for SMS conversation rows; rows are recycled and their child views are cached in a
 * ViewHolder kept in the row's tag.
 */
public class SmsListAdapter extends BaseAdapter {

	private static final String TAG = SmsListAdapter.class.getName();
	
	public final class ViewHolder {
		public TextView nameText, numberText, dateText, contentText,unreadText;
		public ImageView imageView;
	}

	private LayoutInflater inflater;
	private List<SMSBean> smsList;
	private Context context;
	private boolean hideUnread = false;

	public SmsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		smsList = new ArrayList<SMSBean>();
		this.context = context;
	}

	public boolean isHideUnread() {
		return hideUnread;
	}

	public void setHideUnread(boolean hideUnread) {
		this.hideUnread = hideUnread;
	}

	/**
	 * Keeps the caller's list itself, so addSms and removeSms change that same list. Nothing here
	 * calls notifyDataSetChanged, so the caller must.
	 */
	public void setSmsList(List<SMSBean> smsList) {
		this.smsList = smsList;
	}

	public void addSms(SMSBean smsbean) {
		smsList.add(smsbean);
	}

    /**
     * position must be in 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeSms(int position) {
    	smsList.remove(position);
	}

	@Override
	public int getCount() {
		return smsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getSms(position);
	}

	public SMSBean getSms(int position) {
		return smsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger2.log(TAG, "getView " + position + " " + convertView);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_sms_list_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.numberText = (TextView) convertView.findViewById(R.id.number);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.qcb);
			holder.unreadText = (TextView) convertView.findViewById(R.id.unread);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// With a name, the address goes on the second line. Without one, the address takes the
		// name slot and the number line is blanked so a recycled row does not keep an old number.
		String name = smsList.get(position).getName();
		if (!TextUtils.isEmpty(name)) {
			holder.nameText.setText(name);
			holder.numberText.setText(smsList.get(position).getAddress());
		} else {
			holder.nameText.setText(smsList.get(position).getAddress());
			holder.numberText.setText("");
		}

		holder.dateText.setText(DateUtils.formatRelativeTime(smsList.get(
				position).getDate().toString()));
		// Visibility is set in both branches because a recycled row may still carry the previous
		// setting.
		if (hideUnread) {
			holder.unreadText.setVisibility(View.GONE);
		} else {
			holder.unreadText.setVisibility(View.VISIBLE);
		}
		
		String msg_unReadCount = smsList.get(position).getMsg_unReadCount();
		// A null, empty or "0" unread count shows "0 / total" with no badge background. Any other
		// value shows e.g. "3/10" with the badge; note the spacing differs between the two forms.
		if (!TextUtils.isEmpty(msg_unReadCount) && !"0".equals(msg_unReadCount)) {
			holder.unreadText.setText(msg_unReadCount+"/"+smsList.get(position).getMsg_count());
			holder.unreadText.setBackgroundResource(R.drawable.version_bg);
		} else {
			holder.unreadText.setText("0"+" / "+smsList.get(position).getMsg_count());
			holder.unreadText.setBackgroundDrawable(null);
		}
		// The snippet is parsed as HTML, so any markup in it is rendered as styled text.
		holder.contentText.setText(Html.fromHtml(smsList.get(position).getMsg_snippet()));
		ImageLoader.getInstance(context).displayImage(context, smsList.get(position).getImagPath(), holder.imageView);
		return convertView;
	}
}
