/*
 * Lists contacts by name and phone number and narrows them to those whose display name contains
 * typed text. setContacts makes the full list and the shown list the same object. The Filter
 * builds a new list of matches from the full list on a background pass and swaps it in as the
 * shown list, so getView, getCount and the add, remove and clear methods then work on that
 * filtered copy.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements Filterable {

	public final class ViewHolder {
		public TextView nameText, numberText;
	}

	private LayoutInflater inflater;
	private List<ContactBean> shownContacts;
	private List<ContactBean> allContacts;
	private Context context;

	public ContactSearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Empty until setContacts or addContact is called, so getCount is 0 before data arrives.
		shownContacts = new ArrayList<ContactBean>();
		this.context = context;
	}

	/**
	 * Both fields point to one list, so until a filter result is published, addContact,
	 * removeContact and clearContacts also change allContacts.
	 */
	public void setContacts(List<ContactBean> contacts) {
		this.allContacts = contacts;
		this.shownContacts = allContacts;
	}

	public void addContact(ContactBean contact) {
		shownContacts.add(contact);
	}
	
	public void clearContacts() {
		shownContacts.clear();
	}

    public void removeContact(int position) {
    	shownContacts.remove(position);
	}

	@Override
	public int getCount() {
		return shownContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactBean getContact(int position) {
		return shownContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newsms_list_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.numberText = (TextView) convertView.findViewById(R.id.number);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(shownContacts.get(position).getDisplayName());
		holder.numberText.setText(shownContacts.get(position).getPhoneNum());

		// The tag is set on every bind, so a newly inflated row stores its holder for later reuse.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Only the shown list is replaced; allContacts is untouched, so a later, shorter
				// filter string can widen the results again.
				shownContacts = (ArrayList<ContactBean>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					// Zero matches invalidate the list instead of just signalling a change.
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				// Matching is by case-sensitive substring: "an" keeps "Diana" but not "Andy". An
				// empty string keeps everyone, since indexOf("") is 0.
				String filterString = charSequence.toString();
				FilterResults results = new FilterResults();
				ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();

				// With no full list set, the result is an empty list with count 0.
				if (allContacts != null && allContacts.size() != 0) {
					for (ContactBean contact : allContacts) {
						String displayName = contact.getDisplayName();
						if (displayName.indexOf(filterString) > -1) {
							contacts.add(contact);
						}
					}
				}
				results.values = contacts;
				results.count = contacts.size();
				return results;
			}
		};
	}
}
