package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial-pad results: each row shows the name and the matched number, with the digits typed so far
 * shown in red. Without a search it lists the contacts, then the call-log numbers.
 */
public class ContactListAdapter2 extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<ContactBean> contacts = new ArrayList<ContactBean>();
	private List<String> callLogNumbers = new ArrayList<String>();
	private List<ContactBean> rows = new ArrayList<ContactBean>();
	private String searchText = "";

	public ContactListAdapter2(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setContacts(List<ContactBean> contacts) {
		this.contacts = contacts;
		showAll();
	}

	public void setCallLogNumbers(List<String> numbers) {
		callLogNumbers = numbers;
		showAll();
	}

	public void setSearchResult(List<ContactBean> result, String searchText) {
		rows = new ArrayList<ContactBean>(result);
		this.searchText = searchText;
		notifyDataSetChanged();
	}

	private void showAll() {
		rows = new ArrayList<ContactBean>(contacts);
		for (String number : callLogNumbers) {
			ContactBean bean = new ContactBean();
			bean.setDisplayName(number);
			bean.setMatchedNumber(number);
			rows.add(bean);
		}
		searchText = "";
		notifyDataSetChanged();
	}

	public ContactBean getContactAt(int position) {
		return rows.get(position);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getContactAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_t9_list_item, null);
		}
		ContactBean bean = rows.get(position);
		String number = bean.getMatchedNumber() != null ? bean.getMatchedNumber() : bean.getPhoneNum();
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getDisplayName());
		// A T9 match shows the spelling it matched, its letters at the same places as the keys
		int type = TextUtils.isEmpty(searchText) ? 0 : bean.getSearchType();
		String spell = type == 1 ? bean.getFullSpell() : type == 2 ? bean.getFirstSpell() : bean.getPinyin();
		String keys = type == 1 ? bean.getFullSpellNumber() : type == 2 ? bean.getFormattedNumber() : null;
		show((TextView) convertView.findViewById(R.id.pinyin), spell, keys == null ? -1 : keys.indexOf(searchText));
		show((TextView) convertView.findViewById(R.id.number), number, keys != null || number == null
				|| TextUtils.isEmpty(searchText) ? -1 : number.indexOf(searchText));
		return convertView;
	}

	private void show(TextView view, String text, int start) {
		if (start < 0) {
			view.setText(text);
		} else {
			int end = start + searchText.length();
			view.setText(Html.fromHtml(text.substring(0, start) + "<font color=red>" + text.substring(start, end)
					+ "</font>" + text.substring(end)));
		}
	}
}
