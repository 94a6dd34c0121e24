package com.dordator.android.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no calendar provider: this one, registered for com.android.calendar by the
 * tests only, keeps calendars, events and reminders in an in-memory SQLite database. Like the
 * system provider, a delete that is not from a sync adapter only flags events deleted, and writes
 * need WRITE_CALENDAR.
 */
public class TestCalendarProvider extends ContentProvider {

    /**
     * Created in onCreate with no path, so the database exists only in memory and is gone when the
     * provider is.
     */
    private SQLiteDatabase db;
    /** every cursor handed out, to tell whether the callers closed them */
    public final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Columns carry the CalendarContract column names. A write that names a column missing
        // here fails in SQLite, and insert then returns -1.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, account_name TEXT,"
                + " account_type TEXT, ownerAccount TEXT, name TEXT, calendar_displayName TEXT, visible INTEGER,"
                + " calendar_color INTEGER, calendar_color_index TEXT, calendar_access_level INTEGER, sync_events INTEGER,"
                + " calendar_timezone TEXT, canOrganizerRespond INTEGER)");
        // deleted defaults to 0, so rows inserted without it count as live until delete sets it to
        // 1.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, sync_data1 TEXT,"
                + " calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, allDay INTEGER,"
                + " eventTimezone TEXT, dtstart INTEGER, dtend INTEGER, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only segment 0 is read, so an id appended to the path is ignored. Callers must choose
        // rows through selection and args.
        Cursor cursor = db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        // Cursors are kept open here so a test can check isClosed on each one afterwards.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        writable();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(),
                db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        writable();
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        writable();
        String table = uri.getPathSegments().get(0);
        // Only events are soft-deleted; calendars and reminders are always removed. Any value of
        // the parameter, even "false", makes it count as a sync-adapter call, and then the events
        // rows are really deleted.
        if (table.equals("events") && uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER) == null) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return db.update(table, deleted, selection, args);
        }
        return db.delete(table, selection, args);
    }

    private void writable() {
        // query never calls this check, so reads work without the permission while every write
        // throws first.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires android.permission.WRITE_CALENDAR");
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
