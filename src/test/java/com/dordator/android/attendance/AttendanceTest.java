/*
 * Robolectric tests drive the attendance screens against the server and check what the screen and
 * the server show afterwards, with DirSupport logging each user in first. The open helpers grant
 * the location permission the screen asks for, wait until AttendanceLocationData's cache meets a
 * condition, then inject a GPS fix and wait for the place list to fill. The answer helper turns
 * any AttendanceLogic call into a blocking read of its parsed JSON reply, and serverRecords uses
 * it to see what the server stored. Every test runs with the device id set in phone, and quiet
 * cancels queued Volley requests between tests.
 */
package com.dordator.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.R;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.model.AttendanceLocation;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.model.response.AttendanceApprovalNumResult;
import com.dordator.android.model.response.AttendanceLocationResult;
import com.dordator.android.model.response.AttendanceRecordResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Phone;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.Constants;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

@RunWith(AppTestRunner.class)
public class AttendanceTest {

    /**
     * The Robolectric application; its content resolver, permissions and system services are what
     * the screens under test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** a phone with its own build values and a fixed device id (the server counts devices per user) */
    @Before
    public void phone() {
        Phone.buildValues();
        // The device dialog later expects a shortened id ending in "-phone", so changing this
        // string changes that expected text too.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "att-test-phone");
    }

    /** answers still on the way to the screens opened here must not reach the next test's app */
    @After
    public void quiet() {
        // A filter that accepts every request cancels all pending ones; the cast selects the
        // RequestFilter overload of cancelAll rather than the tag one.
        com.dordator.android.app.HuaXiaMOAVolley.getRequestQueue().cancelAll((com.android.volley.RequestQueue.RequestFilter) r -> true);
    }

    private AttendanceMainActivity open(double lat, double lng) {
        // By default any non-null cached place list counts as ready.
        return open(lat, lng, cache -> cache != null);
    }

    /** opens attendance, waits for the cached places, then gives the device a fix at lat/lng */
    private AttendanceMainActivity open(double lat, double lng, Predicate<AttendanceLocationResult> cacheReady) {
        // setup runs create, start and resume, so the permission request is made during or soon
        // after this call.
        AttendanceMainActivity a = Robolectric.buildActivity(AttendanceMainActivity.class).setup().get();
        // the screen asks for the location permission; the user allows it
        assertTrue(Wait.until(() -> shadowOf(a).getLastRequestedPermission() != null));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(ask.requestedPermissions));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // A second AttendanceLocationData on the same application reads the same cache the
        // activity fills.
        AttendanceLocationData data = new AttendanceLocationData(app);
        assertTrue(Wait.until(() -> {
            try {
                return cacheReady.test(data.getLocationDataFromCache());
            } catch (Exception e) {
                // A cache read that throws counts as not ready yet, so the wait keeps polling
                // instead of failing the test.
                return false;
            }
        }));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listeners the activity registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The helper returns only once the list adapter holds at least one place, so callers can
        // index places(a) at once.
        assertTrue(Wait.until(() -> places(a).size() > 0));
        return a;
    }

    /**
     * Reads the AttendanceLocation items straight from the lv_location adapter in adapter order;
     * an empty adapter gives an empty list.
     */
    private static List<AttendanceLocation> places(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_location)).getAdapter();
        List<AttendanceLocation> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            l.add((AttendanceLocation) adapter.getItem(i));
        }
        return l;
    }

    private <T> T answer(Class<T> type, java.util.function.Consumer<AttendanceLogic> call) {
        // A one-element array lets the callback store the parsed reply, since a captured local
        // must stay effectively final.
        Object[] box = new Object[1];
        call.accept(new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                box[0] = new Gson().fromJson(result, type);
            }
        });
        // If no reply arrives, or the reply parses to null, Wait.until returns false and the
        // assertion fails.
        assertTrue(Wait.until(() -> box[0] != null));
        return type.cast(box[0]);
    }

    private List<AttendanceRecord> serverRecords() {
        return answer(AttendanceRecordResult.class, AttendanceLogic::getRecord).getRecordlist();
    }

    /** inside a seed place: the punch reaches the server, the success dialog shows place and time, the row opens the map */
    @Test
    public void checkInInsideAPlacePostsAPunch() {
        DirSupport.login("zhangsan", "zs123456");
        DirSupport.fillDirectory();
        // The fix is about 24 m from the place point 39.915, 116.404: 0.0002° of latitude is about
        // 22 m and 0.0001° of longitude about 8.5 m at this latitude.
        AttendanceMainActivity a = open(39.9152, 116.4041);
        assertEquals(3, places(a).size());
        AttendanceLocation first = places(a).get(0);
        assertEquals("总部大厦", first.address_name);
        // The nearest place comes first and is already in scope and selected, so the punch needs
        // no choice from the user.
        assertTrue(first.inScope && first.selected);

        a.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AttendanceAlertDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("总部大厦", ((TextView) d.findViewById(R.id.tv_location)).getText().toString());
        // The device line shows the model and a shortened device id.
        assertEquals("ELE-AL00 (...-phone)", ((TextView) d.findViewById(R.id.tv_device)).getText().toString());
        String time = ((TextView) d.findViewById(R.id.tv_time)).getText().toString();
        AttendanceRecord punch = null;
        for (AttendanceRecord r : serverRecords()) {
            // A record matches on the signed-in flag, the place and the time text shown in the
            // dialog; if several match, the last one wins, and none leaves punch null.
            if (r.isSignedIn() && "总部大厦".equals(r.getLocation()) && time.equals(r.getFormatRecordTime())) {
                punch = r;
            }
        }
        assertNotNull(punch);
        // A successful punch vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // a second punch within time_interval is held back on the device
        d.findViewById(R.id.btn_close).performClick();
        a.findViewById(R.id.btn_sign_in).performClick();
        // The string is formatted with an empty argument and only its first five characters are
        // compared, so whatever the screen fills in does not matter.
        assertTrue(DirSupport.dialogText().contains(app.getString(R.string.attendance_sign_in_too_often, "").substring(0, 5)));

        LinearLayout rows = (LinearLayout) a.findViewById(R.id.layout_records);
        for (int i = 0; i < rows.getChildCount(); i++) {
            AttendanceListItem row = (AttendanceListItem) rows.getChildAt(i);
            // Rows are matched by record id; if none matches, no activity starts and the next
            // intent is null.
            if (row.record != null && row.record.getId() == punch.getId()) {
                row.layout_address.performClick();
            }
        }
        Intent map = shadowOf(a).getNextStartedActivity();
        // The record carries the place's 39.915, not the fix's 39.9152, and the 1e-9 tolerance
        // tells the two apart.
        assertEquals(39.915, map.getDoubleExtra(ShowLocationActivity.KEY_LATITUDE, 0), 1e-9);
        ShowLocationActivity show = Robolectric.buildActivity(ShowLocationActivity.class, map).setup().get();
        assertEquals("总部大厦", ((TextView) show.findViewById(R.id.tv_address)).getText().toString());
    }

    /** a cached place list takes the places changed since its time: a deleted one goes, a changed one comes */
    @Test
    public void cachedPlacesTakeTheChanges() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        // A cache stamped two days back (2 × 86,400,000 ms) in the yyyyMMddHHmmss form.
        String old = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        // The seeded cache holds places 1 and 3, so the server's changes since that stamp decide
        // what survives.
        new AttendanceLocationData(app).saveJsonData("{\"time\":\"" + old + "\",\"addresslist\":["
                + "{\"id\":1,\"address_name\":\"总部大厦\",\"lat\":\"39.915\",\"lng\":\"116.404\",\"scope\":\"300\"},"
                + "{\"id\":3,\"address_name\":\"旧办公区\",\"lat\":\"39.900\",\"lng\":\"116.380\",\"scope\":\"200\"}]}");
        // Ready means the cache time has changed, that is, the changes from the server have been
        // merged and saved.
        AttendanceMainActivity a = open(39.9152, 116.4041, cache -> !old.equals(cache.time));
        List<String> names = new ArrayList<>();
        for (AttendanceLocation place : places(a)) {
            names.add(place.address_name);
        }
        assertEquals(Arrays.asList("总部大厦", "顺义园区"), names);
    }

    /** outside every place: the forbidden dialog, nothing posted */
    @Test
    public void outsideEveryPlaceNothingIsPosted() {
        DirSupport.login("lisi", "ls123456");
        // Counted before the screen opens, so any record posted by the screen would raise this
        // number.
        int before = serverRecords().size();
        // This fix is over a thousand kilometres from the seed places, so no place is in scope.
        AttendanceMainActivity a = open(31.23, 121.47);
        assertFalse(places(a).get(0).inScope);

        a.findViewById(R.id.btn_sign_in).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The forbidden dialog shows at once on the click, with no wait.
        assertTrue(d instanceof AttendanceAlertDialog && d.isShowing());
        assertNotNull(d.findViewById(R.id.btn_add_mark));
        // A condition that never holds turns Wait.until into a fixed pause of its timeout; the
        // result is ignored on purpose.
        Wait.until(() -> false, 500); // time for a stray request to arrive
        assertEquals(before, serverRecords().size());
    }

    /** a note written on a timeline row reaches the server and shows on the row */
    @Test
    public void noteOnARecordReachesTheServer() {
        DirSupport.login("lisi", "ls123456");
        AttendanceMainActivity a = Robolectric.buildActivity(AttendanceMainActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.layout_records);
        assertTrue(Wait.until(() -> rows.getChildCount() > 0));
        // The last timeline row is clicked; the note screen is opened for a result.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;

        AttendanceMarkActivity m = Robolectric.buildActivity(AttendanceMarkActivity.class, intent).setup().get();
        // The time suffix keeps the note unique, so a match cannot come from an earlier run.
        String note = "外出拜访客户" + System.currentTimeMillis();
        ((EditText) m.findViewById(R.id.et_mark)).setText(note);
        m.findViewById(R.id.btn_save).performClick();
        // The note screen finishes only after the save; the server is then asked for the note.
        assertTrue(Wait.until(m::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertTrue(serverRecords().stream().anyMatch(r -> note.equals(r.getMark())));

        // Feeding the result back makes the main screen reload its rows, and the new note must
        // then appear in their text.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Wait.until(() -> DirSupport.texts(rows).contains(note)));
    }

    /** a department without attendance is told so; OK closes attendance */
    @Test
    public void aDepartmentWithoutAttendanceIsTurnedAway() {
        DirSupport.login("wangwu", "ww123456");
        AttendanceMainActivity a = Robolectric.buildActivity(AttendanceMainActivity.class).setup().get();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AttendanceAlertDialog));
        // Pressing OK on the refusal dialog must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }

    /** an emulator is refused before anything else runs */
    @Test
    public void anEmulatorIsRefused() {
        DirSupport.login("zhangsan", "zs123456");
        // The hardware value is changed before the activity is built, so the check runs on its
        // first start.
        ShadowBuild.setHardware("ranchu");
        AttendanceMainActivity a = Robolectric.buildActivity(AttendanceMainActivity.class).setup().get();
        assertTrue(DirSupport.dialogText().contains("检测到异常(6)"));
        // No SignInFragment was added, which shows the refusal came before the rest of the screen
        // was set up.
        assertNull(DirSupport.fragment(a, SignInFragment.class));
    }

    /** an attendance app that needs a newer client (1.0 here) asks for the update; parts compare one by one, a missing one as 0 */
    @Test
    public void tooOldAClientIsAskedToUpdate() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        // Each entry is a lowest version and whether the client must update: "1" equals 1.0 and
        // "0.9.9" is lower, while "1.0.1" beats 1.0 because 1.0's missing third part counts as 0.
        for (java.util.Map.Entry<String, Boolean> lowest : java.util.Map.of("9.0", true, "1.0.1", true, "1", false, "0.9.9", false).entrySet()) {
            Desktop attendance = new Desktop();
            attendance.parameter = DesktopDao.PARAMETER_ATTENDANCE;
            attendance.lowest_version = lowest.getKey();
            // Constants.loginInfo.userID was set by the login above, so the entry belongs to the
            // current user.
            new DesktopDao(app).insert(Collections.singletonList(attendance), Constants.loginInfo.userID);
            // Resetting the shadow dialogs lets dialogText see only the dialog of this round.
            ShadowDialog.reset();
            Robolectric.buildActivity(AttendanceMainActivity.class).setup();
            // The version string is the assertion message, so a failure names the case that broke.
            assertEquals(lowest.getKey(), lowest.getValue(), DirSupport.dialogText().contains(app.getString(R.string.version_too_low)));
        }
    }

    /** a manager sees how many notes of the department wait for approval */
    @Test
    public void theApprovalCountShows() {
        DirSupport.login("lisi", "ls123456");
        // A note from the second user waits for approval; Object.class accepts any JSON reply.
        answer(Object.class, l -> l.addMark(false, "忘记打卡"));
        DirSupport.login("zhangsan", "zs123456");
        // The count read from the server by the manager account is the number the screen must
        // show.
        String num = answer(AttendanceApprovalNumResult.class, AttendanceLogic::getApprovalNum).num;
        assertTrue(Integer.parseInt(num) > 0);

        AttendanceMainActivity a = Robolectric.buildActivity(AttendanceMainActivity.class).setup().get();
        TextView count = (TextView) a.findViewById(R.id.tv_approval_num);
        assertTrue(Wait.until(() -> count.isShown()));
        // The label is the formatted approval string with the server's count.
        assertEquals(app.getString(R.string.attendance_approval_num, num), count.getText().toString());
    }
}
