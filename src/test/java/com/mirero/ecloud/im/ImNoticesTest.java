package com.mirero.ecloud.im;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;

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
        if (im.service() == null) {
            im.login("lisi", LISI);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView chats = (ListView) host.findViewById(R.id.lv_conversation);
        int[] at = {-1};
        assertTrue(subject, Wait.until(() -> {
            for (int i = 0; i < chats.getAdapter().getCount(); i++) {
                ChatModel c = (ChatModel) chats.getAdapter().getItem(i);
                at[0] = c != null && subject.equals(c.getSubject()) && text.equals(c.getContent()) ? i : at[0];
            }
            return at[0] >= 0;
        }));
        shadowOf(chats).performItemClick(at[0]);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** a row of the screen's list shows the text in that view */
    private static boolean shows(Activity screen, int list, int view, String text) {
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
    }

    @Test
    public void platformMessageShowsItsRowAndOpensThePlatformChat() {
        String text = "本周五 14:00-18:00 停电检修";
        PlatformChatActivity screen = tapRow("行政服务", text, PlatformChatActivity.class);
        assertEquals("公司行政通知", ((TextView) screen.findViewById(R.id.tv_platform_desc)).getText().toString());
        assertTrue(shows(screen, R.id.lv_messages, R.id.tv_chat_text, text));
    }

    /** the service-account group row (grouptype 1, "p" + pid) lists that account; the summary row (grouptype 0) lists all */
    @Test
    public void platformGroupAndSummaryRowsOpenTheirServiceAccountLists() {
        PlatformGroupActivity group = tapRow("行政服务号", "行政服务：本周五停电检修", PlatformGroupActivity.class);
        assertTrue(shows(group, R.id.lv_messages, R.id.tv_subject, "行政服务"));
        assertEquals(1, ((ListView) group.findViewById(R.id.lv_messages)).getAdapter().getCount());
        PlatformChatListActivity all = tapRow("服务号", "人事服务：12 月工资条已发布", PlatformChatListActivity.class);
        assertTrue(shows(all, R.id.lv_messages, R.id.tv_subject, "人事服务") && shows(all, R.id.lv_messages, R.id.tv_subject, "行政服务"));
    }

    @Test
    public void broadcastShowsItsRowAndOpensTheBroadcastList() {
        BroadcastActivity screen = tapRow(RuntimeEnvironment.getApplication().getString(R.string.broadcast_lable), "元旦放假通知",
                BroadcastActivity.class);
        assertTrue(shows(screen, R.id.lv_broadcast, R.id.tv_broadcast_content, "1 月 1 日至 3 日放假，4 日上班。"));
    }
}
