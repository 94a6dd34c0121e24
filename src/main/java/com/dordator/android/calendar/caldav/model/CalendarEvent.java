/*
 * Holds one CalDAV event resource and mirrors it into Android's calendar provider.
 * parseCalendarData turns the iCalendar text in calendarData into start and end milliseconds, a
 * zone ID, an all-day flag, title, description, location and a reminder offset. insertEvent and
 * updateEvent then write those fields as a sync adapter for the account. They find the local
 * calendar by matching calendarURI against calendar _SYNC_ID, and the local event by matching uri
 * against event _SYNC_ID. The eTag goes into SYNC_DATA1, where getLocalEventTag reads it back.
 * parseCalendarData must run before insert or update, because those methods only read the fields
 * it fills.
 */
package com.dordator.android.calendar.caldav.model;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.io.StringReader;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.component.VEvent;

@SuppressLint("MissingPermission")
public class CalendarEvent {

    private static final String TAG = "CalendarEvent";
    
    public String href;
    public String summary;
    /**
     * Set true by parseCalendarData as soon as one VEVENT is seen, and never set back to false by
     * this class.
     */
    public boolean hasEvent;
    
    /**
     * eTag：标签
     */
    public String eTag;
    
    /**
     * Raw iCalendar text; parseCalendarData throws if it is null or cannot be parsed.
     */
    public String calendarData;
    /**
     * Event resource URI whose string form is the event row's _SYNC_ID for every lookup, insert,
     * update and delete here.
     */
    public URI uri;
    /**
     * URI of the owning collection, matched against the calendar row's _SYNC_ID by getCalendarId.
     */
    public URI calendarURI;
    
    /**
     * Epoch milliseconds held as decimal strings and handed to the provider as DTSTART and DTEND.
     */
    private String startTimeMillis;
    private String endTimeMillis;
    
    /**
     * Reminder offset in minutes taken from the first alarm; zero means insertEvent and
     * updateEvent add no reminder row.
     */
    private int alarmMinutes;
    private boolean allDay;
    private String description;
    private String location;
    /**
     * Zone ID used to convert both start and end into milliseconds, and stored as EVENT_TIMEZONE;
     * it is empty only when TZID is present but empty.
     */
    private String startTimeZone;
    
    /**
     * 冒号后面字符串，\r\n\结束
     */
    private String startDate;
    /**
     * End value text, padded for all-day events the same way as startDate.
     */
    private String endDate;
    
    /**
     * 使用ICal4j库解析事件数据
     */
    public void parseCalendarData() throws Exception {
        StringReader sr = new StringReader(calendarData);
        CalendarBuilder build = new CalendarBuilder();
        Calendar calendar = build.build(sr);

        // Every VEVENT overwrites the same fields, so the last one wins. allDay, summary,
        // description, location and alarmMinutes are not cleared, so values from an earlier
        // event survive when a later one lacks them.
        for (Iterator i = calendar.getComponents("VEVENT").iterator(); i.hasNext(); ) {
            hasEvent = true;
            VEvent event = (VEvent) i.next();
            // 开始日期
            startDate = event.getStartDate().getValue();
            /**
             * 获取当前起始属性的参数key=VALUE的值
             * BEGIN:VCALENDAR 
             *      BEGIN:VEVENT
             *      DTSTART;VALUE=DATE:20201214
             *      DTEND;VALUE=DATE:20201214
             *      DESCRIPTION:\nHERE
             *      UID:9611J32C - 42114374 - 0
             *      SUMMARY:test
             *      LAST - MODIFIED:20151214T082241Z
             *      STATUS:CONFIRMED
             *      SEQUENCE:0
             *      TRANSP:TRANSPARENT
             *      LOCATION:深圳
             *      END:VEVENT
             * END:VCALENDAR
             *
             * 参数（parameter）是属性的限定性信息。参数信息以“参数名=参数值”的形式出现。参数值可以有引号引用起来，也可以没有。若含有分隔符，则必须引用起来。
             * 参数名不区分大小写。一般参数值也不分大小写。
             * 大多数参数都是可选的，某些属性有默认参数值。有些参数只由指定属性使用。格式定义为属性的一部分。
             */
            Parameter parAllDay = event.getStartDate().getParameter("VALUE");
            // A DATE start such as 20201214 becomes 20201214T000000Z, midnight UTC, so the
            // positional parsing below can read hour, minute and second from it.
            if (parAllDay != null) {
                if ("DATE".equals(parAllDay.getValue())) {
                    allDay = true;
                    startDate = startDate + "T000000Z";
                }
            }

            //  取得日历参数时区
            Parameter propTZ = event.getStartDate().getParameter("TZID");
            if (propTZ != null) {
                startTimeZone = propTZ.getValue();
            } else {
                // Without TZID a UTC time (trailing Z, as all-day events get above) is read in UTC
                // and a floating time in the device zone, so the DateTime branch below runs only
                // when TZID is present but empty.
                startTimeZone = allDay || startDate.endsWith("Z") ? "UTC" : TimeZone.getDefault().getID();
            }

            // Digits are read by position from yyyyMMddTHHmmss, and a trailing Z is ignored
            // because the zone comes from startTimeZone. Example: 20201214T083000 in UTC gives
            // 1607934600000. A value shorter than 15 characters makes substring throw, which ends
            // the parse.
            if (!startTimeZone.equals("")) {
                // 取日程起始毫秒
                int Year = Integer.parseInt(startDate.substring(0, 4));
                int Month = Integer.parseInt(startDate.substring(4, 6))-1;
                int Day = Integer.parseInt(startDate.substring(6, 8));
                int Hour = Integer.parseInt(startDate.substring(9, 11));
                int Minute = Integer.parseInt(startDate.substring(11, 13));
                int Second = Integer.parseInt(startDate.substring(13, 15));

                // 将日程起始化成相对于UTC的毫秒。这里构造日历型要注意，月份要减1，
                java.util.Calendar cal = GregorianCalendar.getInstance(
                        TimeZone.getTimeZone(startTimeZone));

                cal.set(Year, Month , Day, Hour, Minute, Second);
                // getInstance starts from the current time and set leaves milliseconds untouched,
                // so clearing them keeps the result on a whole second.
                cal.set(java.util.Calendar.MILLISECOND, 0);

                startTimeMillis = "" + cal.getTimeInMillis();
            } else {
                // Reached only when TZID is empty; ical4j's DateTime then parses the text itself.
                startTimeMillis = "" + new DateTime(startDate).getTime();
            }

            // 日程结束日期（全天的同开始一样补成 UTC 零点）
            {
                // The end is converted in the start's zone, not its own TZID, and all-day ends get
                // the same midnight-UTC padding as the start.
                endDate = event.getEndDate().getValue() + (allDay ? "T000000Z" : "");
                if (!startTimeZone.equals("")) {
                    int Year = Integer.parseInt(endDate.substring(0, 4));
                    int Month = Integer.parseInt(endDate.substring(4, 6))-1;
                    int Day = Integer.parseInt(endDate.substring(6, 8));
                    int Hour = Integer.parseInt(endDate.substring(9, 11));
                    int Minute = Integer.parseInt(endDate.substring(11, 13));
                    int Second = Integer.parseInt(endDate.substring(13, 15));

                    java.util.Calendar cal = GregorianCalendar.getInstance(
                            TimeZone.getTimeZone(startTimeZone));

                    cal.set(Year, Month, Day, Hour, Minute, Second);
                    cal.set(java.util.Calendar.MILLISECOND, 0);

                    endTimeMillis = "" + cal.getTimeInMillis();
                } else {
                    endTimeMillis = "" + new DateTime(endDate).getTime();
                }
            }

            if (event.getSummary() != null) {
                // 事件摘要
                summary = event.getSummary().getValue();
            }
            if (event.getDescription() != null) {
                // 事件描述
                description = event.getDescription().getValue();
            }

            if (event.getLocation() != null) {
                // 事件地点
                location = event.getLocation().getValue();
            }

            // 提醒
            if (event.getAlarms().size() > 0) {
                // Only the first alarm is used. Its trigger duration is folded into minutes, so 1
                // day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590. The sign and the
                // seconds are dropped, so a trigger 15 minutes before the start yields 15.
                String trigger = event.getAlarms().get(0).getTrigger().toString();
                Dur dur = event.getAlarms().get(0).getTrigger().getDuration();
                int minutes = dur.getMinutes();
                int hour = dur.getHours();
                int day = dur.getDays();
                alarmMinutes = hour * 60 + minutes + 24 * 60 * day;
                
                Log.d(TAG, "trigger = " + trigger);
                Log.d(TAG, "alarmMinutes = " + alarmMinutes);
            }
        }
    }
    
    /**
     * 获取本地日历ID
     */
    public long getCalendarId(Context context) {
        // Returns the provider _ID of the first calendar whose _SYNC_ID equals calendarURI, or -1
        // when none matches; insertEvent and updateEvent stop when they get -1.
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Calendars.CONTENT_URI;
        
        String selection = 
        		CalendarContract.Calendars._SYNC_ID + " = ?";
        String[] selectionArgs = { 
        		calendarURI.toString() };
        
        Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
        int count = cur.getCount();
        long id = -1;
        // Checking the count before moving means an empty result leaves id at -1.
        if (count != 0 && cur.moveToNext()) {
            id = cur.getLong(
            		cur.getColumnIndex(CalendarContract.Calendars._ID));
        }
        cur.close();
        return id;
    }
    
    /**
     * 获取本地日历事件ID
     */
    public long getEventId(Context context) {
        // Does the same lookup against events keyed by uri, and returns -1 when the event has no
        // local row.
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._SYNC_ID + " = ?";
        String[] selectionArgs = { CalendarEvent.this.uri.toString() };
        Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
        int count = cur.getCount();
        long id = -1;
        if (count != 0 && cur.moveToNext()) {
            id = cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID));
        }
        cur.close();
        return id;
    }
    
    /**
     * Reads back the eTag stored in SYNC_DATA1 for the local event with this uri, or returns null
     * when no row matches.
     */
    public String getLocalEventTag(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._SYNC_ID + " = ?";
        String[] selectionArgs = { CalendarEvent.this.uri.toString() };
        Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
        int count = cur.getCount();
        String eventTag = null;
        if (count != 0 && cur.moveToNext()) {
            eventTag = cur.getString(cur.getColumnIndex(CalendarContract.Events.SYNC_DATA1));
        }
        cur.close();
        return eventTag;
    }
    
    /**
     * 插入本地日历事件，返回事件ID
     */
    public long insertEvent(Context context, Account account) {
        long calID = getCalendarId(context);
        if (calID == -1) {// 日历不存在，不存在插入事件的逻辑
            return -1;
        }

        // Every field comes from parseCalendarData, and a field it never set is written as null.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // 同步ID
        values.put(CalendarContract.Events._SYNC_ID, uri.toString());
        // Storing the eTag on the row is what lets getLocalEventTag return it later.
        values.put(CalendarContract.Events.SYNC_DATA1, this.eTag);
        //事件名称
        values.put(CalendarContract.Events.TITLE, summary);
        //描述
        values.put(CalendarContract.Events.DESCRIPTION, description);
        //地点 eventLocation
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        //是否全天
        values.put(CalendarContract.Events.ALL_DAY, allDay ? "1" : "0");
        //日历Id
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        //事件时区
        values.put(CalendarContract.Events.EVENT_TIMEZONE, startTimeZone);
        //开始时间
        values.put(CalendarContract.Events.DTSTART, startTimeMillis);
        //结束时间
        values.put(CalendarContract.Events.DTEND, endTimeMillis);
        
        // The provider lets only callers marked as sync adapters for the account write _SYNC_ID
        // and SYNC_DATA1, so the insert goes through this URI.
        Uri insertUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI,account.name, account.type);
        Uri result = cr.insert(insertUri, values);
        long id = -1;
        if (result != null) {
            // The new row's ID is the last path segment of the returned URI, so .../events/42
            // gives 42.
            id = Long.parseLong(result.getLastPathSegment());
        }
        
        //设置提醒
        if (alarmMinutes > 0 && id != -1) {
            ContentValues alarmValues = new ContentValues();
            alarmValues.put(CalendarContract.Reminders.EVENT_ID, id);
            alarmValues.put(CalendarContract.Reminders.MINUTES, alarmMinutes);
            alarmValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri alarmResult = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, alarmValues);
            if (alarmResult == null) {
                id = -1;
            }
        }
        return id;
    }
    
    /**
     * Deletes every reminder row of the given event and returns how many were removed.
     */
    private int deleteAlarm(Context context, long eventId) {
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Reminders.CONTENT_URI;
        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        String[] selectionArgs = { eventId + "" };
        return cr.delete(cUri, selection, selectionArgs);
    }
    
    /**
     * Rewrites the local row matched by uri with freshly parsed fields, then replaces its
     * reminders. It returns the updated row count, or -1 when the calendar is missing or the new
     * reminder fails to insert.
     */
    public int updateEvent(Context context, Account account) {
        long calID = getCalendarId(context);
        if (calID == -1) {
            return -1;
        }
        
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events._SYNC_ID, uri.toString());
        values.put(CalendarContract.Events.SYNC_DATA1, this.eTag);
        
        values.put(CalendarContract.Events.TITLE, summary);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? "1" : "0");
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, startTimeZone);
        values.put(CalendarContract.Events.DTSTART, startTimeMillis);
        values.put(CalendarContract.Events.DTEND, endTimeMillis);

        // When the event has no local row, eventID is -1, so the update and the reminder delete
        // match nothing.
        long eventID = getEventId(context);
        Uri updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI,account.name, account.type);
        if (updateUri == null) {
            return -1;
        }
        
        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = { eventID + "" };

        int rows = cr.update(updateUri, values, selection, selectionArgs);
        // Old reminders are cleared before one is added, so reminders do not pile up across
        // updates; with alarmMinutes 0 the event is left with none.
        deleteAlarm(context, eventID);
        if (alarmMinutes > 0) {
            ContentValues alarmValues = new ContentValues();
            alarmValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            alarmValues.put(CalendarContract.Reminders.MINUTES, alarmMinutes);
            alarmValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri alarmResult = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, alarmValues);
            if (alarmResult == null) {
                rows = -1;
            }
        }
        return rows;
    }
    
    /**
     * Returns true when any local event row has a _SYNC_ID equal to uri.
     */
    public boolean checkEvent(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._SYNC_ID + " = ?";
        String[] selectionArgs = { CalendarEvent.this.uri.toString() };
        Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
        int count = cur.getCount();
        cur.close();
        return count != 0;
    }
    
    /**
     * Deletes the matched rows through the plain events URI, without sync-adapter parameters, and
     * returns the provider's count.
     */
    public int deleteEvent(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri cUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._SYNC_ID + " = ?";
        String[] selectionArgs = { CalendarEvent.this.uri.toString() };
        return cr.delete(cUri, selection, selectionArgs);
    }

    /**
     * Adding the query parameters
     *
     */
    private static Uri asSyncAdapter(Uri uri, String account,String accountType) {
        // Appends caller_is_syncadapter=true plus the account name and type, which the provider
        // needs before it accepts sync-adapter writes.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }
}
