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
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentAll;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** What the IM screens ask of the office side (MainActivity's receivers), with zhangsan in the main screen. */
@RunWith(AppTestRunner.class)
public class ImOfficeTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /** zhangsan in the main screen, logged in to IM */
    private MainActivity main() {
        DirSupport.login("zhangsan", "zs123456");
        DirSupport.fillDirectory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im.login("zhangsan", ZHANGSAN);
        return main;
    }

    /** the next start of an activity of that type (other starts are dropped) */
    private static Intent started(Class<? extends Activity> type) {
        Intent[] found = {null};
        assertTrue(type.getSimpleName(), Wait.until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** ticks the people in the address book's department rows (opening 开发组 first when asked) and confirms */
    private static void pick(Intent intent, boolean openDevGroup, String... names) {
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> fragment(book, FragmentAll.class) != null));
        ListView list = (ListView) fragment(book, FragmentAll.class).getView().findViewById(R.id.linkman_listview_all_common);
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        if (openDevGroup) {
            list.performItemClick(null, 1, 1);
        }
        for (String name : names) {
            list.getAdapter().getView(rows(list.getAdapter()).indexOf(name), null, list).performClick();
        }
        book.findViewById(R.id.btn_ab_ok).performClick();
    }

    private static List<String> members(String chatid) {
        return ChatDAO.getInstance().loadChatMember(chatid).stream().map(ChatMemberModel::getUsername).collect(Collectors.toList());
    }

    @Test
    public void pickingTwoPeopleMakesAGroupTheOthersSeeAndWriteIn() {
        MainActivity main = main();
        main.findViewById(R.id.ll_main_im).performClick();
        assertTrue(Wait.until(() -> fragment(main, ConversationFragment.class) != null));
        fragment(main, ConversationFragment.class).getView().findViewById(R.id.fun_image_button).performClick();
        pick(started(AddressBookActivity.class), true, "李四", "周八");

        Intent chat = started(ChatActivity.class);
        String group = chat.getStringExtra("chatid");
        assertEquals("张三、李四、周八", chat.getStringExtra("subject"));
        ChatActivity screen = open(ChatActivity.class, chat);
        String text = "新群 " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.et_chat_input)).setText(text);
        screen.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(Wait.until(() -> find(ZHANGSAN, group, m -> text.equals(m.getContent())).getSendflag() == ChatContentModel.SEND_OK));

        im.login("lisi", LISI);
        assertTrue(Wait.until(() -> find(LISI, group, m -> text.equals(m.getContent())) != null));
        assertEquals("张三、李四、周八", ChatDAO.getInstance().getChatModel(group, LISI).getSubject());
        assertEquals(Arrays.asList("张三", "李四", "周八"), members(group));
        sendText(group, "收到 " + System.nanoTime());
    }
}
