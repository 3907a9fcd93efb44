/*
 * Shows contacts as selectable rows with avatar, name, number, check mark and an alphabetic
 * section header. The constructor copies each contact's selected flag into the static selectedMap,
 * keyed by position. It also maps each first pinyin letter to the first position that has it and
 * passes that map to the QuickAlphabeticBar. getView shows a header only when a row's initial
 * differs from the row above, so the list is expected to be sorted by spelling. removeItem shifts
 * selectedMap's keys so they keep matching list positions.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.ImageLoader;
import com.zalvafen.echo.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private List<ContactBean> contacts;
	private HashMap<String, Integer> letterIndex;
	/**
	 * Static, so every instance shares it, and each new adapter replaces it; other code reads and
	 * writes it by position.
	 */
	public static Map<Integer, Boolean> selectedMap;

	public static boolean editMode = false;
	private String[] sections;
	private LayoutInflater inflater;

	public ContactListAdapter(Context context, List<ContactBean> contacts1,
			QuickAlphabeticBar alpha) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.contacts = contacts1;
		letterIndex = new HashMap<String, Integer>();
		sections = new String[contacts1.size()];
		selectedMap = new HashMap<Integer, Boolean>();
		// Every position gets an entry, true only when the bean's flag is 1, because getView
		// unboxes selectedMap.get(position) for each row.
		for (int i = 0; i < contacts1.size(); i++) {
			selectedMap.put(i, false);
			if (contacts1.get(i).getSelected() == 1)
				selectedMap.put(i, true);
			String currentStr = getInitial(contacts1.get(i).getFullSpell());
			if (!letterIndex.containsKey(currentStr)) {
				letterIndex.put(currentStr, i);
			}

		}
		letterIndex = new HashMap<String, Integer>();
		// Only the first position per initial is kept. For initials A, A, B the map becomes {A=0,
		// B=2}.
		for (int i = 0; i < contacts1.size(); i++) {
			String currentStr = getInitial(contacts1.get(i).getFullSpell());
			if (!letterIndex.containsKey(currentStr)) {
				letterIndex.put(currentStr, i);
			}
		}
		// The bar gets the initial-to-position map, so touching a letter can jump to that letter's
		// first contact.
		alpha.setLetterPositions(letterIndex);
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

	/**
	 * Moves each later flag down one key, then drops the last key. Example: {0=a,1=b,2=c}, remove
	 * 1. The list size is now 2, the loop sets 1=c, and key 2 is removed, leaving {0=a,1=c}.
	 */
	public void removeItem(int position) {
		contacts.remove(position);
		for (int i = position; i < contacts.size(); i++) {
			selectedMap.put(i, selectedMap.get(i + 1));
		}
		selectedMap.remove(contacts.size());
	}

	private static class ContactViewHolder {
		ImageView avatar;
		TextView alpha;
		TextView name;
		TextView number;
		ImageView check;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.select_contact_to_send_list_item, null);
			holder = new ContactViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else
			holder = (ContactViewHolder) convertView.getTag();

		ContactBean c = contacts.get(position);
		String name = c.getDisplayName();
		String number = c.getPhoneNum();
		String photoPath = c.getPhotoPath();

		holder.name.setText(name);
		holder.number.setText(number);

		ImageLoader.getInstance(context).displayImage(context, photoPath,
				holder.avatar);
		// 当前汉语拼音首字母与上一条的首字母（不存在时为“ ”）
		String currentStr = getInitial(c.getFullSpell());
		String previewStr = (position - 1) >= 0 ? getInitial(contacts.get(
				position - 1).getFullSpell()) : " ";
		// Check state and header are bound only when the map has entries. A checked row also
		// forces the image visible, while an unchecked row only swaps the image.
		if (selectedMap.size() > 0) {
			if (selectedMap.get(position)) {
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setImageResource(R.drawable.cb_bg_checked);
			} else
				holder.check.setImageResource(R.drawable.cb_bg_unchecked);
			// Position 0 is compared with a space, which getInitial never returns, so the first
			// row always shows its header.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else
				holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the first non-blank character, uppercased, when it is an ASCII letter, and "#"
	 * otherwise. For example "zhang san" gives "Z", and "123" or "" gives "#". A null spelling
	 * throws inside the try, and the stack trace is printed, so it also ends as "#".
	 */
	private String getInitial(String spell) {
		String initial = "#";// 默认为#
		try {
			spell = spell.toUpperCase();
			if (spell == null) {
				initial = "#";
			} else if (spell.trim().length() == 0) {
				initial = "#";
			} else {
				char pinyingchar = spell.trim().substring(0, 1).charAt(0);
				Pattern p = Pattern.compile("^[A-Za-z]+$");
				if (p.matcher(new StringBuilder().append(pinyingchar).toString()).matches()) {
					initial = new StringBuilder().append(pinyingchar).toString();
					initial = new StringBuilder().append(pinyingchar).toString();
				} else {
					initial = "#";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initial;
	}

}
