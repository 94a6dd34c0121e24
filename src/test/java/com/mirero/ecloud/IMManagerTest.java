/*
 * Drives IMManager end to end against the IM server at CommunicationService.HOST and PORT, with
 * the ImTestSupport rule giving each test a fresh IM database, logins of the two seed users and
 * the started service. Tests act through IMManager, ChatDAO or a ConversationFragment hosted in a
 * throwaway activity, then poll with Wait.until while the main looper runs, since replies arrive
 * on the service's threads. OtherDevice opens a second raw socket as a seed user and speaks
 * encoded protocol packets, acting as another phone. Each im.login waits until ECloudApp reports a
 * connection for that user id, so one test can switch between zhangsan and lisi.
 */
package com.mirero.ecloud;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static com.mirero.ecloud.ImTestSupport.open;
import static com.mirero.ecloud.ImTestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.PacketDecoder;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0098;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.communication.protocol.outgoing.Out0186;
import com.mirero.ecloud.communication.protocol.outgoing.Out0190;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.utils.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** IM through the replacement server: zhangsan (IM id 20001) writes to lisi (20002). */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class IMManagerTest {

    /**
     * A new rule per test: before() clears the DatabaseHelper singleton and after() destroys the
     * service the logins started.
     */
    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /**
     * Matches by exact content and returns null until such a row is stored.
     */
    private static ChatContentModel find(int owner, String chatid, String text) {
        return ImTestSupport.find(owner, chatid, m -> text.equals(m.getContent()));
    }

    @Test
    public void textReachesOfflineReceiverIsCountedAndReadBack() {
        // The nanoTime suffix keeps the text unique, so a content match is this test's message and
        // no earlier one handed over at login.
        String text = "会议链接 " + System.nanoTime();
        // Logs lisi in and reads every chat first, so the unread counts asserted below come from
        // this text alone.
        im.readEverything("lisi", LISI, ZHANGSAN);
        im.login("zhangsan", ZHANGSAN);
        // A one-to-one chat is addressed by the partner's IM id as a string; a positive id means
        // the message was taken.
        long id = IMManager.getInstance().sendMsg(String.valueOf(LISI), text);
        assertTrue(id > 0);
        // The stored row turns SEND_OK once the server acknowledged it, which lands on the service
        // thread, hence the polling.
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getSendflag() == ChatContentModel.SEND_OK));
        // The new chat's subject is the partner's display name, not the id.
        assertEquals("李四", ChatDAO.getInstance().getChatModel(String.valueOf(LISI), ZHANGSAN).getSubject());

        // lisi was offline: the server kept the message and hands it over at login
        im.login("lisi", LISI);
        // On lisi's side the chat id is zhangsan's id, since one-to-one chats are keyed by the
        // partner.
        String chat = String.valueOf(ZHANGSAN);
        assertTrue(Wait.until(() -> find(LISI, chat, text) != null));
        ChatContentModel received = find(LISI, chat, text);
        assertEquals(ZHANGSAN, received.getUserid());
        // FROM marks the row as incoming.
        assertEquals(ChatContentModel.FROM, received.getFromToFlag());
        assertEquals("张三", ChatDAO.getInstance().getChatModel(chat, LISI).getSubject());
        assertEquals(1, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        // The total over all chats is 1 as well, because readEverything cleared everything older.
        assertEquals(1, IMManager.getInstance().getUnReadCount(im.starter()));

        // readChat clears the count of the logged-in owner, lisi, and broadcasts the new badge
        // value.
        IMManager.getInstance().readChat(chat);
        assertEquals(0, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
        assertEquals(0, IMManager.getInstance().getUnReadCount(im.starter()));
        // Robolectric records broadcasts in order; reduce keeps the last BROADCAST_UNREAD, the one
        // readChat sent, and get fails the test if none exists.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> CommunicationService.BROADCAST_UNREAD.equals(i.getAction()))
                .reduce((a, b) -> b).get();
        // The default -1 tells a missing extra from a real 0.
        assertEquals(0, badge.getIntExtra("unReadCount", -1));

        // the read receipt waits on the server until zhangsan is back
        im.login("zhangsan", ZHANGSAN);
        // The sender's copy gets readflag 1 once the receipt arrives after zhangsan logs in again.
        assertTrue(Wait.until(() -> find(ZHANGSAN, String.valueOf(LISI), text).getReadflag() == 1));
    }

    @Test
    public void groupTextReachesOfflineMember() {
        String text = "群消息 " + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        // Group chats are addressed by ids such as g11.
        IMManager.getInstance().sendMsg("g11", text);
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g11", text).getSendflag() == ChatContentModel.SEND_OK));
        // not a group zhangsan is in
        IMManager.getInstance().sendMsg("g99", text);
        // The server refuses g99, so the row ends SEND_FAIL rather than staying pending.
        assertTrue(Wait.until(() -> find(ZHANGSAN, "g99", text).getSendflag() == ChatContentModel.SEND_FAIL));

        im.login("lisi", LISI);
        assertTrue(Wait.until(() -> find(LISI, "g11", text) != null));
        assertEquals(ZHANGSAN, find(LISI, "g11", text).getUserid());
        // On lisi's side the created chat row has chattype 1, the value the group chat carries.
        assertEquals(1, ChatDAO.getInstance().getChatModel("g11", LISI).getChattype());
    }

    /** the login's group event (service thread) and a send (main thread) may create the same chat at once */
    @Test
    public void chatCreatedFromTwoThreadsAtOnceIsOneRow() throws Exception {
        ChatDAO dao = ChatDAO.getInstance();
        // One worker thread plays the service thread racing the main one.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            // Twenty rounds, each with a fresh chat id, give the race many chances to create two
            // rows.
            for (int i = 0; i < 20; i++) {
                String chatid = "g" + System.nanoTime();
                // The two-party barrier releases both calls at the same moment.
                CyclicBarrier start = new CyclicBarrier(2);
                Future<Long> event = service.submit(() -> {
                    start.await();
                    // The subjects differ on purpose, so only the returned chat id is compared.
                    return dao.getOrCreateChat(ZHANGSAN, chatid, 1, "信息技术部");
                });
                start.await();
                long send = dao.getOrCreateChat(ZHANGSAN, chatid, 1, chatid);
                assertTrue(send > 0);
                // Equal ids from both threads mean one row; a second insert would have returned a
                // different id.
                assertEquals(send, (long) event.get());
            }
        } finally {
            service.shutdown();
        }
    }

    @Test
    public void unknownLoginIsRefusedWithoutRetry() {
        im.login("zhangsan", ZHANGSAN);
        // A second init with an account the server does not know, while zhangsan is connected.
        IMManager.getInstance().initIMManager(im.starter(), "nobody", "", Activity.class);
        // Robolectric only records the service start, so it is run by hand on the existing service
        // as start id 2.
        im.service().withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // Neither connected nor connecting means no reconnect attempt is under way.
        assertTrue(Wait.until(() -> !ECloudApp.i().isConnect() && !ECloudApp.i().isConnecting()));
        assertEquals(0, ECloudApp.i().getUserLogintype());
    }

    /** a second client of a seed user (another phone) on its own socket, speaking with the app's own packets */
    private static final class OtherDevice implements AutoCloseable {
        /**
         * Left unconnected here; the constructor connects it with a ten-second timeout.
         */
        private final Socket socket = new Socket();
        /**
         * Kept for its companyid and userid, which later packets carry.
         */
        private final PacketDecoder.LoginAnswer login;

        OtherDevice(String user) {
            try {
                socket.connect(new InetSocketAddress(CommunicationService.HOST, CommunicationService.PORT), 10000);
                // The read timeout makes await end with an IOException, wrapped as unchecked,
                // instead of blocking when the server stays silent.
                socket.setSoTimeout(10000);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Logs in with the user name, an empty password and the app's client version, waits
            // for the answer, then sends 0190 so the server reports this device's user online.
            send(new Out0021(user, "", CommunicationService.CLIENT_VERSION));
            login = await(PacketDecoder.LoginAnswer.class);
            send(new Out0190(login.companyid, login.userid));
        }

        void send(OutgoingMessage m) {
            try {
                // Each packet is encoded and written in one call.
                socket.getOutputStream().write(m.encode());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** skips what the server sends until a packet of this type */
        <T> T await(Class<T> type) {
            try {
                while (true) {
                    // Reads and decodes one whole packet per round; packets of other types are
                    // dropped, so a later await cannot see them.
                    PacketDecoder.Packet p = PacketDecoder.decode(PacketDecoder.readPacket(socket.getInputStream()));
                    if (type.isInstance(p)) {
                        return type.cast(p);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** the presence the server gives for a user: 1 online */
        int status(int userid) {
            // Asks for the presence of one user id and returns the first and only entry of the
            // answer.
            send(new Out0182(login.companyid, login.userid, 3, new int[] {userid}));
            return await(PacketDecoder.StatusAnswer.class).status[0];
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * commitNow attaches the fragment at once, so its views exist before the list is looked up.
     */
    private static ListView conversationList(ConversationFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (ListView) host.findViewById(R.id.lv_conversation);
    }

    /**
     * Builds the row's view anew with no convertView, so the alpha reflects the adapter's current
     * data; -1 means no row, a value no alpha takes.
     */
    private static float avatarAlpha(ListView list, String chatid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ChatModel && chatid.equals(((ChatModel) o).getChatid())) {
                return list.getAdapter().getView(i, null, list).findViewById(R.id.iv_avatar).getAlpha();
            }
        }
        return -1;
    }

    @Test
    public void presenceOfPartnerAndOwnStatusReachConversationList() throws Exception {
        im.login("zhangsan", ZHANGSAN);
        String lisiChat = String.valueOf(LISI);
        // The text gives zhangsan a one-to-one chat with lisi, so the list has a row for him.
        sendText(lisiChat, "在吗 " + System.nanoTime());
        ConversationFragment fragment = new ConversationFragment();
        ListView list;
        AtomicInteger redraws = new AtomicInteger();
        try (OtherDevice lisi = new OtherDevice("lisi")) {
            // the app set its own status after login (0190): the server reports it online
            assertEquals(1, lisi.status(ZHANGSAN));
            list = conversationList(fragment);
            // Loading the list is expected to have started the status thread.
            assertNotNull(ECloudApp.i().GetStatusThread());
            // the loaded list pulls its partners' presence (0182)
            assertTrue(Wait.until(() -> OrganizationDAO.getInstance().getOnlineStatus(LISI) == 1
                    && avatarAlpha(list, lisiChat) == 1f));
            // Registered only once presence has settled, so it counts the redraws caused by lisi
            // going away.
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    redraws.incrementAndGet();
                }
            });
        }
        // lisi's phone is gone: the next pull tells the list (notifyUserStatus redraws it) on the main thread,
        // where the list changes its rows
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // A dynamic proxy records for each notifyUserStatus call whether it runs on the main
        // looper; equals answers by identity so removeConversationScreen can find it, other calls
        // return null.
        ConversationScreen probe = (ConversationScreen) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ConversationScreen.class},
                (o, m, a) -> {
                    if (m.getName().equals("notifyUserStatus")) {
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                    return m.getName().equals("equals") ? o == a[0] : null;
                });
        CommunicationService.addConversationScreen(probe);
        try {
            assertTrue(Wait.until(() -> {
                // The pull is repeated on every poll, as one pull may come before the server has
                // noticed the closed socket.
                fragment.pullStatus(true, false);
                return OrganizationDAO.getInstance().getOnlineStatus(LISI) == 0;
            }));
            // Offline shows as a 0.4 alpha, and at least one adapter change notification must have
            // fired.
            assertTrue(Wait.until(() -> redraws.get() > 0 && avatarAlpha(list, lisiChat) == 0.4f));
            // At least one call arrived, and every call came on the main thread.
            assertTrue(!onMain.isEmpty() && !onMain.contains(false));
        } finally {
            CommunicationService.removeConversationScreen(probe);
        }
    }

    /**
     * The adapter position of the chat's row, or -1, used as the long-click position.
     */
    private static int rowOf(ListView list, String chatid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ChatModel && chatid.equals(((ChatModel) o).getChatid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void removedGroupChatComesBackUnderItsTitle() throws Exception {
        im.login("zhangsan", ZHANGSAN);
        ListView list = conversationList(new ConversationFragment());
        assertTrue(Wait.until(() -> rowOf(list, "g11") >= 0));
        int row = rowOf(list, "g11");
        // The listener is called directly with the row as both position and id; no view is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // the long-press menu: top, mark read, delete
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The third menu item deletes the chat row.
        assertTrue(Wait.until(() -> rowOf(list, "g11") < 0));

        String text = "又来了 " + System.nanoTime();
        try (OtherDevice lisi = new OtherDevice("lisi")) {
            // lisi's second client sends a group text to g11.
            lisi.send(new Out0098(1, "lisi", "g11", text, String.valueOf(ChatContentModel.TYPE_TEXT)));
            // Waiting for the send acknowledgement ensures the server took the message before the
            // socket closes.
            lisi.await(PacketDecoder.SendAck.class);
        }
        assertTrue(Wait.until(() -> rowOf(list, "g11") >= 0));
        // The row is back under the group title, not under the chat id.
        assertEquals("信息技术部", ((ChatModel) list.getAdapter().getItem(rowOf(list, "g11"))).getSubject());
        // Only the new message is stored; the deleted history stays gone.
        assertEquals(1, ChatDAO.getInstance().loadChatContents(ZHANGSAN, "g11").size());
    }

    @Test
    public void readOnOtherDeviceIsSyncedAtLogin() {
        String text = "别处已读 " + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        sendText(String.valueOf(LISI), text);
        // With setMsgSys("0") the first lisi login leaves the message unread; with "1" the second
        // login takes over the read mark made elsewhere.
        IMManager.getInstance().setMsgSys("0");
        im.login("lisi", LISI);
        String chat = String.valueOf(ZHANGSAN);
        assertTrue(Wait.until(() -> find(LISI, chat, text) != null));
        ChatContentModel received = find(LISI, chat, text);
        assertEquals(0, received.getReadflag());

        // lisi reads it on another phone, whose login takes the connection over
        try (OtherDevice phone = new OtherDevice("lisi")) {
            // The read mark names the chat and the received message's time.
            ArrayList<ChatSysModel> read = new ArrayList<>(List.of(new ChatSysModel(chat, 0, received.getChattime())));
            phone.send(new Out0186(LISI, read));
            // The sync answer shows the server stored the mark before the socket closes.
            phone.await(PacketDecoder.SyncAnswer.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The other phone's login took the connection over, so the app is disconnected and flagged
        // as a repeated login.
        assertTrue(Wait.until(() -> !ECloudApp.i().isConnect() && ECloudApp.i().isRepeatLogin()));

        IMManager.getInstance().setMsgSys("1");
        im.login("lisi", LISI);
        // After logging in again the message is read and the chat has no new messages.
        assertTrue(Wait.until(() -> find(LISI, chat, text).getReadflag() == 1));
        assertEquals(0, ChatDAO.getInstance().getChatNewMessageCount(LISI, chat));
    }

    @Test
    public void officeCallsOpenChatGiveGroupLimitSetLanguageAndClearBuffer() throws Exception {
        im.login("zhangsan", ZHANGSAN);
        // max_group of the IM seed, from the login answer
        assertEquals(200, IMManager.getInstance().getMaxGroupPurview());
        // lisi is known from the members of the group both are in
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", ZHANGSAN) != null));
        IMManager.getInstance().launchChat(new String[] {String.valueOf(LISI)});
        // launchChat starts ChatActivity with the partner's id and display name as extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(LISI), started.getStringExtra("chatid"));
        assertEquals("李四", started.getStringExtra("subject"));

        // The fragment built after setLanguage(2) shows its title as Chats.
        IMManager.getInstance().setLanguage(2);
        ListView list = conversationList(new ConversationFragment());
        assertEquals("Chats", ((TextView) list.getRootView().findViewById(R.id.top_title)).getText().toString());

        sendText(String.valueOf(LISI), "清除 " + System.nanoTime());
        // A uniquely named file under ecloud_root, which the clear is expected to delete.
        File kept = new File(FileHelper.ecloud_root, "kept" + System.nanoTime() + ".txt");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        // After clearing, zhangsan has no chats, the file is gone and the last unread broadcast
        // reports 0.
        IMManager.getInstance().CleanIMBuffer(true, true);
        assertTrue(ChatDAO.getInstance().loadChats(ZHANGSAN).isEmpty());
        assertFalse(kept.exists());
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> CommunicationService.BROADCAST_UNREAD.equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals(0, badge.getIntExtra("unReadCount", -1));
    }

    @Test
    public void secondInitKeepsConnectionAndLogoutEndsIt() throws Exception {
        im.login("zhangsan", ZHANGSAN);
        // A second init for the user already connected.
        IMManager.getInstance().initIMManager(im.starter(), "zhangsan", "", Activity.class);
        // It starts no service again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CommunicationService.BROADCAST_ONLINE.equals(i.getAction()))));
        List<String> actions = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        // Exactly one connect broadcast, and the online one follows it; indexOf finds the first
        // occurrence.
        assertEquals(1, actions.stream().filter(CommunicationService.BROADCAST_CONNECT::equals).count());
        assertTrue(actions.indexOf(CommunicationService.BROADCAST_ONLINE) > actions.indexOf(CommunicationService.BROADCAST_CONNECT));

        try (OtherDevice lisi = new OtherDevice("lisi")) {
            assertEquals(1, lisi.status(ZHANGSAN));
            // Logout disconnects before returning, and the service stops itself.
            IMManager.getInstance().imLogout("zhangsan", true);
            assertFalse(ECloudApp.i().isConnect());
            assertTrue(shadowOf(im.service().get()).isStoppedBySelf());
            // the account is forgotten: nothing logs in again by itself
            assertFalse(IMManager.getInstance().relogin());
            // Each poll sends a fresh presence request until the server reports zhangsan offline.
            assertTrue(Wait.until(() -> lisi.status(ZHANGSAN) == 0));
        }
    }
}
