/*
 * Adapter for contact rows that also builds a map from initial letter to first list position for
 * the alphabet bar. The constructor walks the contacts in order and keeps, for each initial from
 * initialOf, only the first index where it appears, then hands the map to the bar. getView reuses
 * ContactItemView rows, passes the current keyword to each row and binds the contact with its
 * position.
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactAdapter extends ArrayAdapter{
	
	public List<ContactBean> contacts;

	private HashMap<String, Integer> letterIndex;
	
	/**
	 * Starts empty, which rows treat as no search: the number line stays hidden.
	 */
	private String keyword="";
   
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactAdapter(Context context,List<ContactBean> data,QuickAlphabeticBar bar,boolean test) {
		super(context, 0, data);
		this.contacts = data;
		letterIndex=new HashMap<String, Integer>();
		// Example: spellings "ANNA", "ALEX", "BEN" give A→0 and B→2, because ALEX finds A already
		// present; a blank or non-letter start maps to "#".
		for (int i = 0; i < data.size(); i++) {
			String catalog = data.get(i).getFullSpell();
			catalog=initialOf(catalog);
		    if(!letterIndex.containsKey(catalog)){
		    	letterIndex.put(catalog, i);
		    }
		 }  
		bar.setLetterPositions(letterIndex);
	}
	

	
	/**
	 * addContacts and clear change the shared contacts list directly, and neither updates the
	 * letter index or notifies the view, so call notifyDataSetChanged afterwards.
	 */
	public void addContacts(List<ContactBean> result) {
		contacts.addAll(result);
	}

	@Override
	public void clear() {
		contacts.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItemView contactItemView = null;
		if (convertView != null && convertView instanceof ContactItemView) {
			contactItemView = (ContactItemView) convertView;
		} else {
			contactItemView = new ContactItemView(getContext(),contacts);
		}
		ContactBean contact = getContact(position);
		contactItemView.setKeyword(keyword);
		contactItemView.bind(contact, position);

		return contactItemView;
	}

	/**
	 * ArrayAdapter holds the same list as contacts, so this cast returns the bean at that index.
	 */
	public ContactBean getContact(int position) {
		return (ContactBean) super.getItem(position);
	}
	
	
	/**
	 * 获得首字母
	 * 
	 * @param input
	 * @return
	 */
	private String initialOf(String input) {
		// Returns the upper-cased first non-blank character when it is an ASCII letter, otherwise
		// "#": " bob" gives "B" and "1a" gives "#". A null input throws inside the try and also
		// ends as "#".
		String initial = "#";
		
		try {
			input = input.toUpperCase();// 首先转成大写的
			if (input == null) {
				return "#";
			}
			if (input.trim().length() == 0) {
				return "#";
			}
			char c = input.trim().substring(0, 1).charAt(0);// 去掉首尾空格
			// 然后匹配表达式-条件为字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				initial = (c + "");
				initial = (c + "");
			} else {
				// 其他乱码一类
				initial ="#";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return initial;
	}

}
