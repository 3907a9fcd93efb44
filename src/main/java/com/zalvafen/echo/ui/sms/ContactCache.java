package com.zalvafen.echo.ui.sms;

import android.content.Context;
import android.database.Cursor;

import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Number to contact-name lookups over the app's contact table, remembered until the contacts
 * change (clearCache). A number with no contact maps to "".
 */
public class ContactCache {
	private static ContactCache instance;
	private final Context context;
	private final Map<String, String> names = new HashMap<String, String>();

	private ContactCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ContactCache getInstance(Context context) {
		if (instance == null) {
			instance = new ContactCache(context);
		}
		return instance;
	}

	public synchronized void clearCache() {
		names.clear();
	}

	/** The name of the contact holding number in any of its seven number columns, or "". */
	public synchronized String getName(String number) {
		String name = names.get(number);
		if (name == null) {
			name = "";
			Cursor c = context.getContentResolver().query(ContactColumns.CONTENT_URI, new String[] { "name" },
					"data = ? or data1 = ? or data2 = ? or data3 = ? or data4 = ? or data5 = ? or data6 = ?",
					new String[] { number, number, number, number, number, number, number }, null);
			if (c != null) {
				if (c.moveToFirst() && c.getString(0) != null) {
					name = c.getString(0);
				}
				c.close();
			}
			names.put(number, name);
		}
		return name;
	}
}
