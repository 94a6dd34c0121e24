/*
 * Drives the work desktop tab of MainActivity against the running servers. One test syncs the
 * user's apps into DesktopDao and reads the server's badge for app 101 through DesktopLogic. It
 * then checks the grid's order, the badge view and the HtmlViewActivity intent that a tap starts.
 * The other test opens the tab, waits for the ad banners and follows the second one into
 * AdvertisementActivity, then fetches its URL directly. Both set the static GlobalPamas.COMPANY to
 * "2", and resetCompany restores "5" afterwards because the field is shared by every test in the
 * JVM.
 */
package com.dordator.android.fragment;

import static com.dordator.android.fragment.DirSupport.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.R;
import com.dordator.android.activity.AdvertisementActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DesktopTest {

    /**
     * Runs after each test, pass or fail, so a company switch made by one test never carries into
     * the next.
     */
    @After
    public void resetCompany() {
        GlobalPamas.COMPANY = "5";
    }

    /** the server's badge count of app 101, as the badge request answers it */
    private static int serverBadge() {
        // A one-slot array lets the anonymous callback, which runs after the request answers, hand
        // its JSON string back to this method.
        String[] answer = new String[1];
        // Only the success hook is overridden; the raw result string is kept and parsed below.
        new DesktopLogic() {
            @Override
            public void updateUIBySucess(String result) {
                answer[0] = result;
            }
        }.getDesktopBadgeView();
        assertTrue(Wait.until(() -> answer[0] != null));
        // Parses the reply as FragmentSecond.BadgeResult and scans its list for the entry with id
        // 101; the first match wins.
        for (FragmentSecond.Badge b : new Gson().fromJson(answer[0], FragmentSecond.BadgeResult.class).list) {
            if (b.id == 101) {
                return b.count;
            }
        }
        // A reply without an entry for 101 fails with the whole reply as the message, so the
        // report shows what the server sent.
        throw new AssertionError(answer[0]);
    }

    /** the user's apps in order with the server's badge; a tap opens the web page and clears the badge */
    @Test
    public void desktopShowsAppsAndOpensThem() {
        GlobalPamas.COMPANY = "2"; // company 5 has no work desktop tab
        DirSupport.login("zhangsan", "zs123456");
        new DesktopDao(ctx()).delete(); // no apps left by earlier tests: wait for the server's
        new DesktopLogic().workPlatform(ctx());
        // workPlatform answers asynchronously, so DesktopDao.queryDeskFirst is polled until it
        // reports true before the activity builds its grid from the table.
        assertTrue(Wait.until(() -> new DesktopDao(ctx()).queryDeskFirst()));
        // Read before the activity is built and before the tap, so the expected value is the badge
        // as it stands before it is cleared.
        int badge = serverBadge();

        // setup() runs create, start and resume, so the fragments and their views exist when this
        // returns.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentSecond second = DirSupport.fragment(a, FragmentSecond.class);
        GridView grid = (GridView) second.getView().findViewById(R.id.gv_desktop);
        ListAdapter apps = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) {
            names.add(((Desktop) apps.getItem(i)).name);
        }
        // The adapter items are Desktop rows; exactly these five names are expected, in this
        // order.
        assertEquals(Arrays.asList("公文", "通知公告", "邮件", "考勤", "日程"), names);
        // The expected text is the count as a string, e.g. 3 gives "3". A zero badge expects the
        // view GONE and skips the text check.
        String shown = badge > 0 ? String.valueOf(badge) : "";
        assertTrue(Wait.until(() -> {
            // getView with a null convertView inflates a fresh row on each poll, so the check
            // reads the adapter's current badge rather than a recycled view.
            TextView b = (TextView) apps.getView(0, null, grid).findViewById(R.id.tv_desktop_badge);
            return b.getVisibility() == (badge > 0 ? View.VISIBLE : View.GONE) && (badge == 0 || shown.equals(b.getText().toString()));
        }));

        // Clicks position 0 with a null view; the item click listener gets the first app.
        grid.performItemClick(null, 0, 0);
        // getNextStartedActivity pops the earliest started intent not yet read; here it must be
        // the web page.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://oa.company.example/doc", opened.getStringExtra("gotoURL"));
        // The clear started by the tap is asynchronous, so the server is polled, with a new badge
        // request each time, until it reports zero.
        assertTrue(Wait.until(() -> serverBadge() == 0));
    }

    /** the server's platform ads are banners above the apps; a tap opens the ad page with the ad's link */
    @Test
    public void desktopShowsPlatformAdsAndOpensThem() throws Exception {
        // Same company as the first test; resetCompany puts it back afterwards.
        GlobalPamas.COMPANY = "2";
        DirSupport.login("lisi", "ls123456");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_main_two).performClick();
        // Runs posted and delayed main-looper work for 100 ms so the tab switch finishes before
        // views are looked up.
        DirSupport.idle(100);
        LinearLayout ads = (LinearLayout) a.findViewById(R.id.ll_desktop_ads);
        // The wait covers the ads request answering after the tab is shown; exactly two banners
        // are expected.
        assertTrue(Wait.until(() -> ads.getChildCount() == 2));
        assertEquals(View.VISIBLE, ads.getVisibility());
        // DirSupport.texts appends every TextView's text plus a newline in child order, hence the
        // trailing newline.
        assertEquals("员工体检预约\n年度优秀员工评选\n", DirSupport.texts(ads));

        // Taps the second banner, so the link checked below must be that ad's and not the first
        // one's.
        ads.getChildAt(1).performClick();
        Intent opened;
        do { // the main screen may have opened its home ad before
            opened = shadowOf(a).getNextStartedActivity();
        } while (!AdvertisementActivity.class.getName().equals(opened.getComponent().getClassName()));
        // Robolectric records started activities without launching them, so the captured intent is
        // replayed into a new AdvertisementActivity.
        AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, opened).setup().get();
        // The shadow WebView only records the last URL given to it; nothing is fetched by it.
        String url = shadowOf((WebView) page.findViewById(R.id.webView_ad)).getLastLoadedUrl();
        assertEquals("https://oa.company.example/news/ad4", url);
        // the ad page loads without the session's cookies, as the web view here is given none
        String body = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The body is the failure message, so a wrong page shows what was served.
        assertTrue(body, body.contains("年度优秀员工评选"));
    }
}
