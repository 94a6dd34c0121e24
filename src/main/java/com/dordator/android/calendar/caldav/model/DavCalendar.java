/*
 * Describes one remote calendar collection and creates or finds its local counterpart in Android's
 * calendar provider. createCalendar inserts a visible, read-only, syncing calendar as a sync
 * adapter for the account. That calendar is keyed by uri in _SYNC_ID and uses the device's default
 * zone. getCalendarId finds it again by the same key. The stored color comes from calendarColor
 * with any alpha suffix cut off, or from an app resource when calendarColor is null.
 */
package com.dordator.android.calendar.caldav.model;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.R;

import java.net.URI;
import java.util.TimeZone;

public class DavCalendar {
    
    private static final String TAG = "DavCalendar";
    
    public String href;
    public String displayname;
    /**
     * Hex color text, either seven or nine characters as getCalendarColorWithoutAlpha handles it,
     * or null.
     */
    public String calendarColor;
    public String cTag;
    /**
     * Collection URI; its string form is the calendar's _SYNC_ID, the same key
     * CalendarEvent.getCalendarId matches with its calendarURI.
     */
    public URI uri;

    /**
     * Inserts a new calendar row on every call and does not look for an existing one first.
     */
    public void createCalendar(Context context, Account account) {
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar");
        // get calendar timezone
        TimeZone timeZone = TimeZone.getDefault();
        // calendar values
        ContentValues value = new ContentValues();

        value.put(CalendarContract.Calendars._SYNC_ID, uri.toString());
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...SYNC_ID = " + uri.toString());

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...ACCOUNT_NAME = " + account.name);

        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...ACCOUNT_TYPE = " + account.type);

        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...OWNER_ACCOUNT = " + account.name);

        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayname);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_DISPLAY_NAME = " + displayname);

        value.put(CalendarContract.Calendars.VISIBLE, 1);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...VISIBLE = 1");

        //移除透明度（服务器没给颜色时用本应用日历的颜色）
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, calendarColor == null
                ? context.getResources().getColor(R.color.schedule_title_text_blue) : Color.parseColor(getCalendarColorWithoutAlpha()));
        // The logged text is the stripped color, or null when the resource color was used.
        // Color.parseColor reads #RRGGBB as opaque, so #FF0000 gives 0xFFFF0000, and it throws
        // IllegalArgumentException on text it cannot parse.
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_COLOR = " + getCalendarColorWithoutAlpha());

        value.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, "");

        // Marks the calendar read-only in the provider's access levels.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);

        // SYNC_EVENTS=1 keeps this calendar's events stored on the device.
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_TIME_ZONE = " + timeZone.getID());
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The provider lets only sync adapters insert calendars and set _SYNC_ID, so the insert
        // carries these three parameters.
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...insert result = " + result);
        if (result != null) {
            ContentUris.parseId(result);
        }
    }

    /**
     * Returns the _ID of the first calendar whose _SYNC_ID is this uri, or -1 when none matches.
     */
    @SuppressLint("MissingPermission")
    public long getCalendarId(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Calendars.CONTENT_URI;
        String selection = CalendarContract.Calendars._SYNC_ID + " = ?";
        String[] selectionArgs = { DavCalendar.this.uri.toString() };
        Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
        int count = cur.getCount();
        long id = -1;
        if (count != 0 && cur.moveToNext()) {
            id = cur.getLong(cur.getColumnIndex(CalendarContract.Calendars._ID));
        }
        cur.close();
        return id;
    }

    /**
     * Example: #3366FFCC has 9 characters and gives #3366FF, which createCalendar then parses as
     * an opaque color.
     */
    public String getCalendarColorWithoutAlpha() {
        // Only "#RRGGBBAA" carries an alpha to cut; "#RRGGBB" and a missing color stay as they are.
        return calendarColor != null && calendarColor.length() == 9 ? calendarColor.substring(0, calendarColor.length() - 2) : calendarColor;
    }

    @Override
    public String toString() {
        return "DavCalendar{" +
                "href='" + href + '\'' +
                ", displayname='" + displayname + '\'' +
                ", calendarColor='" + calendarColor + '\'' +
                ", cTag='" + cTag + '\'' +
                ", uri=" + uri +
                '}';
    }
}
