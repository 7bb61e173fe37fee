package com.renrilio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test host: the phone's address book, answering the app's queries as Android's contacts provider does. */
public class PhoneBook extends ContentProvider {

	private static final List<String[]> contacts = new ArrayList<String[]>();
	/** The cursors the app was given (it closes each). */
	static final List<Cursor> given = new ArrayList<Cursor>();

	/** Fills the address book with contacts, each {name, phone, e-mail or null}. */
	public static void fill(String[]... entries) {
		contacts.clear();
		given.clear();
		for (String[] entry : entries)
			contacts.add(entry);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,
					Contacts.PHOTO_URI, Contacts.HAS_PHONE_NUMBER});
			for (int i = 0; i < contacts.size(); i++)
				cursor.addRow(new Object[]{i, "lookup" + i, contacts.get(i)[0], null, 1});
			given.add(cursor);
			return cursor;
		}
		int field = uri.equals(Phone.CONTENT_URI) ? 1 : 2;
		MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
		String[] contact = contacts.get(Integer.parseInt(selectionArgs[0]));
		if (contact[field] != null)
			cursor.addRow(new Object[]{selectionArgs[0], contact[field]});
		given.add(cursor);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
