/*
 * Drives the app's start-up, login and main-screen flows through real activities built with
 * Robolectric. The splash and login helpers build the first activity, and next and nextIntent take
 * the following start from the application shadow's started-activity queue and build that activity
 * from its own intent. Before each test, freshInstall resets the saved-login table and static
 * state in Constants and GlobalPamas; after each test, quiet restores the company, the job-level
 * limits and the pending Volley queue. Server answers arrive asynchronously, so results are
 * awaited with Wait.until, and dialogs are read through DirSupport.dialogText and the button
 * helper.
 */
package com.dordator.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.AppConfigLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.app.HuaXiaMOAVolley;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentContactSearch;
import com.dordator.android.fragment.FragmentFourth;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.im.activity.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zoom.sdk.MeetingEvent;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/** Start-up, login and the main screen, through the real activities against the office server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLoginTest {

    /**
     * Empties the LoginInfo table and clears the static login, scheme, file paths and search flag,
     * so the app starts as a new install; a saved auto-login left in the table would send the
     * splash straight to MainActivity.
     */
    @Before
    public void freshInstall() throws Exception {
        TableUtils.clearTable(DatabaseHelper.getInstance(app()).getConnectionSource(), LoginInfo.class);
        Constants.loginInfo = null;
        GlobalPamas.SCHEME = null;
        GlobalPamas.filePaths = null;
        GlobalPamas.is_search_on = false;
        // granted at the first prompt (MainActivity asks for two sets at once and fails on the second's empty answer)
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Puts back company "5" and unbounded job levels, because some tests change these statics;
     * jobLevelLimitsRefuseHigherPeople also calls this mid-test to act like a new process.
     * Cancelling every queued Volley request matches all requests through the always-true filter.
     */
    @After
    public void quiet() {
        GlobalPamas.COMPANY = "5";
        GlobalPamas.level_Min = Integer.MIN_VALUE; // the job-level limits of a start without a login
        GlobalPamas.level_Max = Integer.MAX_VALUE;
        // answers still on the way must not reach the next test's app
        HuaXiaMOAVolley.getRequestQueue().cancelAll((RequestQueue.RequestFilter) r -> true);
    }

    @Test
    public void startWithoutLoginShowsLogin() {
        // With no intent and no saved login, the splash must start LoginActivity; next fails the
        // test if that start does not come within 60 s.
        splash(null);
        next(LoginActivity.class);
    }

    @Test
    public void loginOpensMainWithTheCompanysTabs() {
        MainActivity main = login("zhangsan", "zs123456");
        // For company "5", the IM, third and sixth tabs are shown, and the first, second and
        // fourth are GONE.
        for (int tab : new int[]{R.id.ll_main_im, R.id.ll_main_three, R.id.ll_main_six}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
            // the tab's label has room under its icon
            android.widget.TextView label = (android.widget.TextView) ((android.view.ViewGroup) main.findViewById(tab)).getChildAt(0);
            // The label is the tab's first child; its top compound padding (the icon area) plus
            // one text line must fit inside its measured height.
            assertTrue(label.getHeight() > 0 && label.getCompoundPaddingTop() + label.getLineHeight() <= label.getHeight());
        }
        for (int tab : new int[]{R.id.ll_main_one, R.id.ll_main_two, R.id.ll_main_four}) {
            assertEquals(View.GONE, main.findViewById(tab).getVisibility());
        }
        // typeAndLogin ticks the auto-login box, so the saved current user has isAutoLogin 1.
        assertEquals(1, new LoginDao(app()).getCurrentUser().isAutoLogin);
    }

    /** a company build with calendar sync asks for the phone calendar before it adds the sync account */
    @Test
    public void calendarSyncAsksForTheCalendarFirst() {
        // Company "2" is the build with calendar sync.
        GlobalPamas.COMPANY = "2";
        MainActivity main = login("zhangsan", "zs123456");
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(app());
        String type = app().getString(R.string.sync_account_type);
        // MainActivity's last permission request must be exactly read and write calendar, and no
        // sync account of the app's type may exist before the answer.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                java.util.Arrays.asList(ask.requestedPermissions));
        assertEquals(0, accounts.getAccountsByType(type).length);
        shadowOf(app()).grantPermissions(ask.requestedPermissions);
        // The grant is recorded on the shadow before the result is delivered, so the activity's
        // own permission check passes; each 0 is PERMISSION_GRANTED. Exactly one sync account is
        // expected afterwards.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        assertEquals(1, accounts.getAccountsByType(type).length);
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() {
        // With a bad password, the server's error text must reach the latest dialog, no
        // MainActivity start may be queued, and the login screen stays open.
        LoginActivity login = typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangsan", "wrong");
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains("用户名或密码错误")));
        assertNull(started(MainActivity.class, 0));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyFieldsAreTold() throws Exception {
        // With both fields empty, the dialog names the user-name hint; with a user name but no
        // password, it names the password hint.
        LoginActivity login = typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "", "");
        assertTrue(DirSupport.dialogText().contains(login.getString(R.string.login_et_user)));
        Thread.sleep(600); // a second press within 0.5 s counts as a double click
        typeAndLogin(login, "zhangsan", "");
        assertTrue(DirSupport.dialogText().contains(login.getString(R.string.login_et_pwd)));
    }

    @Test
    public void savedAutoLoginGoesStraightToMain() {
        // One login with auto-login saves lisi as current; finishing main keeps that row, so the
        // next splash skips the login screen.
        login("lisi", "ls123456").finish();
        splash(null);
        next(MainActivity.class);
    }

    @Test
    public void installedVersionBelowTheMinimumMustUpgrade() throws Exception {
        // Reinstalls the package with version name 0.9, below the server's minimum; the finally
        // block reinstalls the shipped name so that later tests do not meet the forced upgrade.
        PackageInfo installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        String shipped = installed.versionName;
        installed.versionName = "0.9";
        shadowOf(app().getPackageManager()).installPackage(installed);
        try {
            SplashActivity splash = splash(null);
            assertTrue(Wait.until(() -> DirSupport.dialogText().contains(splash.getString(R.string.version_too_low))));
            // The first button of the forced-upgrade dialog finishes the splash, and no
            // LoginActivity start follows.
            button(0).performClick();
            assertTrue(splash.isFinishing());
            assertNull(started(LoginActivity.class, 0));
        } finally {
            installed.versionName = shipped;
            shadowOf(app().getPackageManager()).installPackage(installed);
        }
    }

    @Test
    public void aNewerOptionalVersionCanWait() {
        GlobalPamas.COMPANY = "3"; // publishes 1.1 with the shipped 1.0 as its minimum
        SplashActivity splash = splash(null);
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains(splash.getString(R.string.version_new_found, "1.1"))));
        // Here the first button dismisses the optional update, and the start goes on to
        // LoginActivity.
        button(0).performClick();
        next(LoginActivity.class);
    }

    /** the login answer's expiry time keeps a saved auto-login valid when the contact sync of the start fails */
    @Test
    public void savedLoginOutlivesAFailedContactSync() {
        login("lisi", "ls123456").finish();
        // The default selector is kept so that non-directory requests still go direct and the
        // finally block can restore it for later tests.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // the directory's requests go to a closed port
                return uri.getPath().contains("/contact/")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Even though the contact sync fails, the saved login with its expiry must still lead
            // the splash to MainActivity.
            splash(null);
            next(MainActivity.class);
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void launchAdFromTheCacheCanBeClickedOrSkipped() throws Exception {
        // The server config must put the time outside rush hour; the first start only downloads
        // the ad image, and the test waits up to 30 s for the cached file.
        outOfRushHour();
        splash(null);
        next(LoginActivity.class);
        // The cache file is named by Utils.encryptByMD5 of the image address and sits under the ad
        // cache folder.
        File cached = new File("/sdcard/huaxiaOaCache/ad/" + Utils.encryptByMD5("https://api.company.example/ad/1.png"));
        assertTrue(Wait.until(cached::isFile, 30000));

        // The second start shows the cached ad; the skip button becoming visible signals that the
        // ad is showing.
        SplashActivity splash = splash(null);
        assertTrue(Wait.until(() -> splash.findViewById(R.id.bt_skip).getVisibility() == View.VISIBLE));
        // the 3 s request timer, then a late version check, leave the showing ad alone
        splash.new RequestAdTimerTask().run();
        // While the ad shows, passToLogin must not start LoginActivity.
        splash.passToLogin();
        assertNull(started(LoginActivity.class, 0));
        // Tapping the ad opens HtmlViewActivity with the ad's link in gotoURL; coming back
        // cancelled from that page continues to LoginActivity.
        splash.findViewById(R.id.iv_ad).performClick();
        Intent web = nextIntent(HtmlViewActivity.class);
        assertEquals("http://oa.company.example/news/ad1", web.getStringExtra("gotoURL"));
        shadowOf(splash).receiveResult(web, Activity.RESULT_CANCELED, null);
        next(LoginActivity.class);

        SplashActivity again = splash(null);
        assertTrue(Wait.until(() -> again.findViewById(R.id.bt_skip).getVisibility() == View.VISIBLE));
        // Skip goes straight on to LoginActivity.
        again.findViewById(R.id.bt_skip).performClick();
        next(LoginActivity.class);

        // a tap on an ad without a link opens nothing, and the ad ends when its time is up
        SplashActivity noLink = splash(null);
        assertTrue(Wait.until(() -> noLink.findViewById(R.id.bt_skip).getVisibility() == View.VISIBLE));
        // Reflection clears the link in the ad entity the splash holds, so the tap opens nothing;
        // next then waits up to 60 s for the ad's time to end and LoginActivity to start.
        java.lang.reflect.Field ad = SplashActivity.class.getDeclaredField("adImageEntity");
        ad.setAccessible(true);
        ((ADImageEntity) ad.get(noLink)).ad_url = null;
        noLink.findViewById(R.id.iv_ad).performClick();
        assertNull(started(HtmlViewActivity.class, 0));
        next(LoginActivity.class);
    }

    @Test
    public void homeAdOpensOverTheMainScreen() throws Exception {
        outOfRushHour();
        // Fetches the home ad before login; its arrival shows as the "admag" key in the "huaxiaSP"
        // preferences. After login, the next start must be AdOnHomePageActivity, whose web view
        // loads the ad page and whose close button finishes it.
        new ADimageLogic().getAD(app());
        assertTrue(Wait.until(() -> app().getSharedPreferences("huaxiaSP", 0).contains("admag")));
        login("zhangsan", "zs123456");
        AdOnHomePageActivity ad = next(AdOnHomePageActivity.class);
        WebView web = (WebView) ad.findViewById(R.id.webView_ad);
        assertEquals("http://oa.company.example/news/ad2", shadowOf(web).getLastLoadedUrl());
        ad.findViewById(R.id.ib_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void mainRefreshesTheKeepAliveCookie() {
        login("lisi", "ls123456");
        // Main's keep-alive refresh must store a nonzero lastRefreshCookieTime and save a cookie
        // holding access_token on the current user.
        assertTrue(Wait.until(() -> app().getSharedPreferences("huaxiaSP", 0).getLong("lastRefreshCookieTime", 0) > 0));
        assertTrue(new LoginDao(app()).getCurrentUser().cookie.contains("access_token="));
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToLogin() throws Exception {
        MainActivity main = login("zhaoliu", "zl123456");
        // the token lives 5 s from its last keep-alive refresh
        assertTrue(Wait.until(() -> main.getSaveLongData("lastRefreshCookieTime", 0) > 0));
        // Six seconds outlasts the 5 s token life, so the server call made when the directory tab
        // opens is refused as expired.
        Thread.sleep(6000);
        main.findViewById(R.id.ll_main_three).performClick();
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains("登录已过期")));
        // Confirming the expiry dialog restarts LoginActivity with the same user under
        // "LoginUser", and that user's saved token is emptied.
        button(0).performClick();
        assertEquals("zhaoliu", ((LoginInfo) nextIntent(LoginActivity.class).getSerializableExtra("LoginUser")).userName);
        assertEquals("", new LoginDao(app()).getLoginUser("zhaoliu").token);
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = login("lisi", "ls123456");
        // A back-key down must show the quit question; the dialog's second button finishes main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(DirSupport.dialogText().contains(main.getString(R.string.text_is_quit)));
        button(1).performClick();
        assertTrue(main.isFinishing());
    }

    /** levels 1..6 refuse a level-9 person after the login and after a saved login starts the app */
    @Test
    public void jobLevelLimitsRefuseHigherPeople() {
        // zhouba's limits arrive asynchronously, so the test first waits for level_Max to become
        // 6; a level-6 person then opens details and a level-9 person does not. After quiet, the
        // auto-login from the splash must load the saved limits again.
        MainActivity main = login("zhouba", "zb123456");
        assertTrue(Wait.until(() -> GlobalPamas.level_Max == 6));
        assertNotNull(tapFound(main, "张三")); // level 6 opens
        assertNull(tapFound(main, "郑十"));
        main.finish();
        quiet(); // a new process: no limits until the saved ones are read
        splash(null);
        assertNull(tapFound(next(MainActivity.class), "郑十"));
    }

    /** searches the directory for one person, taps the row and returns the details page it opens, if any */
    private static Intent tapFound(MainActivity main, String name) {
        // Opens the directory tab, searches with the IME search action, and expects exactly one
        // row with that name. The row click returns the details start, waited for up to 1 s, or
        // null if none comes.
        main.findViewById(R.id.ll_main_three).performClick();
        DirSupport.idle(100);
        EditText box = (EditText) main.findViewById(R.id.linkman_history_track_record_auto);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DirSupport.idle(100);
        ListView found = (ListView) DirSupport.fragment(main, FragmentContactSearch.class).getView().findViewById(R.id.lv_contact_list);
        assertEquals(Collections.singletonList(name), DirSupport.rows(found.getAdapter()));
        found.performItemClick(null, 0, 0);
        return started(ContactsDetailsActivity.class, 1000);
    }

    @Test
    public void switchingUserMakesTheNewOneCurrent() {
        login("zhangsan", "zs123456");
        // Passing the current user as "LoginUser" fills in the user name. Logging in as lisi then
        // makes lisi current and sets zhangsan's isCurrentUser to 0.
        Intent relogin = new Intent(app(), LoginActivity.class).putExtra("LoginUser", new LoginDao(app()).getCurrentUser());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        typeAndLogin(login, "lisi", "ls123456");
        next(MainActivity.class);
        assertEquals("lisi", new LoginDao(app()).getCurrentUser().userName);
        assertEquals(0, new LoginDao(app()).getLoginUser("zhangsan").isCurrentUser);
    }

    @Test
    public void deepLinkToMeOpensTheMeTab() {
        login("lisi", "ls123456").finish();
        splash(new Intent(Intent.ACTION_VIEW, Uri.parse("zxmobileoa://me")));
        MainActivity main = next(MainActivity.class);
        FragmentFourth me = DirSupport.fragment(main, FragmentFourth.class);
        assertTrue(me != null && me.isVisible());
    }

    @Test
    public void sharedFilesGoToTheImShare() {
        login("lisi", "ls123456").finish();
        File file = new File(app().getCacheDir(), "report.txt");
        // After a saved login, an ACTION_SEND with a file stream passes through main to
        // ShareActivity, with the file's path as the single entry of shareInfoIntent.
        splash(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        next(MainActivity.class);
        assertEquals(Collections.singletonList(file.getPath()),
                nextIntent(ShareActivity.class).getStringArrayListExtra("shareInfoIntent"));
    }

    @Test
    public void zoomLinkBeforeLoginJoinsThroughTheMeetingService() {
        // A zoom join link before login is carried to LoginActivity, which must ask with the
        // join-meeting dialog.
        splash(new Intent(Intent.ACTION_VIEW, Uri.parse("zxmobileoa://main/zoom?action=join&id=123456789")));
        LoginActivity login = next(LoginActivity.class);
        assertTrue(DirSupport.dialogText().contains(login.getString(R.string.text_joinMeeting)));
        ArrayList<Integer> events = new ArrayList<>();
        ZoomSDK.getInstance().getMeetingService().addListener((MeetingServiceListener) (event, error, internal) -> events.add(event));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_et)).setText("张三");
        // Entering a name and pressing the second button joins through the meeting service; the
        // join must end in MEETING_CONNECT_FAILED, and SCHEME is null afterwards.
        button(1).performClick();
        assertTrue(Wait.until(() -> events.contains(MeetingEvent.MEETING_CONNECT_FAILED)));
        assertNull(GlobalPamas.SCHEME);
    }

    // ------------------------------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and fully sets up a SplashActivity with the given intent, or with no intent for a
     * plain start.
     */
    private static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** the server's config (rush hour 03:00-03:05) instead of the built-in 08:30-09:30 */
    private static void outOfRushHour() throws Exception {
        // The one-element array lets the anonymous subclass's callback flag completion for
        // Wait.until. The last assert fails fast if the server's rush-hour window covers the
        // current time.
        boolean[] done = {false};
        new AppConfigLogic() {
            @Override
            public void updateUIBySucess(String result) {
                super.updateUIBySucess(result);
                done[0] = true;
            }
        }.getAppConfig();
        assertTrue(Wait.until(() -> done[0]));
        assertTrue(!HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour());
    }

    /**
     * Fills both fields, ticks auto-login and presses login; it returns without waiting for the
     * server, so callers wait through next, started or the dialog text.
     */
    private static LoginActivity typeAndLogin(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** logs in on the login screen with the auto-login box ticked; the main screen follows */
    private static MainActivity login(String user, String pwd) {
        typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, pwd);
        return next(MainActivity.class);
    }

    /** a start of an activity of that type within the time; the other starts meanwhile are dropped */
    private static Intent started(Class<? extends Activity> type, long millis) {
        // Each poll drains the whole started-activity queue and keeps the last matching intent.
        // Non-matching starts are discarded and cannot be found by a later call. Returns null if
        // no match arrives within millis.
        Intent[] found = {null};
        Wait.until(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    private static Intent nextIntent(Class<? extends Activity> type) {
        // Allows 60 s for server-driven starts and fails with the type's simple name otherwise.
        Intent i = started(type, 60000);
        assertNotNull(type.getSimpleName() + " not started", i);
        return i;
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Builds the activity from the intent that was actually started, so its extras and data
        // reach it.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** a button of the latest dialog: 0 the first (positive), 1 the second */
    private static View button(int index) {
        // Returns null when no dialog has been shown; index 0 picks custom_dialog_btn1, and any
        // other index picks custom_dialog_btn2.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(index == 0 ? R.id.custom_dialog_btn1 : R.id.custom_dialog_btn2);
    }
}
