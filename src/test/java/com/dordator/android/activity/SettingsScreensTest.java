/*
 * Checks the settings, language, gesture-lock and IT-support screens against the office server,
 * each test starting from a login. Several tests swap the static `GlobalPamas.COMPANY`, which
 * decides which settings rows show, and put it back in a `finally` so later tests see the old
 * value. The shared preference file in `sp` is where the screens keep switches, language and the
 * lock, so tests preset keys there and read them back. `draw` turns a digit string into touch
 * events on the pattern view, and `row` and `clicks` find a module's row and read a server click
 * counter.
 */
package com.dordator.android.activity;

import static com.dordator.android.activity.MeScreensTest.profile;
import static com.dordator.android.activity.MeScreensTest.text;
import static com.dordator.android.fragment.DirSupport.ctx;
import static com.dordator.android.fragment.DirSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.ClickStatistixsLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentFirst;
import com.dordator.android.fragment.FragmentITSupport;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** Settings, language, gesture lock and IT support, against the office server. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {

    /**
     * Gives the IM part a test setup; `clearImCacheRemovesChatsAndFiles` logs in and sends through
     * it.
     */
    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /**
     * The preference file that the screens read and write, opened in private mode (0).
     */
    private final SharedPreferences sp = ctx().getSharedPreferences("huaxiaSP", 0);

    /** "clear cache" empties the cache folder and the notification tables */
    @Test
    public void clearCacheEmptiesTheNotificationTables() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        // Kept so the `finally` can restore the static value for other tests.
        String company = GlobalPamas.COMPANY;
        GlobalPamas.COMPANY = "2"; // company 5 hides the row
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(ctx());
            Message m = new Message();
            m.title = "通知";
            // A message row and an unread row are created first, so the zero counts below show
            // that the clear removed something.
            db.findDao(Message.class).create(m);
            UnreadMessage u = new UnreadMessage();
            u.count = 1;
            db.findDao(UnreadMessage.class).create(u);
            File cached = new File(ctx().getCacheDir(), "page.html");
            new FileWriter(cached).append("x").close();

            MySetActivity a = Robolectric.buildActivity(MySetActivity.class).setup().get();
            a.findViewById(R.id.clearAll).performClick();
            // `custom_dialog_btn2` confirms the clear; nothing is emptied before it.
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
            String ok = a.getString(R.string.setting_dia_clear_ok);
            // The clear finishes asynchronously; its success text in the dialog marks the end.
            assertTrue(Wait.until(() -> dialogText().contains(ok)));
            assertEquals(0, db.findDao(Message.class).countOf());
            assertEquals(0, db.findDao(UnreadMessage.class).countOf());
            assertFalse(cached.exists());
        } finally {
            GlobalPamas.COMPANY = company;
        }
    }

    /** company 1's IM switch is turned on at the server, kept and announced */
    @Test
    public void imSwitchIsSavedAndAnnounced() {
        DirSupport.login("wangwu", "ww123456");
        String company = GlobalPamas.COMPANY;
        GlobalPamas.COMPANY = "1";
        try {
            // Starts from off, so the click has to turn it on.
            sp.edit().putBoolean("is_open_hxIM", false).commit();
            MySetActivity a = Robolectric.buildActivity(MySetActivity.class).setup().get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.hx_im_open).getVisibility());
            a.findViewById(R.id.hx_im_lock).performClick();
            assertTrue(Wait.until(() -> sp.getBoolean("is_open_hxIM", false)));
            // The switch must also be set in the server-side profile, not only in the preferences.
            assertEquals(1, profile().isOpenHx);
            boolean told = false;
            // Some broadcast sent so far must carry the IM-open action.
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                told |= "com.hx.im.isopen".equals(i.getAction());
            }
            assertTrue(told);
        } finally {
            GlobalPamas.COMPANY = company;
        }
    }

    /** the other companies' message-sync switch is shown and keeps what it is turned to */
    @Test
    public void messageSyncSwitchIsShownAndKept() {
        DirSupport.login("zhangsan", "zs123456");
        MySetActivity a = Robolectric.buildActivity(MySetActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.zx_synchronization).getVisibility());
        // Keeps the state before the click so the test works whichever way it was left.
        int was = IMManager.getInstance().getMsgSys();
        a.findViewById(R.id.synchronization_lock).performClick();
        // The value flips between 0 and 1: a 0 before the click must read 1 after it.
        assertEquals(1 - was, IMManager.getInstance().getMsgSys());
    }

    /** "clear IM cache" removes my IM chats and the IM files */
    @Test
    public void clearImCacheRemovesChatsAndFiles() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        im.login("zhangsan", ImTestSupport.ZHANGSAN);
        // `nanoTime` makes the text unique, so the chat exists whatever earlier runs left.
        ImTestSupport.sendText(String.valueOf(ImTestSupport.LISI), "清缓存 " + System.nanoTime());
        assertFalse(ChatDAO.getInstance().loadChats(ImTestSupport.ZHANGSAN).isEmpty());
        // A file under the IM root, which the clear must remove too.
        File file = new File(FileHelper.ecloud_root, "a.txt");
        file.getParentFile().mkdirs();
        new FileWriter(file).append("x").close();
        String company = GlobalPamas.COMPANY;
        GlobalPamas.COMPANY = "2";
        try {
            // The company is swapped only for building the screen and clicking, then restored at
            // once.
            Robolectric.buildActivity(MySetActivity.class).setup().get().findViewById(R.id.clearZX).performClick();
        } finally {
            GlobalPamas.COMPANY = company;
        }
        assertTrue(ChatDAO.getInstance().loadChats(ImTestSupport.ZHANGSAN).isEmpty());
        assertFalse(file.exists());
    }

    /** "update the address book" downloads the whole directory, imports it and reports success */
    @Test
    public void updateAddressBookImportsTheDirectory() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        DatabaseHelper db = DatabaseHelper.getInstance(ctx());
        // Contacts are emptied first, so a nonzero count afterwards comes from this import.
        db.findDao(Contact.class).deleteBuilder().delete();
        MySetActivity a = Robolectric.buildActivity(MySetActivity.class).setup().get();
        a.findViewById(R.id.updateAddress).performClick();
        String ok = a.getString(R.string.setting_dia_updateAddress_ok);
        // The whole directory is downloaded, so this wait has a longer timeout (30000) than the
        // others.
        assertTrue(Wait.until(() -> dialogText().contains(ok), 30000));
        assertTrue(db.findDao(Contact.class).countOf() > 0);
        // The user's name on the Me screen has to be found in the imported directory.
        assertEquals("张三", text(Robolectric.buildActivity(MeActivity.class).setup().get(), R.id.my_name));
    }

    /** the stored language switches the screens' strings; IM is told and the main screen restarts */
    @Test
    public void choosingEnglishShowsTheEnglishStrings() {
        DirSupport.login("zhangsan", "zs123456");
        // Chinese is chosen first so the English check starts from a known language.
        choose(R.id.language_china);
        assertEquals("设置", text(Robolectric.buildActivity(MySetActivity.class).setup().get(), R.id.head_tv_title));

        Intent main = choose(R.id.language_english);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is restarted with `FLAG_ACTIVITY_CLEAR_TOP`.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(2, sp.getInt("Language", 0));
        // The IM library's current language is checked as well as the stored preference.
        assertEquals(1, ECloudApp.i().GetCurrentLang());
        // A screen built after the switch shows English strings.
        assertEquals("Settings", text(Robolectric.buildActivity(MySetActivity.class).setup().get(), R.id.head_tv_title));
    }

    /** a pattern is set (drawn twice) on the server; a locked module then asks for it and refuses a wrong one */
    @Test
    public void patternSetThenLockedModuleAsksForItAndRefusesAWrongOne() {
        DirSupport.login("lisi", "ls123456");
        // Clears any saved pattern and module lock, and sets the lock time, so the screen starts
        // with no pattern.
        sp.edit().remove("gesturelock").remove("module_list_lock").putLong("gesturelock_time", -1L).commit();
        SafetySetActivity safety = Robolectric.buildActivity(SafetySetActivity.class).setup().get();
        safety.findViewById(R.id.is_lock).performClick();
        Intent set = shadowOf(safety).getNextStartedActivityForResult().intent;
        GestureLockActivity g = Robolectric.buildActivity(GestureLockActivity.class, set).setup().get();
        // Three dots are refused as too short.
        draw(g, "123");
        assertEquals(g.getString(R.string.gesture_too_short), text(g, R.id.gesture_hint));
        draw(g, "2589");
        // A second drawing that differs from the first is refused.
        draw(g, "2587");
        assertEquals(g.getString(R.string.gesture_not_same), text(g, R.id.gesture_hint));
        // The pattern only counts once it is drawn twice the same, after which the screen closes
        // by itself.
        draw(g, "2589");
        draw(g, "2589");
        assertTrue(Wait.until(g::isFinishing));
        assertEquals(101, shadowOf(g).getResultCode());
        // The pattern ends up in the server-side profile.
        assertEquals("2589", profile().gesture.secret_key);
        // Passes the result back to the safety screen, which then shows the set-pattern row.
        shadowOf(safety).receiveResult(set, 101, null);
        assertEquals(View.VISIBLE, safety.findViewById(R.id.gesture_set).getVisibility());

        // module 102 locked (the drawer's part), then opened from the message centre
        sp.edit().putString("module_list_lock", "{\"secret_key\":\"2589\",\"module_list\":[102]}").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFirst()).commitNow();
        assertTrue(Wait.until(() -> host.findViewById(R.id.msgrm_SlidingListView) != null));
        ListView list = (ListView) host.findViewById(R.id.msgrm_SlidingListView);
        // `row` returns -1 until the module's row exists, so this waits for it to load.
        assertTrue(Wait.until(() -> row(list, 102) > 0));
        list.performItemClick(null, row(list, 102), 0);
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(GestureLockActivity.class.getName(), ask.getComponent().getClassName());
        GestureLockActivity unlock = Robolectric.buildActivity(GestureLockActivity.class, ask).setup().get();
        draw(unlock, "14789");
        // A wrong pattern shows the error text and keeps the screen open.
        assertEquals(unlock.getString(R.string.gesture_wrong), text(unlock, R.id.gesture_hint));
        assertFalse(unlock.isFinishing());
        draw(unlock, "2589");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // turning it off again needs the pattern too
        GestureLockActivity off = Robolectric.buildActivity(GestureLockActivity.class,
                new Intent(ctx(), GestureLockActivity.class).putExtra("gesturelock_sort", 102)).setup().get();
        draw(off, "2589");
        assertTrue(Wait.until(off::isFinishing));
        assertEquals(102, shadowOf(off).getResultCode());
        // Turning off clears the pattern both on the server and in the preferences.
        assertNull(profile().gesture);
        assertFalse(sp.contains("gesturelock"));
    }

    /** the hotline is called only after confirming; the IT page opens; both clicks are counted */
    @Test
    public void itSupportCallsAfterConfirmingOpensThePageAndCountsClicks() {
        DirSupport.login("zhangsan", "zs123456");
        // The server's counter before the clicks, because earlier runs may have raised it.
        int before = clicks("itsupport1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentITSupport()).commitNow();
        host.findViewById(R.id.itsupport_bd).performClick();
        // The click only asks: the dialog shows the number, and no call is started yet.
        assertTrue(dialogText().contains("4000000000"));
        assertNull(shadowOf(host).getNextStartedActivity());
        // Confirming in the dialog places the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());

        host.findViewById(R.id.itsupport_submit).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        // The IT page URL comes from the app's runtime configuration.
        assertEquals(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().itSupportURL1, page.getStringExtra("gotoURL"));
        // The condition never holds, so this only lets the timeout pass while the two click
        // reports reach the server.
        Wait.until(() -> false, 800);
        // Both the hotline click and the page click are counted.
        assertEquals(before + 2, clicks("itsupport1"));
    }

    private Intent choose(int row) {
        // Picks a language row, then confirms with the right title button, which closes the screen
        // and starts the main screen.
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        a.findViewById(row).performClick();
        a.findViewById(R.id.head_tv_right).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    /** draws through the pattern view: down on the first dot, over the others, up on the last */
    private static void draw(GestureLockActivity g, String dots) {
        View v = g.findViewById(R.id.gesture_view);
        // Waits for layout, because before it the width is 0 and every point would land on 0.
        assertTrue(Wait.until(() -> v.getWidth() > 0));
        for (int k = 0; k < dots.length(); k++) {
            int i = dots.charAt(k) - '1';
            float x = v.getWidth() * (i % 3 * 2 + 1) / 6f;
            float y = v.getHeight() * (i / 3 * 2 + 1) / 6f;
            // The first dot gets `ACTION_DOWN` and the rest `ACTION_MOVE`.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == dots.length() - 1) {
                // `ACTION_UP` at the last dot ends the stroke, which is when the screen checks the
                // pattern.
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Returns the position of a module's non-to-do row, skipping the header at 0, or -1 when there
     * is none.
     */
    private static int row(ListView list, int module) {
        for (int i = 1; i < list.getCount(); i++) {
            MessageReminder r = (MessageReminder) list.getItemAtPosition(i);
            if (r.bizModuleID == module && r.todoType == 0) {
                return i;
            }
        }
        return -1;
    }

    private static int clicks(String key) {
        final String[] got = new String[1];
        // The anonymous subclass captures the server's raw answer in a one-element array.
        new ClickStatistixsLogic() {
            @Override
            public void updateUIBySucess(String result) {
                got[0] = result;
            }
        }.requestClickStat(key);
        assertTrue(Wait.until(() -> got[0] != null));
        // The answer is JSON, and its `count` field holds the current total for the key.
        return new com.google.gson.JsonParser().parse(got[0]).getAsJsonObject().get("count").getAsInt();
    }
}
