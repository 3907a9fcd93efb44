/*
 * Lists contacts for picking. Each row has a photo, a checked or unchecked mark, and a letter
 * header on the first contact of each initial. The constructor seeds the check states from each
 * contact's selected flag. It also records, for each initial, the position of its first contact
 * and hands that map to the alphabet bar. Check states live in a static map keyed by position, and
 * removeContact shifts them so they stay aligned with the list.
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

public class ContactSelectAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<ContactBean> contacts;
	/**
	 * Maps an uppercase initial, or "#", to a position; containsKey below keeps only the first
	 * position seen for each letter.
	 */
	private HashMap<String, Integer> letterIndex;
	/**
	 * Static, so it is replaced each time an adapter is constructed and shared by every instance.
	 */
	public static Map<Integer, Boolean> checkStates; // 用来装载checkView的状态，用map装载list中所有项的checkView的状态
	public static boolean selectAll = false;

	public ContactSelectAdapter(Context context, List<ContactBean> contacts, QuickAlphabeticBar alpha) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		letterIndex = new HashMap<String, Integer>();
		checkStates = new HashMap<Integer, Boolean>();

		for (int i = 0; i < contacts.size(); i++) {
			checkStates.put(i, false);
			// A selected flag of 1 starts the row checked; any other value leaves it unchecked.
			if (contacts.get(i).getSelected() == 1) {
				checkStates.put(i, true);
			}

			String current = getLetter(contacts.get(i).getFullSpell());

			if (!letterIndex.containsKey(current)) {
				letterIndex.put(current, i);
			}
		}
		alpha.setLetterPositions(letterIndex);
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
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
	 * letterIndex is not shifted, so after a removal its positions point at other contacts.
	 */
	public void removeContact(int position) {
		contacts.remove(position);
		// Moves each later state down one slot: states {0:a,1:b,2:c} with position 1 removed
		// become {0:a,1:c} after the loop, and the stale last key, now equal to contacts.size(),
		// is then dropped.
		for (int i = position; i < contacts.size(); i++) {
			checkStates.put(i, checkStates.get(i + 1));
		}
		checkStates.remove(contacts.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_contact_to_send_list_item, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.qcb);
			holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.numberText = (TextView) convertView.findViewById(R.id.number);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactBean contact = contacts.get(position);
		String name = contact.getDisplayName();
		String number = contact.getPhoneNum();
		String photoPath = contact.getPhotoPath();

		holder.nameText.setText(name);
		// The number is set on the row but kept hidden.
		holder.numberText.setVisibility(View.GONE);
		holder.numberText.setText(number);
		
		ImageLoader.getInstance(context).displayImage(context, photoPath, holder.photoView);
		String current = getLetter(contact.getFullSpell());
		// Position 0 compares against " ", which never equals a letter or "#", so the first row
		// always gets a header.
		String previous = position - 1 >= 0 ? getLetter(contacts.get(position - 1).getFullSpell()) : " ";

		// Expects a state for every shown position; an empty map skips both the check mark and the
		// header.
		if (checkStates.size() > 0) {
			if (checkStates.get(position)) {
				holder.checkView.setVisibility(View.VISIBLE);
				holder.checkView.setImageResource(R.drawable.cb_bg_checked);
			} else {
				holder.checkView.setImageResource(R.drawable.cb_bg_unchecked);
			}

			if(!previous.equals(current)){
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.alphaText.setText(current);
			}else{
				holder.alphaText.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView photoView, checkView;
		TextView alphaText, nameText, numberText;
	}
	
	/**
	 * Returns the first non-space character, uppercased, if it is an ASCII letter, and "#"
	 * otherwise: " bob" gives "B", "3com" gives "#". Any exception, such as from a null input, is
	 * caught and also yields "#".
	 */
	private String getLetter(String str){
		String letter = "#";
		try{
			str = str.toUpperCase();
			if(null == str){
				return letter;
			}else if(0==(str.trim().length())){
				return letter;
			}else{
				str = str.trim().substring(0,1);
				char l = str.trim().charAt(0);
				Pattern p=Pattern.compile("^[A-Za-z]+$");
				if(p.matcher(l+"").matches()){
					letter = l+"";
					letter = l+"";
				}else{
					letter = "#";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return letter;
	}
}
