package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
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

import java.util.List;

/** IM through the replacement server: zhangsan (IM id 20001) writes to lisi (20002). */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class IMManagerTest {

    private static final int ZHANGSAN = 20001;
    private static final int LISI = 20002;

    private ServiceController<CommunicationService> service;
    private Activity activity;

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

    /** Robolectric records started services without running them: run them as the system would. */
    private void login(String user, int userid) {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        IMManager.getInstance().initIMManager(activity, user, "", Activity.class);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(CommunicationService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        assertTrue(Wait.until(() -> ECloudApp.i().isConnect() && ECloudApp.i().getLoginInfo().getUserid() == userid));
    }

    private static ChatContentModel find(int owner, String chatid, String text) {
        List<ChatContentModel> list = ChatDAO.getInstance().loadChatContents(owner, chatid);
        for (ChatContentModel m : list) {
            if (text.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    /** Takes what the server still holds for the user (earlier tests and runs): it comes before the answer to the user's own send. */
    private void readEverything(String user, int userid, int other) {
        login(user, userid);
        String sync = "同步 " + System.nanoTime();
        IMManager.getInstance().sendMsg(String.valueOf(other), sync);
        assertTrue(Wait.until(() -> find(userid, String.valueOf(other), sync).getSendflag() == ChatContentModel.SEND_OK));
        for (ChatModel c : ChatDAO.getInstance().loadChats(userid)) {
            IMManager.getInstance().readChat(c.getChatid());
        }
    }

    @Test
    public void textReachesOfflineReceiverIsCountedAndReadBack() {
        String text = "会议链接 " + System.nanoTime();
        readEverything("lisi", LISI, ZHANGSAN);
        login("zhangsan", ZHANGSAN);
        long id = IMManager.getInstance().sendMsg(String.valueOf(LISI), text);
        assertTrue(id > 0);
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getSendflag() == ChatContentModel.SEND_OK));
        assertEquals("李四", ChatDAO.getInstance().getChatModel(String.valueOf(LISI), ZHANGSAN).getSubject());

        // lisi was offline: the server kept the message and hands it over at login
        login("lisi", LISI);
        String chat = String.valueOf(ZHANGSAN);
        assertTrue(Wait.until(() -> find(LISI, chat, text) != null));
        ChatContentModel received = find(LISI, chat, text);
        assertEquals(ZHANGSAN, received.getUserid());
        assertEquals(ChatContentModel.FROM, received.getFromToFlag());
        assertEquals("张三", ChatDAO.getInstance().getChatModel(chat, LISI).getSubject());
        assertEquals(1, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        assertEquals(1, IMManager.getInstance().getUnReadCount(activity));

        IMManager.getInstance().readChat(chat);
        assertEquals(0, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        assertEquals(0, IMManager.getInstance().getUnReadCount(activity));
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> CommunicationService.BROADCAST_UNREAD.equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals(0, badge.getIntExtra("unReadCount", -1));

        // the read receipt waits on the server until zhangsan is back
        login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getReadflag() == 1));
    }

    @Test
    public void groupTextReachesOfflineMember() {
        String text = "群消息 " + System.nanoTime();
        login("zhangsan", ZHANGSAN);
        IMManager.getInstance().sendMsg("g11", text);
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g11", text).getSendflag() == ChatContentModel.SEND_OK));
        // not a group zhangsan is in
        IMManager.getInstance().sendMsg("g99", text);
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g99", text).getSendflag() == ChatContentModel.SEND_FAIL));

        login("lisi", LISI);
        assertTrue(Wait.until(() -> find(LISI, "g11", text) != null));
        assertEquals(ZHANGSAN, find(LISI, "g11", text).getUserid());
        assertEquals(1, ChatDAO.getInstance().getChatModel("g11", LISI).getChattype());
    }

    @Test
    public void unknownLoginIsRefusedWithoutRetry() {
        login("zhangsan", ZHANGSAN);
        IMManager.getInstance().initIMManager(activity, "nobody", "", Activity.class);
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(Wait.until(() -> !ECloudApp.i().isConnect() && !ECloudApp.i().isConnecting()));
        assertEquals(0, ECloudApp.i().getUserLogintype());
    }
}
