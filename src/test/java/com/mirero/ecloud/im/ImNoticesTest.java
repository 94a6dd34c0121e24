/*
 * Logs in as lisi, lets ConversationFragment list the chats the server sends from its seed, and
 * taps rows by subject and last text to check which screen each chat kind opens and what that
 * screen shows. tapRow hosts the fragment in a bare FragmentActivity, polls the adapter for the
 * row, clicks it and opens the started activity with ImTestSupport.open. shows polls a screen's
 * list for a text in one row view. Tests that need another user log in as that user first and then
 * as lisi, because tapRow logs in only when no IM service is running.
 */
package com.mirero.ecloud.im;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static com.mirero.ecloud.ImTestSupport.find;
import static com.mirero.ecloud.ImTestSupport.open;
import static com.mirero.ecloud.ImTestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.PlatformChatListActivity;
import com.mirero.ecloud.ec.activity.PlatformGroupActivity;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat kinds the IM server sends from its seed (im.txt) to lisi: their rows in the list and their screens. */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class ImNoticesTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /** lisi's conversation list shows the row with that subject and last text; a tap opens its screen */
    private <T extends Activity> T tapRow(String subject, String text, Class<T> screen) {
        // The login is skipped when a test has already logged in, so the session the caller set up
        // is kept.
        if (im.service() == null) {
            im.login("lisi", LISI);
        }
        // A plain FragmentActivity hosts the fragment so the list can be checked without the app's
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView chats = (ListView) host.findViewById(R.id.lv_conversation);
        // A one-element array lets the lambda record the position it finds; -1 means no match yet.
        int[] at = {-1};
        assertTrue(subject, Wait.until(() -> {
            for (int i = 0; i < chats.getAdapter().getCount(); i++) {
                ChatModel c = (ChatModel) chats.getAdapter().getItem(i);
                // A row must match both subject and content, so another row with the same subject
                // but older text is not taken. When several rows match, the last one wins.
                at[0] = c != null && subject.equals(c.getSubject()) && text.equals(c.getContent()) ? i : at[0];
            }
            return at[0] >= 0;
        }));
        shadowOf(chats).performItemClick(at[0]);
        // The click starts the screen through the application, so the started intent is read from
        // the application's shadow and checked against the expected class before the screen is
        // opened.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** a row of the screen's list shows the text in that view */
    private static boolean shows(Activity screen, int list, int view, String text) {
        // Rows are built through the adapter's getView rather than taken from the list's children,
        // so rows that are not laid out count too. A row without the view is skipped.
        ListView l = (ListView) screen.findViewById(list);
        return Wait.until(() -> {
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(view);
                if (t != null && text.equals(t.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void scheduleMessageShowsItsRowAndOpensTheScheduleList() {
        String text = "明天 09:00 部门例会（3 楼会议室）";
        ScheduleListActivity screen = tapRow("日程提醒", text, ScheduleListActivity.class);
        assertTrue(shows(screen, R.id.lv_messages, R.id.tv_chat_text, text));
        // a notice has no sender (0): no name line above it
        ListView l = (ListView) screen.findViewById(R.id.lv_messages);
        // getView with no convertView builds a fresh row, so its visibility reflects only how the
        // adapter binds that message.
        assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.tv_chat_name).getVisibility());
    }

    /**
     * the mail notice opens as 张三's chat; his row keeps his newest message, and at the next login the server's repeat of the
     * notice is not stored again
     */
    @Test
    public void aReadMailNoticeStaysInTheSendersChat() {
        // Unique text for each run, so the wait below can't match a message from an earlier run.
        String newest = "最新 " + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        // Sent as zhangsan. The wait after lisi's login shows that lisi's store received it before
        // the notice is opened.
        sendText(String.valueOf(LISI), newest);
        im.login("lisi", LISI);
        String zhangsan = String.valueOf(ZHANGSAN);
        assertTrue(Wait.until(() -> find(LISI, zhangsan, m -> newest.equals(m.getContent())) != null));
        String mail = "张三发来邮件《季度报告》";
        // The mail row opens ChatActivity on zhangsan's id rather than a screen of its own.
        Intent chat = tapRow("邮件：季度报告", mail, ChatActivity.class).getIntent();
        assertEquals(zhangsan, chat.getStringExtra("chatid"));
        // Opening the notice must not replace zhangsan's row content with the mail text.
        assertEquals(newest, ChatDAO.getInstance().getChatModel(zhangsan, LISI).getContent());

        // This second login is when the server repeats the notice.
        im.login("lisi", LISI);
        sendText(zhangsan, "收到 " + System.nanoTime()); // what the server sent at login has arrived before its answer
        // No separate row with the id mail1 may exist, and the mail text must be stored exactly
        // once in the chat with zhangsan.
        assertNull(ChatDAO.getInstance().getChatModel("mail1", LISI));
        assertEquals(1, ChatDAO.getInstance().loadChatContents(LISI, zhangsan).stream().filter(m -> mail.equals(m.getContent())).count());
    }

    @Test
    public void platformMessageShowsItsRowAndOpensThePlatformChat() {
        String text = "本周五 14:00-18:00 停电检修";
        PlatformChatActivity screen = tapRow("行政服务", text, PlatformChatActivity.class);
        // The platform chat's header shows the account's description from the seed.
        assertEquals("公司行政通知", ((TextView) screen.findViewById(R.id.tv_platform_desc)).getText().toString());
        assertTrue(shows(screen, R.id.lv_messages, R.id.tv_chat_text, text));
    }

    /** the service-account group row (grouptype 1, "p" + pid) lists that account; the summary row (grouptype 0) lists all */
    @Test
    public void platformGroupAndSummaryRowsOpenTheirServiceAccountLists() {
        // The group row's screen lists exactly one account.
        PlatformGroupActivity group = tapRow("行政服务号", "行政服务：本周五停电检修", PlatformGroupActivity.class);
        assertTrue(shows(group, R.id.lv_messages, R.id.tv_subject, "行政服务"));
        assertEquals(1, ((ListView) group.findViewById(R.id.lv_messages)).getAdapter().getCount());
        // The summary row's screen must list both seeded accounts.
        PlatformChatListActivity all = tapRow("服务号", "人事服务：12 月工资条已发布", PlatformChatListActivity.class);
        assertTrue(shows(all, R.id.lv_messages, R.id.tv_subject, "人事服务") && shows(all, R.id.lv_messages, R.id.tv_subject, "行政服务"));
        // opened, their own rows are read
        for (String row : new String[]{"p0000000001", "0000000000000000000"}) {
            // Both rows opened above must drop to zero unread. The wait allows for the read mark
            // being stored after the screens open.
            assertTrue(row, Wait.until(() -> ChatDAO.getInstance().getChatModel(row, LISI).getUnReadCount() == 0));
        }
    }

    @Test
    public void broadcastShowsItsRowAndOpensTheBroadcastList() {
        // The row's subject is the app's own broadcast label string, not text from the server. The
        // row shows one short text, and the screen must list the broadcast's full content.
        BroadcastActivity screen = tapRow(RuntimeEnvironment.getApplication().getString(R.string.broadcast_lable), "元旦放假通知",
                BroadcastActivity.class);
        assertTrue(shows(screen, R.id.lv_broadcast, R.id.tv_broadcast_content, "1 月 1 日至 3 日放假，4 日上班。"));
    }
}
