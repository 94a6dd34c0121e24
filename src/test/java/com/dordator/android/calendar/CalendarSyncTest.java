/*
 * Tests calendar sync from a CalDAV server into the phone calendar through the app's SyncAdapter,
 * and office events written by CalendarManager. setUp resets the server through its admin
 * endpoint, registers TestCalendarProvider under the calendar authority, runs AsyncTasks inline
 * and makes sure the sync account exists. Each test writes the current login with login, runs
 * sync, then reads rows back through events and reminderMinutes. The static get, call and open
 * helpers send HTTP requests straight to the server to change its data between syncs, signing in
 * with the same Basic credentials the client derives from the user name.
 */
package com.dordator.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.account.SyncAdapter;
import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.calendar.caldav.model.DavCalendar;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calendar sync from the replacement CalDAV server into the phone calendar. Robolectric has no
 * calendar provider: TestCalendarProvider (test only) is registered for com.android.calendar.
 */
@RunWith(AppTestRunner.class)
public class CalendarSyncTest {

    /**
     * The collection of one user's work calendar; event resources are addressed by appending a
     * file name.
     */
    private static final String CAL = "https://calendar.example/calendars/zhangsan/work/";

    private Application app;
    private Account account;
    /**
     * Kept so the first test can check that every cursor it handed out was closed.
     */
    private TestCalendarProvider provider;

    @Before
    public void setUp() throws Exception {
        // A 204 confirms the reset, so each test starts from the seed events.
        assertEquals(204, call("POST", "https://calendar.example/admin/reset", null, null));
        app = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // AsyncTasks run on the calling thread; their result callbacks still go to the main
        // looper, which sync idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new MyAccountManager().checkSystemAccount(app);
        // The first account of the sync type; indexing throws if checkSystemAccount created none.
        account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))[0];
    }

    @Test
    public void syncInsertsSeedEventsThenUpdatesAndDeletes() throws Exception {
        login("zhangsan");
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Local times are converted in +08:00 here; the finally block restores the zone so other
        // tests keep theirs.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai")); // a phone in China
        try {
            sync();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        Map<String, String[]> events = events();
        // The TreeMap sorts titles, so the three seed events print in a fixed order.
        assertEquals("[全员安全培训, 季度经营分析会, 部门周例会]", events.keySet().toString());
        String[] meeting = events.get("部门周例会");
        // The meeting's start at 09:30 +08:00 must be stored as that instant in epoch
        // milliseconds.
        assertEquals(ZonedDateTime.parse("2026-03-02T09:30+08:00").toInstant().toEpochMilli(), Long.parseLong(meeting[1]));
        assertEquals("3楼第一会议室", meeting[2]);
        // The meeting has a 15-minute reminder row.
        assertEquals(15, reminderMinutes(meeting[0]));
        // ALL_DAY is "1" for the training.
        assertEquals("1", events.get("全员安全培训")[3]);
        // an all-day event is kept at UTC midnight, its end included
        assertEquals(ZonedDateTime.parse("2026-03-10T00:00Z").toInstant().toEpochMilli(), Long.parseLong(events.get("全员安全培训")[1]));
        assertEquals(ZonedDateTime.parse("2026-03-11T00:00Z").toInstant().toEpochMilli(), Long.parseLong(events.get("全员安全培训")[4]));

        // on the server: the review moves to the next day, the training is cancelled
        String review = get(CAL + "quarter-review-0305.ics")
                .replace("20260305T", "20260306T").replace("季度经营分析会", "季度经营分析会（改期）");
        // PUT on an existing resource answers 204, where a new one answers 201.
        assertEquals(204, call("PUT", CAL + "quarter-review-0305.ics", review, "zhangsan"));
        assertEquals(204, call("DELETE", CAL + "training-0310.ics", null, "zhangsan"));
        sync();

        Map<String, String[]> after = events();
        // The deleted training no longer shows among the rows not flagged deleted.
        assertEquals("[季度经营分析会（改期）, 部门周例会]", after.keySet().toString());
        assertEquals(ZonedDateTime.parse("2026-03-06T14:00+08:00").toInstant().toEpochMilli(),
                Long.parseLong(after.get("季度经营分析会（改期）")[1]));
        // The unchanged meeting keeps its row id, so the sync updated its row rather than
        // inserting a new one.
        assertEquals(meeting[0], after.get("部门周例会")[0]);
        CalendarEvent kept = new CalendarEvent();
        kept.uri = URI.create(CAL + "weekly-meeting-0302.ics");
        // checkEvent finds the kept event by its resource URI.
        assertTrue(kept.checkEvent(app));
        // the sync and the lookups close every cursor they open
        for (Cursor c : provider.cursors) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void utcEventWithoutSummaryKeepsItsInstant() throws Exception {
        login("zhangsan");
        // A new resource answers 201; the event has no SUMMARY and uses UTC times.
        assertEquals(201, call("PUT", CAL + "utc-0320.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:utc-0320\r\n"
                + "DTSTAMP:20260220T080000Z\r\nDTSTART:20260320T013000Z\r\nDTEND:20260320T023000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", "zhangsan"));
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            sync();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // _sync_id holds the event's full resource URL.
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, null, "_sync_id = ?", new String[]{CAL + "utc-0320.ics"}, null)) {
            assertTrue(c.moveToNext());
            // 01:30Z must stay 01:30Z and not be shifted by the +08:00 default zone to 17:30Z of
            // the day before.
            assertEquals(ZonedDateTime.parse("2026-03-20T01:30Z").toInstant().toEpochMilli(), c.getLong(c.getColumnIndex(Events.DTSTART)));
        }
    }

    @Test
    public void calendarWithSixDigitOrNoColorIsCreated() {
        DavCalendar calendar = new DavCalendar();
        // The same DavCalendar is reused with a color and with none; the color goes into the URI,
        // so the two calendars get different URIs ("null/" for the second).
        for (String color : new String[]{"#3A87AD", null}) {
            calendar.calendarColor = color;
            calendar.uri = URI.create(CAL + color + "/");
            calendar.createCalendar(app, account);
            assertNotEquals(-1, calendar.getCalendarId(app));
        }
        try (Cursor c = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, "_id")) {
            assertTrue(c.moveToNext());
            // The first calendar by _id has the six-digit color with full alpha added: #3A87AD
            // becomes 0xFF3A87AD.
            assertEquals(0xFF3A87AD, c.getInt(c.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
        }
    }

    @Test
    public void userUnknownToCaldavServerGetsNothing() {
        login("nobody");
        sync();
        Cursor c = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        // An unknown user ends with no calendar rows at all.
        assertEquals(0, c.getCount());
    }

    @Test
    public void officeEventGoesIntoLocalCalendar() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyCalendarEvent event = new MyCalendarEvent();
        event.title = "办公日程";
        event.startTime = ZonedDateTime.parse("2026-04-01T09:00+08:00").toInstant().toEpochMilli();
        // One hour is 3,600,000 ms.
        event.endTime = event.startTime + 3600_000;
        event.hasAlarm = 1;
        event.previousMinutes = 10;
        CalendarManager manager = new CalendarManager();
        long id = manager.insertMobileOaEvent(activity, event);
        // A return of -1 means the insert failed.
        assertNotEquals(-1, id);
        // 1 means the event with this id exists.
        assertEquals(1, manager.checkEventExist(activity, id));
        assertEquals(10, reminderMinutes(String.valueOf(id)));
        // the second event goes into the same LOCAL calendar
        assertEquals(manager.getFirstMobileOaCalendar(activity), manager.checkAndAddCalendarAccount(activity));
    }

    @Test
    public void officeEventWithoutWritePermissionAsksForIt() {
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_CALENDAR);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyCalendarEvent event = new MyCalendarEvent();
        event.title = "办公日程";
        // Without write permission the insert returns -1 and requests the permission.
        assertEquals(-1, new CalendarManager().insertMobileOaEvent(activity, event));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.WRITE_CALENDAR));
    }

    private void login(String user) {
        // Only the user name changes between tests; userID is always 1 and the row is marked
        // current.
        LoginInfo info = new LoginInfo();
        info.userID = 1;
        info.userName = user;
        info.isCurrentUser = 1;
        new LoginDao(app).createOrupdate(info);
    }

    private void sync() {
        // onPerformSync is called directly with a fresh Bundle and SyncResult, and idling the main
        // looper then runs the callbacks it posted.
        new SyncAdapter(app, true).onPerformSync(account, new Bundle(), app.getString(R.string.sync_account_provider), null, new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** title -> {id, dtstart, location, allDay, dtend} of the events not flagged deleted */
    private Map<String, String[]> events() {
        Map<String, String[]> map = new TreeMap<>();
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, null, "deleted = 0", null, null)) {
            while (c.moveToNext()) {
                map.put(c.getString(c.getColumnIndex(Events.TITLE)), new String[]{c.getString(c.getColumnIndex(Events._ID)),
                        c.getString(c.getColumnIndex(Events.DTSTART)), c.getString(c.getColumnIndex(Events.EVENT_LOCATION)),
                        c.getString(c.getColumnIndex(Events.ALL_DAY)), c.getString(c.getColumnIndex(Events.DTEND))});
            }
        }
        return map;
    }

    private int reminderMinutes(String eventId) {
        try (Cursor c = app.getContentResolver().query(Reminders.CONTENT_URI, null, "event_id = ?", new String[]{eventId}, null)) {
            // Fails if the event has no reminder; otherwise the first reminder row is read.
            assertTrue(c.moveToNext());
            return c.getInt(c.getColumnIndex(Reminders.MINUTES));
        }
    }

    private static String get(String url) throws Exception {
        // Reads as the first seed user and expects 200.
        HttpURLConnection conn = open("GET", url, "zhangsan");
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static int call(String method, String url, String body, String user) throws Exception {
        HttpURLConnection conn = open(method, url, user);
        // With no body, nothing is written and only the status code is returned.
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn.getResponseCode();
    }

    private static HttpURLConnection open(String method, String url, String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // With no user, no Authorization header is sent.
        if (user != null) {
            // the client's CalDAV password: "MOA-" + upper-case MD5(user name + padding)
            byte[] md5 = MessageDigest.getInstance("MD5").digest((user + "PWD_PADDING_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032X pads to 32 upper-case hex
            // digits, so leading zero bytes are kept.
            String password = "MOA-" + String.format("%032X", new BigInteger(1, md5));
            // Basic credentials are the Base64 of "user:password" in UTF-8.
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        return conn;
    }
}
