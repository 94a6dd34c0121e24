/*
 * Wraps the Android calendar provider around one local calendar account: it finds or creates that
 * account, inserts events with an optional reminder, and looks up, checks and deletes events by
 * id, sync id or calendar. Except deleteAll, the methods taking an Activity check calendar
 * permissions; when one is missing they request it and return a failure value at once, so callers
 * must retry after the grant. The SuppressLint methods make no check and need the permission
 * already held. insertMobileOaEvent goes through checkAndAddCalendarAccount, which uses
 * getFirstMobileOaCalendar and addMobileOaCalendar.
 */
package com.dordator.android.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;

import com.dordator.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarManager {

	/**
	 * One name serves as calendar name, account name, display name and owner; the account name
	 * with the LOCAL type is how getFirstMobileOaCalendar finds the calendar again.
	 */
	private static String CALENDARS_NAME = "移动办公";
	private static String CALENDARS_ACCOUNT_NAME = "移动办公";
	private static String CALENDARS_DISPLAY_NAME = "移动办公";

	// 添加日历账户
	public long checkAndAddCalendarAccount(Activity activity) {
		// Yields the existing calendar id, or -1 when none exists, READ_CALENDAR is missing or the
		// query throws.
		long calId = getFirstMobileOaCalendar(activity);
		if (calId < 0) { // 没有账户，那么增加一个账户
			long addCalId = addMobileOaCalendar(activity);
			if (addCalId >= 0) {
				// After a successful insert the method calls itself, so the returned id is the one
				// read back by account name and type.
				calId = checkAndAddCalendarAccount(activity);
			} else {
				return -1;
			}
		}
		return calId;
	}

	// 获取账户
	public long getFirstMobileOaCalendar(Activity activity) {
		long ret = -1;
		try {
			ContentResolver cr = activity.getContentResolver();
			Uri uri = Calendars.CONTENT_URI;
			// The request is asynchronous, so this call still returns -1 and the caller must try
			// again once the user has answered.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CALENDAR }, 1);
			} else {
				String selection = "((account_name = ?) AND " + "(account_type = ?))";
				String[] selectionArgs = new String[] { CalendarManager.CALENDARS_ACCOUNT_NAME, "LOCAL" };
				Cursor cur = cr.query(uri, null, selection, selectionArgs, null);
				// If several calendars share the account name and type, only the first row's id is
				// returned.
				if (cur.moveToNext()) {
					ret = cur.getLong(cur.getColumnIndex(Calendars._ID));
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@SuppressLint("MissingPermission")
	public long getCalendarId(Context activity, String calendarURI) {
		ContentResolver cr = activity.getContentResolver();
		Uri cUri = Calendars.CONTENT_URI;
		String selection = "(_sync_id = ?)";
		String[] selectionArgs = new String[] { calendarURI };
		Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
		int count = cur.getCount();
		long calId = -1;
		if (count == 0) {
			cur.close();
			return calId;
		} else {
			if (cur.moveToNext()) {
				calId = cur.getLong(cur.getColumnIndex(Calendars._ID));
			}
		}
		cur.close();
		return calId;
	}

	// 根据同步ID查询该账户的事件
	@SuppressLint("MissingPermission")
	public List<Integer> getAllCalendarEventID(Context activity, String calendarURI) {
		// Stays empty when the calendar is not found, has no live events, or the query throws.
		List<Integer> ret = new ArrayList<Integer>();
		try {
			long calId = getCalendarId(activity, calendarURI);
			if (calId != -1) {
				ContentResolver cr = activity.getContentResolver();
				Uri cUri = Events.CONTENT_URI;
				// Rows flagged deleted but not yet purged are skipped.
				String selection = "(calendar_id = ? and deleted = 0)";
				String[] selectionArgs = new String[] { calId + "" };
				Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
				int count = cur.getCount();
				if (count == 0) {
					cur.close();
					return ret;
				} else {
					while (cur.moveToNext()) {
						int eventId = cur.getInt(cur.getColumnIndex(Events._ID));
						ret.add(eventId);
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 根据同步ID查询该账户下事件的syncId
	@SuppressLint("MissingPermission")
	public List<String> getAllCalendarSyncID(Context activity, String calendarURI) {
		List<String> ret = new ArrayList<String>();
		try {
			long calId = getCalendarId(activity, calendarURI);
			if (calId != -1) {
				ContentResolver cr = activity.getContentResolver();
				Uri cUri = Events.CONTENT_URI;
				String selection = "(calendar_id = ? and deleted = 0)";
				String[] selectionArgs = new String[] { calId + "" };
				Cursor cur = cr.query(cUri, null, selection, selectionArgs, null);
				int count = cur.getCount();
				if (count == 0) {
					cur.close();
					return ret;
				} else {
					while (cur.moveToNext()) {
						// Collects the sync id of each live event in the calendar; an event
						// without one adds a null entry.
						String calSyncID = cur.getString(cur.getColumnIndex(Events._SYNC_ID));
						ret.add(calSyncID);
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据事件的syncId删除事件
	 * 
	 * @param context
	 *            上下文对象
	 * @param syncId
	 *            事件的syncId
	 * 
	 */
	@SuppressLint("MissingPermission")
	public int deleteEventBySyncId(Context context, String syncId) {
		ContentResolver cr = context.getContentResolver();
		Uri cUri = Events.CONTENT_URI;
		String selection = "(_sync_id = ?)";
		String[] selectionArgs = new String[] { syncId };
		// Returns the number of rows deleted; with no try block here, provider exceptions reach
		// the caller.
		return cr.delete(cUri, selection, selectionArgs);
	}

	// 添加日历账户
	public long addMobileOaCalendar(Activity activity) {
		long calId = -1;
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, CALENDARS_NAME);
		value.put(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
		value.put(Calendars.ACCOUNT_TYPE, "LOCAL");
		value.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
		value.put(Calendars.VISIBLE, 1);
		// The calendar is created visible, with owner access, SYNC_EVENTS on and the device's
		// current time zone.
		value.put(Calendars.CALENDAR_COLOR, activity.getResources().getColor(R.color.schedule_title_text_blue));
		value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		value.put(Calendars.SYNC_EVENTS, 1);
		value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
		value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Calendars.CONTENT_URI;
		// The account is created only with READ_CALENDAR and WRITE_CALENDAR granted; otherwise the
		// permissions are requested and -1 is returned.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR }, 1);
		} else {
			// Calendars are inserted as a sync adapter, with the account name and type repeated as
			// query parameters, as the provider expects for such calls.
			calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
					.appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
			Uri result = activity.getContentResolver().insert(calendarUri, value);
			if (result != null) {
				// The new calendar id is the last segment of the returned uri; a null uri leaves
				// -1.
				calId = ContentUris.parseId(result);
			}
		}
		return calId;
	}

	// 添加事件日程的事件
	public long insertMobileOaEvent(Activity activity, MyCalendarEvent event) {
		long eventID = -1;
		// Returns -1 for a null activity, or when no calendar account can be found or created,
		// including while permissions are still pending.
		if (activity == null) {
			return eventID;
		}
		long calId = checkAndAddCalendarAccount(activity);
		if (calId < 0) {
			return -1;
		}

		ContentResolver cr = activity.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, event.title);
		values.put(Events.DESCRIPTION, event.description);
		values.put(Events.EVENT_LOCATION, event.location);
		values.put(Events.ALL_DAY, event.allDay);
		values.put(Events.CALENDAR_ID, calId);

		TimeZone timeZone = TimeZone.getDefault();
		// All-day events are stored in UTC with calToUTC times, the end moved one day on; if
		// endTime is local midnight, DTEND becomes UTC midnight of the following day. Timed events
		// keep raw millis and the device zone.
		if (event.allDay == 1) {
			values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
			values.put(Events.DTSTART, calToUTC(event.startTime));
			values.put(Events.DTEND, calToUTC(event.endTime + 1000 * 3600 * 24)); // 这里要+1天才能够显示事件正确
		} else {
			values.put(Events.EVENT_TIMEZONE, timeZone.getID());
			values.put(Events.DTSTART, event.startTime);
			values.put(Events.DTEND, event.endTime);
		}

		// Only WRITE_CALENDAR is checked here, since READ_CALENDAR was already needed for the
		// account lookup; without it the request is issued and -1 returned.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_CALENDAR }, 1);
		} else {
			Uri uri = cr.insert(Events.CONTENT_URI, values);
			if (uri == null) {
				eventID = -1;
				return eventID;
			}
			// The new event id is parsed from the last segment of the returned uri.
			eventID = Long.parseLong(uri.getLastPathSegment());

			// With hasAlarm 1 an alert reminder is added previousMinutes before the start; a null
			// reminder uri makes the method return -1.
			if (event.hasAlarm == 1) {// 判断是否需要提醒
				ContentValues alarmValues = new ContentValues();
				alarmValues.put(Reminders.EVENT_ID, eventID);
				alarmValues.put(Reminders.MINUTES, event.previousMinutes);
				alarmValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				Uri alarmUri = activity.getContentResolver().insert(Reminders.CONTENT_URI, alarmValues);
				if (alarmUri == null) {
					eventID = -1;
					return eventID;
				}
			}
		}
		return eventID;
	}

	/**
	 * 删除一个账户下的所有事件
	 * 
	 * @param activity
	 *            整个Activity，用户上下文对象获取
	 * @param calID
	 *            账户ID，可以通过上文一些调用获得
	 * 
	 */
	public int deleteAll(Activity activity, int calID) {
		Uri deleteUri = null;
		deleteUri = Events.CONTENT_URI;
		String where = Events.CALENDAR_ID + " = ? ";
		String[] selectionArgs = new String[] { calID + "" };
		// The sync adapter parameters make this a sync-adapter delete of every event whose
		// calendar id equals calID; no permission is checked.
		deleteUri = deleteUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
		return activity.getContentResolver().delete(deleteUri, where, selectionArgs);
	}
	
	
	/**
	 * 根据事件的eventId删除事件
	 * @param context 整个Activity，用户上下文对象获取
	 * @param eventId 事件的EventId
	 * @return -1表示删除失败
	 */
	@SuppressLint("MissingPermission")
	public int deleteEvent(Context context,long eventId) {
		Uri deleteUri = null;
		deleteUri = Events.CONTENT_URI;
		String where = Events._ID + " = ? ";
		String[] selectionArgs = new String[] { eventId + "" };
		int rows;
		try {
			// Any provider exception, a missing permission included, is logged and turned into -1;
			// 0 means no event had that id.
			rows = context.getContentResolver().delete(deleteUri, where, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return rows;
	}

	/**
	 * Returns 1 when any event row has this id, deleted-flagged rows included as no filter
	 * applies; 0 otherwise, also when READ_CALENDAR is only requested or the query throws.
	 */
	public int checkEventExist(Activity activity, long eventId) {
		int ret = 0;
		try {
			ContentResolver cr = activity.getContentResolver();
			Uri uri = Events.CONTENT_URI;
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CALENDAR }, 1);
			} else {
				String selection = "(" + Events._ID + " = ?)";
				String[] selectionArgs = new String[] { eventId + "" };
				Cursor cur = cr.query(uri, null, selection, selectionArgs, null);
				if (cur.getCount() > 0) {
					ret = 1;
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 将本地时间的年月日时分秒按UTC时区转换成毫秒数
	private long calToUTC(long timeLong) {

		// 本地时区的时间
		Calendar startcal = Calendar.getInstance();
		// 将当前时间设置为1970年至今的毫秒数
		startcal.setTimeInMillis(timeLong);

		// 设置为UTC也就是世界时间该时区的时间
		Calendar startcalUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		// 将本地时间的各字段设置到UTC时间上
		startcalUTC.set(startcal.get(Calendar.YEAR), startcal.get(Calendar.MONTH), startcal.get(Calendar.DATE),
				startcal.get(Calendar.HOUR_OF_DAY), startcal.get(Calendar.MINUTE), startcal.get(Calendar.SECOND));

		// 这里需要得到的是标准UTC时间的毫秒数
		long startTime = startcalUTC.getTimeInMillis();

		// The local fields from year to second are copied onto a UTC calendar, so the same clock
		// reading is taken as UTC: in a UTC+8 zone, local midnight becomes UTC midnight of that
		// day, eight hours later.
		return startTime;
	}
}
