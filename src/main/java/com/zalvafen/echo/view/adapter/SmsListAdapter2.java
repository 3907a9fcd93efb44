/*
 * Shows SMS conversations as selectable rows with avatar, name or number, snippet and check mark.
 * The constructor seeds the static selectedMap from each message's selected flag, keyed by
 * position. removeItem shifts those keys down so they keep matching list positions. letterIndex is
 * never filled, so the sections array built from its sorted keys ends up empty.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.SMSBean;
import com.zalvafen.echo.ui.sms.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmsListAdapter2 extends BaseAdapter {
	private Context context;
	private List<SMSBean> messages;
	private HashMap<String, Integer> letterIndex;
	/**
	 * Static and reset by each constructor, so all instances and outside code see the map of the
	 * newest adapter.
	 */
	public static Map<Integer, Boolean> selectedMap;

	public static boolean editMode = false;
	private String[] sections;
	private LayoutInflater inflater;

	public SmsListAdapter2(Context context, List<SMSBean> messages) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messages = messages;
		letterIndex = new HashMap<String, Integer>();
		sections = new String[messages.size()];
		selectedMap = new HashMap<Integer, Boolean>();
		// Every position gets an entry, true only for a selected flag of 1, which getView relies
		// on when it unboxes the value.
		for (int i = 0; i < messages.size(); i++) {
			selectedMap.put(i, false);
			if (messages.get(i).getSelected() == 1)
				selectedMap.put(i, true);
		}

		// letterIndex has no entries at this point, so sorting its keys yields an empty sections
		// array.
		Set<String> keys = letterIndex.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(keys);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the removed position's flag, then pulls each later flag down one key, skipping keys
	 * that are missing. Example: {0=a,1=b,2=c}, remove 0. Key 0 is removed, then i=0 takes b and
	 * i=1 takes c, giving {0=b,1=c}.
	 */
	public void removeItem(int position) {
		messages.remove(position);
		selectedMap.remove(position);
		for (int i = position; i < messages.size(); i++) {
			Boolean next = selectedMap.remove(i + 1);
			if (next != null)
				selectedMap.put(i, next);
		}
	}

	private static class SmsViewHolder {
		ImageView avatar;
		TextView name;
		TextView number;
		TextView content;
		ImageView check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmsViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_sms_list_item, null);
			holder = new SmsViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.check = (ImageView) convertView.findViewById(R.id.check);

			holder.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(holder);
		} else
			holder = (SmsViewHolder) convertView.getTag();

		SMSBean s = messages.get(position);
		String name = s.getName();
		String number = s.getAddress();
		String photoPath = s.getImagPath();

		holder.name.setText(name);
		holder.number.setText(number);

		// 无联系人名称时以号码作为名称显示
		if (!TextUtils.isEmpty(name)) {
			holder.name.setText(name);
			holder.number.setText(messages.get(position).getAddress());
		} else {
			holder.name
					.setText(messages.get(position).getAddress());
			holder.number
					.setText("");
		}
		// The snippet is read from the bean directly, so it stays empty or null exactly as the
		// bean holds it.
		holder.content.setText(messages.get(position).getMsg_snippet());

		ImageLoader.getInstance(context).displayImage(context, photoPath,
				holder.avatar);

		// Check state is bound only when the map has entries. A checked row also forces the image
		// visible, while an unchecked row only swaps the image.
		if (selectedMap.size() > 0) {
			if (selectedMap.get(position)) {
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setImageResource(R.drawable.cb_bg_checked);
			} else
				holder.check.setImageResource(R.drawable.cb_bg_unchecked);
		}
		return convertView;
	}

}
