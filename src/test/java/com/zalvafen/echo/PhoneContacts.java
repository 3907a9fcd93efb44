package com.zalvafen.echo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's part: the phone's own contact book (authority com.android.contacts), which Robolectric lacks. Raw
 * contacts, their data rows (name, phone) and the data/phones view that the app reads, in an in-memory database.
 */
public class PhoneContacts extends ContentProvider {
	private SQLiteDatabase db;

	/** Installs an empty contact book for the running test. */
	public static PhoneContacts install() {
		return Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE TRIGGER raw_gone AFTER DELETE ON raw_contacts BEGIN"
				+ " DELETE FROM data WHERE raw_contact_id = old._id; END");
		db.execSQL("CREATE VIEW phones AS SELECT *, display_name AS sort_key, raw_contact_id AS contact_id,"
				+ " raw_contact_id AS lookup FROM (SELECT p._id, p.raw_contact_id, p.mimetype, p.data1, 0 AS photo_id,"
				+ " (SELECT coalesce(n.data1, n.data2) FROM data n WHERE n.raw_contact_id = p.raw_contact_id"
				+ " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name"
				+ " FROM data p WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2')");
		return true;
	}

	/** Adds a contact with one phone number, as the phone's contacts app would. */
	public void add(String name, String number) {
		long raw = db.insert("raw_contacts", "account_name", new ContentValues());
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data2) VALUES (?, 'vnd.android.cursor.item/name', ?)",
				new Object[] { raw, name });
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1) VALUES (?, 'vnd.android.cursor.item/phone_v2', ?)",
				new Object[] { raw, number });
	}

	private static String table(Uri uri) {
		return uri.getPath().startsWith("/data/phones") ? "phones" : uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, selection, args, null, null,
				order == null ? null : order.replace("COLLATE LOCALIZED", ""));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (uri.getPathSegments().size() > 1) {
			return db.delete(table(uri), "_id = ?", new String[] { uri.getLastPathSegment() });
		}
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
