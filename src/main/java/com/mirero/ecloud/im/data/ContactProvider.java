/*
 * Serves the im_user table of the DatabaseHelper database as a content provider. A static
 * UriMatcher sorts each URI into the whole table or a single user keyed by user_id. For a single
 * user, query, update and delete join that key to the caller's selection through parseSelection.
 * insert accepts only the table URI, and every method opens the database with the same password.
 * Writes notify observers only when a row was actually added or changed.
 */
package com.mirero.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mirero.ecloud.store.DatabaseHelper;

public class ContactProvider extends ContentProvider {
	/**
	 * Built once per class load. It returns 1 or 2 for the two registered patterns and NO_MATCH
	 * for anything else, which falls to the default branch and throws.
	 */
	private static final UriMatcher mMatcher;
	private static final int URI_CONTACT = 1;
	private static final int URI_CONTACT_ITEM = 2;
	// 加密数据库的密码
	private static final String DB_PASSWORD = "YOUR_DB_PASSWORD";
	private static final String TABLE_IM_USER = "im_user";
	static {
		mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONTACT);
		mMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONTACT_ITEM);
	}

	/**
	 * Set in onCreate. The database itself is opened again on each call with DB_PASSWORD.
	 */
	private DatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase(DB_PASSWORD);
		Cursor ret = null;
		switch (mMatcher.match(uri)) {
		case URI_CONTACT:
			ret = db.query(TABLE_IM_USER, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_CONTACT_ITEM:
			String item = uri.getPathSegments().get(1);
			// For item 42 with selection "sex=?", the WHERE clause becomes user_id=42 AND (sex=?),
			// and selectionArgs still bind to the caller's placeholders. With no selection it is
			// just user_id=42.
			ret = db.query(TABLE_IM_USER, projection, Contact.ContactColumns.USER_ID + "=" + item
					+ parseSelection(selection), selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		String ret;
		switch (mMatcher.match(uri)) {
		case URI_CONTACT:
			ret = Contact.Contacts.CONTENT_TYPE;
			break;
		case URI_CONTACT_ITEM:
			ret = Contact.Contacts.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase(DB_PASSWORD);
		if (mMatcher.match(uri) != URI_CONTACT) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		long rowid = db.insert(TABLE_IM_USER, null, values);
		// Item URIs are matched on user_id, so the appended id is the inserted user_id (the row id
		// when none was given). A failed insert returns the id -1 and sends no notification.
		Long userid = values.getAsLong(Contact.ContactColumns.USER_ID);
		Uri ret = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI, rowid > 0 && userid != null ? userid : rowid);
		if (rowid > 0) {
			getContext().getContentResolver().notifyChange(ret, null);
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase(DB_PASSWORD);
		int affectedRows = 0;
		switch (mMatcher.match(uri)) {
		case URI_CONTACT:
			affectedRows = db.delete(TABLE_IM_USER, selection, selectionArgs);
			break;
		case URI_CONTACT_ITEM:
			String item = uri.getPathSegments().get(1);
			// A number too large for a long makes this throw NumberFormatException. An id of 0
			// deletes nothing, returns 0 and sends no notification.
			long itemValue = Long.valueOf(item);
			if (itemValue > 0) {
				affectedRows = db.delete(TABLE_IM_USER, Contact.ContactColumns.USER_ID + "=" + item
						+ parseSelection(selection), selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (affectedRows > 0) {
			// Observers are notified on the URI that was passed in, so listeners on the table URI
			// also hear about item deletes only if they registered for descendants.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return affectedRows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase(DB_PASSWORD);
		int affectedRows = 0;
		switch (mMatcher.match(uri)) {
		case URI_CONTACT:
			affectedRows = db.update(TABLE_IM_USER, values, selection, selectionArgs);
			break;
		case URI_CONTACT_ITEM:
			String item = uri.getPathSegments().get(1);
			// Unlike delete, there is no check on the id here, so an id of 0 is still sent to the
			// database and simply matches any rows with user_id 0.
			affectedRows = db.update(TABLE_IM_USER, values, Contact.ContactColumns.USER_ID + "=" + item
					+ parseSelection(selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (affectedRows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return affectedRows;
	}

	private String parseSelection(String selection) {
		// A null or empty selection adds nothing, so the id test stands alone. Otherwise the
		// wrapping parentheses keep any OR in the caller's clause from escaping the AND.
		if (!TextUtils.isEmpty(selection)) {
			return " AND (" + selection + ")";
		} else {
			return "";
		}
	}
}
