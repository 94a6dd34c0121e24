/*
 * Runs the IM screens with the office app's main screen in place. main() logs the office user in,
 * fills the directory, builds MainActivity and then logs in to IM as ZHANGSAN. Helpers read
 * started activities from the application's queue (started), tick people in the address book
 * (pick) and choose chat-menu items (menu), so each test can follow a flow across screens and
 * check the intents and broadcasts that pass between them. The last two tests check the main
 * screen's receivers: their permission, and how they handle a login request and an avatar request.
 */
package com.mirero.ecloud.im;

import static com.dordator.android.fragment.DirSupport.fragment;
import static com.dordator.android.fragment.DirSupport.rows;
import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static com.mirero.ecloud.ImTestSupport.find;
import static com.mirero.ecloud.ImTestSupport.open;
import static com.mirero.ecloud.ImTestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.FloatActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAVolley;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentAll;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.ImageUtils;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import us.zoom.sdk.MeetingEvent;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/** What the IM screens ask of the office side (MainActivity's receivers), with zhangsan in the main screen. */
@RunWith(AppTestRunner.class)
public class ImOfficeTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /** zhangsan in the main screen, logged in to IM */
    private MainActivity main() {
        // The office login and directory come before the main screen is built, and the IM login
        // comes last.
        DirSupport.login("zhangsan", "zs123456");
        DirSupport.fillDirectory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im.login("zhangsan", ZHANGSAN);
        return main;
    }

    /** the next start of an activity of that type (other starts are dropped) */
    private static Intent started(Class<? extends Activity> type) {
        // Drains the application's queue of started activities until one of the requested class
        // turns up. Intents of other classes are consumed on the way, so a later call can no
        // longer see them.
        Intent[] found = {null};
        assertTrue(type.getSimpleName(), Wait.until(() -> {
            // The loop stops at the first match or when the queue is empty. Wait.until retries
            // while nothing matching has been started yet.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** ticks the people in the address book's rows of the user's department (or of its sub-department at row 1 or 2) and confirms */
    private static void pick(Intent intent, int subDept, String... names) {
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> fragment(book, FragmentAll.class) != null));
        ListView list = (ListView) fragment(book, FragmentAll.class).getView().findViewById(R.id.linkman_listview_all_common);
        // The department view must show exactly three rows before a sub-department is opened. A
        // different directory fixture makes this wait time out.
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        if (subDept > 0) {
            // Clicking row 1 or 2 opens that sub-department, and the names below are looked up in
            // its rows.
            list.performItemClick(null, subDept, subDept);
        }
        for (String name : names) {
            // Each name is clicked through a row view built at the name's index in rows() of the
            // current adapter.
            list.getAdapter().getView(rows(list.getAdapter()).indexOf(name), null, list).performClick();
        }
        // Confirming is what hands the ticked people back to the screen that started the address
        // book.
        book.findViewById(R.id.btn_ab_ok).performClick();
    }

    /** chooses an item of the chat screen's menu (the header's right button) */
    private static void menu(ChatActivity chat, int label) {
        // The header button opens a dialog whose list holds the menu labels. The item whose text
        // equals the label string is clicked; if no item matches, nothing is clicked.
        chat.findViewById(R.id.fun_image_button).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
        for (int i = 0; i < items.getCount(); i++) {
            if (chat.getString(label).equals(items.getAdapter().getItem(i))) {
                shadowOf(items).performItemClick(i);
            }
        }
    }

    private static List<String> members(String chatid) {
        // Member user names of a chat in the order ChatDAO loads them. Tests compare this order
        // against expected lists.
        return ChatDAO.getInstance().loadChatMember(chatid).stream().map(ChatMemberModel::getUsername).collect(Collectors.toList());
    }

    @Test
    public void pickingTwoPeopleMakesAGroupTheOthersSeeAndWriteIn() {
        MainActivity main = main();
        // Switching to the IM tab creates ConversationFragment, whose header button starts the
        // address book.
        main.findViewById(R.id.ll_main_im).performClick();
        assertTrue(Wait.until(() -> fragment(main, ConversationFragment.class) != null));
        fragment(main, ConversationFragment.class).getView().findViewById(R.id.fun_image_button).performClick();
        // Opens the sub-department at row 1 and ticks two people there.
        pick(started(AddressBookActivity.class), 1, "李四", "周八");

        Intent chat = started(ChatActivity.class);
        String group = chat.getStringExtra("chatid");
        // The subject joins the creator and the picked people in pick order, separated by 、.
        assertEquals("张三、李四、周八", chat.getStringExtra("subject"));
        ChatActivity screen = open(ChatActivity.class, chat);
        String text = "新群 " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.et_chat_input)).setText(text);
        screen.findViewById(R.id.btn_chat_send).performClick();
        // The group's first message counts as sent only once its stored copy reaches SEND_OK.
        assertTrue(Wait.until(() -> find(ZHANGSAN, group, m -> text.equals(m.getContent())).getSendflag() == ChatContentModel.SEND_OK));

        // chat settings' "add members": the members can't be picked again, 孙七 joins
        menu(screen, R.string.im_chat_setting);
        ChatSettingActivity settings = open(ChatSettingActivity.class, started(ChatSettingActivity.class));
        settings.findViewById(R.id.tv_chat_add_member).performClick();
        Intent book = started(AddressBookActivity.class);
        assertEquals(group, book.getStringExtra("chatid"));
        // The address book receives the chat id and the current members' user ids so they can't be
        // picked again. The order of the ids is part of the check.
        assertEquals(Arrays.asList(1001, 1002, 1006), book.getIntegerArrayListExtra("userids"));
        pick(book, 2, "孙七");
        // Three members plus the one added makes four.
        assertTrue(Wait.until(() -> members(group).size() == 4));

        // As lisi, the group and its first message must have arrived, with the subject unchanged
        // and all four members in order.
        im.login("lisi", LISI);
        assertTrue(Wait.until(() -> find(LISI, group, m -> text.equals(m.getContent())) != null));
        assertEquals("张三、李四、周八", ChatDAO.getInstance().getChatModel(group, LISI).getSubject());
        assertEquals(Arrays.asList("张三", "李四", "周八", "孙七"), members(group));
        // Writing as lisi shows that a member other than the creator can send in the group.
        sendText(group, "收到 " + System.nanoTime());
    }

    @Test
    public void avatarLinkAndMeetingOfAChatReachTheOfficeSide() {
        // The row text will end with this link, and a tap on that row must reach the meeting
        // service.
        String link = "zxmobileoa://zoom/join?id=123456789";
        // Deleting the saved picture makes the office side's copy absent, so the avatar request
        // checked below has to be sent in this run.
        new java.io.File("/sdcard/huaxiaOaCache/avatar/1002.png").delete(); // the office side's saved picture of 李四
        im.login("lisi", LISI);
        // lisi sends before the main screen exists. main() then switches IM to zhangsan, who
        // receives the message.
        sendText(String.valueOf(ZHANGSAN), "会议 " + link);
        main();
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), m -> m.getContent().endsWith(link)) != null));
        ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatid", String.valueOf(LISI)).putExtra("subject", "李四"));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat_content);
        int[] at = {-1};
        assertTrue(Wait.until(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // Keeps the last row whose content ends with the link.
                at[0] = ((ChatContentModel) rows.getAdapter().getItem(i)).getContent().endsWith(link) ? i : at[0];
            }
            return at[0] >= 0;
        }));
        View row = rows.getAdapter().getView(at[0], null, rows);
        // Building the row must have broadcast an avatar request carrying lisi's user id.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zx.zhixin.getavatar.action".equals(i.getAction()) && i.getIntExtra("userId", 0) == LISI));
        // once the office side has saved the picture, the row shows it
        assertTrue(Wait.until(() -> {
            Drawable shown = ((ImageView) rows.getAdapter().getView(at[0], null, rows).findViewById(R.id.iv_chat_avatar)).getDrawable();
            Bitmap saved = ImageUtils.savedIcon("avatar/1002.png"); // 64 px, the placeholder 48
            // Widths are compared because the saved picture and the default image differ in size,
            // as the comment above notes.
            return saved != null && ((BitmapDrawable) shown).getBitmap().getWidth() == saved.getWidth();
        }));

        // the sender's avatar opens the office contact page
        row.findViewById(R.id.iv_chat_avatar).performClick();
        // The contact page receives the office Contact as a serializable extra under the key asd.
        assertEquals("李四", ((Contact) started(ContactsDetailsActivity.class).getSerializableExtra("asd")).all_name);

        // the link joins the meeting through the meeting service
        List<Integer> events = new ArrayList<>();
        // Records every meeting event. Connecting is expected to fail here, and that failure event
        // shows the link tried to join.
        ZoomSDK.getInstance().getMeetingService().addListener((MeetingServiceListener) (event, error, internal) -> events.add(event));
        shadowOf(rows).performItemClick(at[0]);
        assertTrue(Wait.until(() -> events.contains(MeetingEvent.MEETING_CONNECT_FAILED)));

        // the chat's meeting action: FloatActivity with the members' office ids
        menu(chat, R.string.im_net_meeting);
        Intent meeting = started(FloatActivity.class);
        assertEquals(String.valueOf(LISI), meeting.getStringExtra("chatid"));
        // The meeting gets the chat id and the members' office ids, and their order is part of the
        // check.
        assertEquals(Arrays.asList(1002, 1001), meeting.getIntegerArrayListExtra("userids"));
    }

    /** the main screen's receivers take broadcasts only from apps signed as this one */
    @Test
    public void mainScreensReceiversNeedTheAppsSignature() throws Exception {
        // Counts registered receivers whose class is nested in MainActivity (names starting with
        // MainActivity$). Each must use a permission with signature protection, and exactly two
        // must exist.
        MainActivity main = main();
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(MainActivity.class.getName() + "$")) {
                receivers++;
                // getPermissionInfo throws NameNotFoundException for an undeclared permission,
                // which fails the test.
                assertEquals(PermissionInfo.PROTECTION_SIGNATURE, main.getPackageManager().getPermissionInfo(w.broadcastPermission, 0).protectionLevel);
            }
        }
        assertEquals(2, receivers);
    }

    /** a main screen that opened on another tab: the IM login asked for and an IM id without office contact's avatar leave it running */
    @Test
    public void mainScreenBeforeItsImTabTakesTheLoginAndAnUnknownAvatar() {
        // asked collects queued requests to the settings URL, and answered collects every finished
        // request. The wait ends once each asked request is among the answered ones.
        Set<Object> asked = new HashSet<>(), answered = new HashSet<>(); // the settings asked for by the login
        RequestQueue.RequestEventListener settings = (r, event) -> {
            // Only requests to SETTING_URL count as asked. Finished requests of any URL are
            // recorded, and containsAll picks out the relevant ones.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().equals(GlobalPamas.SETTING_URL)) {
                asked.add(r);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.add(r);
            }
        };
        // COMPANY is changed for this test only and reset to 5 in finally, so the static value
        // doesn't carry into other tests.
        GlobalPamas.COMPANY = "2";
        try {
            MainActivity main = main();
            HuaXiaMOAVolley.getRequestQueue().addRequestEventListener(settings);
            // Both broadcasts are limited to this package: a login request, and an avatar request
            // for an id that has no office contact.
            main.sendBroadcast(new Intent("com.zx.zhixin.login").setPackage(main.getPackageName()));
            main.sendBroadcast(new Intent("com.zx.zhixin.getavatar.action").putExtra("userId", 29999).setPackage(main.getPackageName()));
            // Polls until at least one settings request has been queued and all of them have
            // finished. After that the main screen must still be running.
            assertTrue(Wait.until(() -> !asked.isEmpty() && answered.containsAll(asked)));
            assertTrue(!main.isFinishing());
        } finally {
            GlobalPamas.COMPANY = "5";
            // The listener is removed so later tests don't record into these sets.
            HuaXiaMOAVolley.getRequestQueue().removeRequestEventListener(settings);
        }
    }
}
