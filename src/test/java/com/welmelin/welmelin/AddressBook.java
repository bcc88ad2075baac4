/*
 * A ContentProvider registered under the contacts authority that answers every query with a single
 * cursor of display names and numbers. set builds that cursor, registers the provider and grants
 * READ_CONTACTS, so it must be called before the app queries contacts. The cursor is static and is
 * shared by every query until set is called again.
 */
package com.welmelin.welmelin;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The phone's address book for the tests: the rows the app's contact queries get, with the permission granted. */
public class AddressBook extends ContentProvider {
	static Cursor rows;

	/** Name, number, name, number... */
	public static void set(String... nameNumber) {
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
		// Arguments are taken in pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < nameNumber.length; i += 2)
			c.addRow(new Object[] { nameNumber[i], nameNumber[i + 1] });
		rows = c;
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The URI, projection, selection and order are all ignored: every query gets the same
		// rows.
		return rows;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
