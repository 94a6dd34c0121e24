package com.mirero.ecloud;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** IM through the replacement server: zhangsan (IM id 20001) writes to lisi (20002). */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class IMManagerTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    private static ChatContentModel find(int owner, String chatid, String text) {
        return ImTestSupport.find(owner, chatid, m -> text.equals(m.getContent()));
    }

    @Test
    public void textReachesOfflineReceiverIsCountedAndReadBack() {
        String text = "会议链接 " + System.nanoTime();
        im.readEverything("lisi", LISI, ZHANGSAN);
        im.login("zhangsan", ZHANGSAN);
        long id = IMManager.getInstance().sendMsg(String.valueOf(LISI), text);
        assertTrue(id > 0);
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getSendflag() == ChatContentModel.SEND_OK));
        assertEquals("李四", ChatDAO.getInstance().getChatModel(String.valueOf(LISI), ZHANGSAN).getSubject());

        // lisi was offline: the server kept the message and hands it over at login
        im.login("lisi", LISI);
        String chat = String.valueOf(ZHANGSAN);
        assertTrue(Wait.until(() -> find(LISI, chat, text) != null));
        ChatContentModel received = find(LISI, chat, text);
        assertEquals(ZHANGSAN, received.getUserid());
        assertEquals(ChatContentModel.FROM, received.getFromToFlag());
        assertEquals("张三", ChatDAO.getInstance().getChatModel(chat, LISI).getSubject());
        assertEquals(1, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        assertEquals(1, IMManager.getInstance().getUnReadCount(im.starter()));

        IMManager.getInstance().readChat(chat);
        assertEquals(0, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        assertEquals(0, IMManager.getInstance().getUnReadCount(im.starter()));
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> CommunicationService.BROADCAST_UNREAD.equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals(0, badge.getIntExtra("unReadCount", -1));

        // the read receipt waits on the server until zhangsan is back
        im.login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getReadflag() == 1));
    }

    @Test
    public void groupTextReachesOfflineMember() {
        String text = "群消息 " + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        IMManager.getInstance().sendMsg("g11", text);
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g11", text).getSendflag() == ChatContentModel.SEND_OK));
        // not a group zhangsan is in
        IMManager.getInstance().sendMsg("g99", text);
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g99", text).getSendflag() == ChatContentModel.SEND_FAIL));

        im.login("lisi", LISI);
        assertTrue(Wait.until(() -> find(LISI, "g11", text) != null));
        assertEquals(ZHANGSAN, find(LISI, "g11", text).getUserid());
        assertEquals(1, ChatDAO.getInstance().getChatModel("g11", LISI).getChattype());
    }

    @Test
    public void unknownLoginIsRefusedWithoutRetry() {
        im.login("zhangsan", ZHANGSAN);
        IMManager.getInstance().initIMManager(im.starter(), "nobody", "", Activity.class);
        im.service().withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(Wait.until(() -> !ECloudApp.i().isConnect() && !ECloudApp.i().isConnecting()));
        assertEquals(0, ECloudApp.i().getUserLogintype());
    }
}
