/*
 * Shows a list of ContactBean rows, each with the contact's display name and a photo loaded
 * through ImageLoader. getView inflates the row layout only when no view is recycled, and keeps
 * the name and icon views in a ViewHolder stored as the view's tag. After setFilterText,
 * highlightMatch wraps the part of each name that matches the filter in a red font tag, and
 * Html.fromHtml turns that into styled text. getView uses the inflater and context, and only the
 * two-argument constructor sets them.
 */
package com.zalvafen.echo.ui.address;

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
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.ImageLoader;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ContactBean> contacts;
	private String filterText;

	public ContactsAdapter(ArrayList<ContactBean> contacts) {
		super();
		this.contacts = contacts;

	}

	public ContactsAdapter(Context context, ArrayList<ContactBean> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
		this.inflater = LayoutInflater.from(context);

	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;

	}

	/**
	 * 将源字符串增加颜色
	 * 
	 * @param source
	 *            (人名)
	 * @param subString
	 *            (过滤的字符串)
	 * @return (加入颜色标签的字符串)
	 */
	private String highlightMatch(String source, String subString) {
		// Starts from the escaped whole name, so an empty filter, or any exception below, returns
		// the name with no highlight.
		StringBuilder builder = new StringBuilder(TextUtils.htmlEncode(source));
		try {
			if (!TextUtils.isEmpty(subString)) {// 若过滤的字符串不为空则进行后续处理，否则返回源串
				// The match ignores case and only the first match is marked. With no match,
				// indexOf gives -1, substring throws, and the catch keeps the plain name. For
				// "Anna Lee" and "lee", begin is 5 and end is 8, giving "Anna <font
				// color=red>Lee</font>".
				int subStringBegin = source.toLowerCase().indexOf(
						subString.toLowerCase());
				int subStringEnd = subStringBegin + subString.length();

				String highlighted = TextUtils.htmlEncode(source.substring(0, subStringBegin))
						+ "<font color=red>"
						+ TextUtils.htmlEncode(source.substring(subStringBegin, subStringEnd))
						+ "</font>"
						+ TextUtils.htmlEncode(source.substring(subStringEnd));
				builder = new StringBuilder(highlighted);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picturecontacts_item, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_main_item_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_main_item_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			String name = contacts.get(position).getDisplayName();
			holder.nameView.setText(Html.fromHtml(highlightMatch(name,
					filterText)));
			ImageLoader.getInstance(context).displayImage(context, contacts.get(position).getPhotoPath(), holder.iconView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView nameView;
		public ImageView iconView;
	}

}
