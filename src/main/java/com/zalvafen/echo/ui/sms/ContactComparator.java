package com.zalvafen.echo.ui.sms;

import com.zalvafen.echo.entity.ContactBean;

import java.util.Comparator;

/**
 * Orders contacts for the pickers the same way as the contact list: ContactBean's natural order.
 */
public class ContactComparator implements Comparator<ContactBean> {
	@Override
	public int compare(ContactBean lhs, ContactBean rhs) {
		return lhs.compareTo(rhs);
	}
}
