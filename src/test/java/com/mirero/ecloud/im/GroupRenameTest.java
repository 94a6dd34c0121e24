package com.mirero.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatUpdataActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Renaming a group through ChatUpdataActivity reaches the other member, who is offline at the time and sees the
 * new name after logging in.
 */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class GroupRenameTest {

    private static final int ZHANGSAN = 20001;
    private static final int LISI = 20002;

    private ServiceController<CommunicationService> service;
    private Activity starter;

    @Before
    public void setUp() throws Exception {
        ImTestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void login(String user, int userid) {
        if (starter == null) {
            starter = Robolectric.buildActivity(Activity.class).setup().get();
        }
        IMManager.getInstance().initIMManager(starter, user, "", Activity.class);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(CommunicationService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        assertTrue(Wait.until(() -> ECloudApp.i().isConnect() && ECloudApp.i().getLoginInfo().getUserid() == userid));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void rename(String groupid, String from, String to) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatUpdataActivity.class);
        i.putExtra("groupid", groupid);
        i.putExtra("subject", from);
        ChatUpdataActivity screen = open(ChatUpdataActivity.class, i);
        ((EditText) screen.findViewById(R.id.chat_name_et)).setText(to);
        screen.findViewById(R.id.fun_image_button).performClick();
        assertTrue(Wait.until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(to, shadowOf(screen).getResultIntent().getStringExtra("subject"));
    }

    @Test
    public void renameReachesTheOtherMember() {
        String name = "技术部" + (System.nanoTime() % 1000);
        // lisi knows the group under its old name
        login("lisi", LISI);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", LISI) != null));
        login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", ZHANGSAN) != null));
        String old = ChatDAO.getInstance().getChatModel("g11", ZHANGSAN).getSubject();
        rename("g11", old, name);
        assertEquals(name, ChatDAO.getInstance().getChatModel("g11", ZHANGSAN).getSubject());

        login("lisi", LISI);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", LISI) != null
                && name.equals(ChatDAO.getInstance().getChatModel("g11", LISI).getSubject())));
        rename("g11", name, old);
    }
}
