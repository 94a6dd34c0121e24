package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.DatabaseHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * Shared by the IM tests (as a rule): a fresh IM database per test, IMManager logins of the seed users
 * zhangsan (IM id 20001) and lisi (20002), and the service those logins start.
 */
public final class ImTestSupport extends ExternalResource {

    public static final int ZHANGSAN = 20001;
    public static final int LISI = 20002;

    private ServiceController<CommunicationService> service;
    private Activity starter;

    /**
     * DatabaseHelper is a process-wide singleton holding the Application it was made with; Robolectric gives every
     * test a new Application and data folder, so without this all tests of a JVM share the first test's IM database.
     */
    @Override
    protected void before() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
    }

    /** the activity the logins start from */
    public Activity starter() {
        if (starter == null) {
            starter = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return starter;
    }

    /** the service the first login started, null before */
    public ServiceController<CommunicationService> service() {
        return service;
    }

    /** IMManager login, running the started service as the system would (Robolectric only records it). */
    public void login(String user, int userid) {
        IMManager.getInstance().initIMManager(starter(), user, "", Activity.class);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(CommunicationService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        assertTrue(Wait.until(() -> ECloudApp.i().isConnect() && ECloudApp.i().getLoginInfo().getUserid() == userid));
    }

    /**
     * Logs in and reads every chat, so only what a test sends afterwards is unread. The round trip of one
     * message to the other user makes sure what the server held for this user has arrived first.
     */
    public void readEverything(String user, int userid, int other) {
        login(user, userid);
        sendText(String.valueOf(other), "同步 " + System.nanoTime());
        for (ChatModel c : ChatDAO.getInstance().loadChats(userid)) {
            IMManager.getInstance().readChat(c.getChatid());
        }
        assertEquals(0, ChatDAO.getInstance().getUnreadCount(userid));
    }

    /** sends a text as the logged-in user and waits until the server took it */
    public static void sendText(String chatid, String text) {
        IMManager.getInstance().sendMsg(chatid, text);
        assertTrue(Wait.until(() -> {
            ChatContentModel m = find(ECloudApp.i().getLoginInfo().getUserid(), chatid, c -> text.equals(c.getContent()));
            return m != null && m.getSendflag() == ChatContentModel.SEND_OK;
        }));
    }

    /** a stored message of the owner's chat, null if none matches */
    public static ChatContentModel find(int owner, String chatid, Predicate<ChatContentModel> p) {
        for (ChatContentModel m : ChatDAO.getInstance().loadChatContents(owner, chatid)) {
            if (p.test(m)) {
                return m;
            }
        }
        return null;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
