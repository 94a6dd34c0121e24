/*
 * Drives the message centre screens against the office server and checks what they show against
 * what the server answers at test time. Most tests log in, build the centre fragment in a bare
 * host through `centre()`, then follow clicks into the next screen with `startNext`. That helper
 * rebuilds whatever activity the last click asked for. Expected counts and read flags come from
 * `serverMessages()`, which asks the server for every message since 2000. Web page tests build
 * `HtmlViewActivity` or a subclass directly through `page()`, and some then fetch the same URLs
 * over HTTP with the web view's cookies.
 */
package com.dordator.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.MessageSearchHistoryDao;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.fragment.FragmentFirst;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentMessageList;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.calendar.TestCalendarProvider;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.SlidingListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message centre, a module's list, search, the to-do list and the in-app web page, run through the
 * screens against the office server. The server keeps read flags across tests, so expectations are
 * taken from its answer at test time.
 */
@RunWith(AppTestRunner.class)
public class MessageCentreTest {

    /**
     * Set by each test's login and read by `unreadCount` for the user id; tests that never log in
     * leave it unused.
     */
    private LoginResult user;
    /**
     * Set only by `centre()`; `unreadCount` uses it as the DAO's context, so it must run after
     * `centre()` or `openModule`.
     */
    private FragmentActivity host;

    @Test
    public void centreListsModulesWithTheServersUnreadCounts() {
        // The centre needs a logged-in session, so each test starts with a login.
        user = Session.login("zhangsan", "zs123456");
        ListView list = centre();
        Map<Integer, Integer> unread = new HashMap<>();
        int todo = 0;
        for (Message m : serverMessages()) {
            if (m.todo_type != 0) {
                // `1 - is_read` adds 1 for an unread message and 0 for a read one, so three unread
                // to-dos out of five give 3.
                todo += 1 - m.is_read;
            } else {
                // `merge` starts a module at its first message's value and sums the rest, so every
                // module the server knows gets a key, even one with nothing unread.
                unread.merge(m.biz_module_id, 1 - m.is_read, Integer::sum);
            }
        }
        // Position 0 is the pull header, so the to-do row sits at position 1 and the module rows
        // start at 2.
        MessageReminder todoRow = row(list, 1);
        assertTrue(todoRow.todoType != 0);
        assertEquals(todo, todoRow.count);
        int total = todo;
        Set<Integer> shown = new HashSet<>();
        for (int i = 2; i < list.getCount(); i++) {
            MessageReminder r = row(list, i);
            if (r.todoType == 0) {
                assertEquals(r.moduleName, unread.get(r.bizModuleID), Integer.valueOf(r.count));
                shown.add(r.bizModuleID);
                // Rows with `typeID` 101 add at most 1 to the title total whatever their count: a
                // count of 5 adds 1 and a count of 0 adds 0.
                total += r.typeID == 101 ? Math.min(1, r.count) : r.count;
            }
        }
        // Compares key sets, so a module missing from the screen fails here as well as one shown
        // without server messages.
        assertEquals(unread.keySet(), shown);
        String title = host.getString(R.string.first_title);
        // A total of 0 leaves the bare title; a total of 3 gives "title(3)".
        assertEquals(total == 0 ? title : title + "(" + total + ")", text(host, R.id.head_tv_title));
        // the pull header tells when the list was last updated: today
        TextView updated = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sliding_header_time);
        // Only the date part is compared, so the test does not depend on the clock time of the
        // refresh.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(updated.getText().toString(), updated.getText().toString().contains(today));
        // so does a mail answer that comes after the messages' answer
        updated.setText("");
        ((FragmentMessageList) host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.fl_message_layout)).getMailInfo();
        // The header is blanked first, so only the mail answer could have written today's date
        // back in.
        assertTrue(Wait.until(() -> updated.getText().toString().contains(today)));
    }

    /** two modules whose newest messages came in the same second both keep their row, beside a row not filled yet */
    @Test
    public void modulesUpdatedInTheSameSecondBothShow() throws Exception {
        // Rows 101 and 102 get the same `updateTime` so that ordering by time cannot tell them
        // apart.
        user = Session.login("zhangsan", "zs123456");
        centre();
        UnreadMessageOperateDao dao = new UnreadMessageOperateDao(host);
        for (int module : new int[]{101, 102}) {
            UnreadMessage row = dao.queryOrCreate(module, user.user_id, 0);
            row.updateTime = "2027-01-04 10:00:00";
            dao.updateUnreadMessage(row);
        }
        dao.queryOrCreate(999, user.user_id, 0); // a row that a sync has made but not filled yet
        // The centre is rebuilt so it reads the rows just written.
        ListView list = centre();
        // The unfilled row is removed again so it does not stay in the database for later tests.
        dao.deleteUnreadMessage(999, user.user_id, 0);
        Set<Integer> shown = new HashSet<>();
        for (int i = 2; i < list.getCount(); i++) {
            if (row(list, i).todoType == 0) {
                shown.add(row(list, i).bizModuleID);
            }
        }
        assertTrue(shown.toString(), shown.contains(101) && shown.contains(102));
    }

    @Test
    public void openingAMessageLoadsItWithCookiesAndMarksItRead() {
        user = Session.login("lisi", "ls123456");
        OAorMailListActivity module = openModule(102);
        int before = unreadCount(102);
        // Position 1 is the first message below the list's header row.
        Message msg = (Message) listOf(module).getItemAtPosition(1);
        // Read before the click, because opening the message changes its flag.
        boolean wasUnread = msg.is_read == 0;
        listOf(module).performItemClick(null, 1, 0);
        HtmlViewActivity page = startNext(module, HtmlViewActivity.class);

        WebView web = (WebView) page.findViewById(R.id.wv_content);
        assertEquals(msg.goto_url, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(msg.goto_url).contains("access_token=" + user.access_token));
        // The module's local count drops by one only when the opened message was unread.
        assertEquals(before - (wasUnread ? 1 : 0), unreadCount(102));
        // The server sets the read flag asynchronously, so the test polls a fresh server answer
        // until it shows 1.
        assertTrue(Wait.until(() -> find(serverMessages(), msg.id).is_read == 1));

        // The page's right title button stores the page as a favourite for this user and URL.
        page.findViewById(R.id.head_tv_right).performClick();
        assertNotNull(new MyCollectDao(page).queryCollect(String.valueOf(user.user_id), msg.goto_url));
    }

    @Test
    public void markAllReadEmptiesTheModuleOnServerAndScreen() {
        user = Session.login("zhangsan", "zs123456");
        OAorMailListActivity module = openModule(102);
        TextView allRead = (TextView) module.findViewById(R.id.head_tv_right);
        // The right title button on a module's list marks every message in that module as read.
        allRead.performClick();
        String done = module.getString(R.string.toast_operation_finish);
        // The finish toast only appears after the server has answered, so waiting for it orders
        // the server checks after it.
        assertTrue(Wait.until(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, allRead.getVisibility());
        for (Message m : serverMessages()) {
            if (m.biz_module_id == 102) {
                assertEquals(1, m.is_read);
            }
        }
        // The local unread row for the module must also be zero, not just the server flags.
        assertEquals(0, unreadCount(102));
    }

    /** pulling up appends the next page, which the list's rows take on the UI thread */
    @Test
    public void pullingUpAppendsTheNextPageOnTheUiThread() throws Exception {
        user = Session.login("zhangsan", "zs123456");
        OAorMailListActivity module = openModule(102);
        ListView list = listOf(module);
        int shown = list.getAdapter().getCount();
        Message older = (Message) list.getItemAtPosition(1);
        // An old date sorts the copies after everything on the first page, so they can only arrive
        // through a later page.
        older.msg_time = "2000-01-01 00:00:00";
        for (int i = 0; i < 12; i++) {
            // `_id` is cleared before each of the 12 saves so the DAO gets a new record each time
            // instead of the previous copy.
            older._id = 0;
            new MessageOperateDao(module).save(older);
        }
        module.onPullUpToRefresh(null);
        // Waits for every `PullUpThread` to end, so the next page has been loaded off the UI
        // thread before the adapter is checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof OAorMailListActivity.PullUpThread) {
                t.join();
            }
        }
        // The count is still unchanged once the thread is done, because the new rows reach the
        // adapter through the UI thread.
        assertEquals(shown, list.getAdapter().getCount());
        // `Wait.until` lets the main looper run, and only then does the adapter grow.
        assertTrue(Wait.until(() -> list.getAdapter().getCount() > shown));
    }

    @Test
    public void searchFindsASeedMessageAndKeepsTheKeyword() {
        user = Session.login("zhangsan", "zs123456");
        centre();
        EditText input = (EditText) host.findViewById(R.id.search_et_input);
        input.setText("巡检");
        // Fires the keyboard's search action, which is how the search screen starts a query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Wait.until(() -> {
            ListView found = (ListView) host.findViewById(R.id.msg_search_list);
            // The search list appears only after the query runs, so both a null view and an empty
            // list are waited out.
            return found != null && found.getCount() > 0 && found.getItemAtPosition(0) instanceof Message;
        }));
        Message hit = (Message) ((ListView) host.findViewById(R.id.msg_search_list)).getItemAtPosition(0);
        // Seed message 8 is the one the keyword is expected to find first.
        assertEquals(8, hit.id);
        // The keyword is stored once in this user's search history.
        assertEquals(1, new MessageSearchHistoryDao(host).querySearchKeyWordExist(user.user_id, "巡检").count);
    }

    @Test
    public void toDoListShowsTheServersToDosAndOpensOne() {
        user = Session.login("zhangsan", "zs123456");
        ListView list = centre();
        // Position 1 is the to-do row, which opens the to-do list.
        list.performItemClick(null, 1, 0);
        ToDoToReadActivity todo = startNext(host, ToDoToReadActivity.class);
        ExpandableListView groups = (ExpandableListView) todo.findViewById(R.id.todo_listView);
        Set<Integer> ids = new HashSet<>();
        // Ids are gathered again on each poll, because the groups fill in as the server answers;
        // seed to-dos 2 and 3 must both appear.
        assertTrue(Wait.until(() -> {
            ids.clear();
            for (int i = 0; i < groups.getCount(); i++) {
                Object o = groups.getItemAtPosition(i);
                if (o instanceof Message) {
                    ids.add(((Message) o).id);
                }
            }
            return ids.contains(2) && ids.contains(3);
        }));
        // Clicking position 1 opens one of the collected to-dos, whose id comes back as the
        // `notificationID` extra.
        groups.performItemClick(null, 1, 0);
        Intent open = shadowOf(todo).getNextStartedActivityForResult().intent;
        assertEquals(HtmlViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(ids.contains(open.getIntExtra("notificationID", -1)));
    }

    @Test
    public void titleBarDropDownShowsTheChoiceAndCallsThePageBack() throws Exception {
        HtmlViewActivity page = page(HtmlViewActivity.class, "http://oa.company.example/doc/2");
        WebView web = (WebView) page.findViewById(R.id.wv_content);
        // A link in the `hxoatitlebar` scheme is handled by the app and returns true: `data` lists
        // the choices separated by commas, and `callBack` names the page function to call with the
        // chosen index.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hxoatitlebar://controlType=ls"
                + "&position=R&style=14,ffffff&data=" + URLEncoder.encode("全部,未读", "utf-8") + "&callBack=onPick"));
        Button choice = (Button) page.findViewById(R.id.htmlhead_sp_right);
        // The button shows the first choice until something is picked.
        assertEquals("全部", choice.getText().toString());
        choice.performClick();
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        // The drop-down is a separate activity, so it is built from the intent the click started.
        HtmlTopDialog dialog = Robolectric.buildActivity(HtmlTopDialog.class, ask).setup().get();
        ListView items = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Picks position 1, the second choice.
        items.performItemClick(null, 1, 1);
        // Hands the dialog's result back to the page, as the system would after the dialog closes.
        shadowOf(page).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("未读", choice.getText().toString());
        // The choice goes back to the page as `{"index":1}` through a `javascript:` URL that calls
        // `onPick`.
        assertEquals("javascript:onPick('{\"index\":1}');", shadowOf(web).getLastLoadedUrl());
    }

    /** the title bar's back says so and leaves the page although nothing on it has focus */
    @Test
    public void titleBarBackLeavesThePage() {
        HtmlViewActivity page = page(HtmlViewActivity.class, "http://oa.company.example/doc/2");
        assertEquals(page.getString(R.string.lt_back) + "\n", DirSupport.texts(page.findViewById(R.id.head_bt_back)));
        page.findViewById(R.id.head_bt_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void scheduleLinkAddsTheEventToThePhoneCalendar() {
        // Registers the test calendar provider under the system calendar authority and grants
        // calendar permissions, so the page's writes land somewhere the test can query.
        Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ScheduleHtmlViewActivity page = page(ScheduleHtmlViewActivity.class, "https://time.company.example/cloud/api/index?title=no");
        // `title=no` in the page URL hides the app's title bar.
        assertEquals(View.GONE, page.findViewById(R.id.head_bar).getVisibility());
        WebView web = (WebView) page.findViewById(R.id.wv_content);
        // The schedule scheme carries title, start, end and reminder as query parameters; a true
        // result means the page does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hxoaschedule://add?title=周会&start=2027-01-04 10:00:00&end=2027-01-04 11:00:00&remind=15"));
        Cursor event = page.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null);
        assertTrue(event.moveToFirst());
        assertEquals("周会", event.getString(0));
        // The stored start is the millisecond value the app's own time parser gives for the same
        // text.
        assertEquals(Utils.getTimeLong("2027-01-04 10:00:00"), event.getLong(1));
    }

    /** the pages that the seed's entries open answer their own text, fetched with the cookies the web view was given */
    @Test
    public void seedEntriesOpenPagesWithTheirText() throws Exception {
        user = Session.login("zhangsan", "zs123456");
        String[][] pages = {
                {"http://oa.company.example/news/1", "郑十"}, // a notice: its sender
                {"http://mail.company.example/m/7", "本周完成登录模块"}, // a mail: its content
                {"http://oa.company.example/group/9", "集团获评优秀企业"},
                {"http://oa.company.example/doc", "href='http://oa.company.example/doc/2'"}, // 公文: the user's documents
                {"http://oa.company.example/notice", "消防演练通知"},
                {"http://mail.company.example/m", "服务器巡检结果"},
                {"http://oa.company.example/news/ad3", "员工体检预约"},
                {"http://oa.company.example/anniversary", "公司成立二十周年"},
        };
        // Each entry pairs a URL with text its page must contain; the page must have loaded that
        // exact URL.
        for (String[] p : pages) {
            HtmlViewActivity page = page(HtmlViewActivity.class, p[0]);
            assertEquals(p[0], shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
            HttpURLConnection get = (HttpURLConnection) new URL(p[0]).openConnection();
            // Sends the cookies the web view holds for that URL, which is the session the login
            // put there.
            get.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(p[0]));
            String body = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(p[0] + " " + body, body.contains(p[1]));
        }
        // the same login check as the other pages; another user's message is not shown
        assertEquals(401, ((HttpURLConnection) new URL("http://mail.company.example/m/7").openConnection()).getResponseCode());
        HttpURLConnection other = (HttpURLConnection) new URL("http://oa.company.example/news/14").openConnection();
        other.setRequestProperty("Cookie", CookieManager.getInstance().getCookie("http://oa.company.example/news/14"));
        // Another user's message answers 404 even with a valid session.
        assertEquals(404, other.getResponseCode());
    }

    // ------------------------------------------------------------------ helpers

    /** a web page opened without a login, as the login screen's help is */
    private static <T extends HtmlViewActivity> T page(Class<T> type, String url) {
        // `isgetsetting` false is passed along with the URL, and no login is done before the page
        // is built.
        Intent intent = new Intent().putExtra("gotoURL", url).putExtra("isgetsetting", false);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the message centre (FragmentFirst) in a plain host, after its first refresh */
    private ListView centre() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment at once so its views exist when the waits below start.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFirst()).commitNow();
        assertTrue(Wait.until(() -> host.findViewById(R.id.msgrm_SlidingListView) != null));
        SlidingListView list = (SlidingListView) host.findViewById(R.id.msgrm_SlidingListView);
        // Waiting for the first refresh to finish makes the rows reflect the server's answer.
        assertTrue(Wait.until(() -> !list.isRefreshing()));
        return list;
    }

    private OAorMailListActivity openModule(int moduleID) {
        ListView list = centre();
        for (int i = 1; i < list.getCount(); i++) {
            if (row(list, i).bizModuleID == moduleID && row(list, i).todoType == 0) {
                list.performItemClick(null, i, 0);
                return startNext(host, OAorMailListActivity.class);
            }
        }
        // Fails the test when the module has no row.
        throw new AssertionError("no row for module " + moduleID);
    }

    private static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        // Throws if no activity was started, and the class check fails if the click went somewhere
        // else.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds from the started intent so the new screen sees the extras the click put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MessageReminder row(ListView list, int position) {
        return (MessageReminder) list.getItemAtPosition(position);
    }

    private static ListView listOf(OAorMailListActivity module) {
        return (ListView) module.findViewById(android.R.id.list);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the local unread row for the module, user and type 0 from the database.
     */
    private int unreadCount(int moduleID) {
        try {
            return new UnreadMessageOperateDao(host).queryUnreadMessage(moduleID, user.user_id, 0).count;
        } catch (java.sql.SQLException e) {
            // Turns the DAO's checked `SQLException` into a test failure.
            throw new AssertionError(e);
        }
    }

    private static List<Message> serverMessages() {
        // A one-element array lets the callback hand its result out of the anonymous class.
        final MessagesResult[] answer = new MessagesResult[1];
        new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult result) {
                answer[0] = result;
            }
        }.byDate("20000101000000");
        // The answer comes back asynchronously, so the test polls until the callback has run.
        assertTrue(Wait.until(() -> answer[0] != null));
        return answer[0].messages;
    }

    /**
     * Looks a message up by id and fails if there is none.
     */
    private static Message find(List<Message> messages, int id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        throw new AssertionError("no message " + id);
    }
}
