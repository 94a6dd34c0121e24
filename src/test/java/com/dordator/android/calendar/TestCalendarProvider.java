package com.dordator.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Robolectric has no calendar provider: this one, registered for com.android.calendar by the
 * tests only, keeps calendars, events and reminders in an in-memory SQLite database. Like the
 * system provider, a delete that is not from a sync adapter only flags events deleted.
 */
public class TestCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, account_name TEXT,"
                + " account_type TEXT, ownerAccount TEXT, name TEXT, calendar_displayName TEXT, visible INTEGER,"
                + " calendar_color INTEGER, calendar_color_index TEXT, calendar_access_level INTEGER, sync_events INTEGER,"
                + " calendar_timezone TEXT, canOrganizerRespond INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, sync_data1 TEXT,"
                + " calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, allDay INTEGER,"
                + " eventTimezone TEXT, dtstart INTEGER, dtend INTEGER, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(),
                db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("events") && uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER) == null) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return db.update(table, deleted, selection, args);
        }
        return db.delete(table, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
