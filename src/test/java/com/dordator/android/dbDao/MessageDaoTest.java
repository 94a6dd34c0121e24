package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.MessageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MessageDaoTest {

    /**
     * Every message is addressed to this receiver, so per-user queries use it.
     */
    private static final int ME = 1001;
    /**
     * answer holds what and obj of the last reply. It is reset to null before each save so the
     * wait sees only the new one.
     */
    private final Object[] answer = new Object[2];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            answer[0] = msg.what;
            answer[1] = msg.obj;
        }
    };
    private MessageOperateDao msgDao;
    private UnreadMessageOperateDao unreadDao;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(Message.class, UnreadMessage.class);
        msgDao = new MessageOperateDao(DbTestSupport.ctx());
        unreadDao = new UnreadMessageOperateDao(DbTestSupport.ctx());
    }

    private static Message msg(int id, int module, int todo, int read, String time) {
        Message m = new Message();
        m.id = id;
        m.receiver_person_id = ME;
        m.biz_module_id = module;
        // All messages share type 2, which is the type passed to getOtherMessageDatas.
        m.typeID = 2;
        m.todo_type = todo;
        m.is_read = read;
        m.title = "title" + id;
        m.msg_time = time;
        m.moduleName = "通知公告";
        return m;
    }

    private void save(String time, Message... messages) {
        MessagesResult mr = new MessagesResult();
        mr.time = time;
        mr.messages = new ArrayList<>(Arrays.asList(messages));
        answer[0] = null;
        // The save must answer with 2001 and the result's time as obj, or the assertions below
        // fail.
        MessageUtil.saveMessage(DbTestSupport.ctx(), mr, handler, 2001, 2002);
        assertTrue(Wait.until(() -> answer[0] != null));
        assertEquals(2001, answer[0]);
        assertEquals(time, answer[1]);
    }

    private int unreadCount(int module) throws Exception {
        return unreadDao.queryUnreadMessage(module, ME, 0).count;
    }

    @Test
    public void countsUnreadPerModule() throws Exception {
        save("20240102080000",
                msg(1, 102, 0, 0, "2024-01-01 09:00:00"),
                msg(2, 102, 0, 0, "2024-01-01 10:00:00"),
                msg(3, 102, 0, 1, "2024-01-01 08:00:00"),
                msg(4, 101, 0, 0, "2024-01-01 07:00:00"),
                msg(5, 101, 1, 0, "2024-01-01 11:00:00"));

        assertEquals(2, unreadCount(102));
        assertEquals(1, unreadCount(101));
        assertEquals("title2", unreadDao.queryUnreadMessage(102, ME, 0).title);
        // the todo goes to the todo summary, not to a module row
        assertEquals(1, msgDao.getUnreadToDoCount(ME));
        assertEquals(5, msgDao.getToDoMessage(ME).id);
        // With false, both module rows 101 and 102 come back; with true, none do.
        assertEquals(2, unreadDao.getUnreadMessageNone(ME, false).size());
        assertTrue(unreadDao.getUnreadMessageNone(ME, true).isEmpty());
    }

    @Test
    public void savingAgainKeepsOneRowAndFollowsReadState() throws Exception {
        save("20240102080000", msg(1, 102, 0, 0, "2024-01-01 09:00:00"),
                msg(2, 102, 0, 0, "2024-01-01 10:00:00"));
        // synced again: message 1 was read elsewhere, message 2 unchanged
        save("20240102090000", msg(1, 102, 0, 1, "2024-01-01 09:00:00"),
                msg(2, 102, 0, 0, "2024-01-01 10:00:00"));

        // Message 1 is now read, so the count drops from 2 to 1. The count follows stored read
        // state rather than adding up across syncs.
        assertEquals(1, unreadCount(102));
        assertEquals(1, msgDao.queryMessage(1, ME).is_read);
        // Both messages are still listed once each after the second save.
        assertEquals(2, MessageUtil.getOtherMessageDatas(DbTestSupport.ctx(), 2, 102, ME, 1).size());
    }

    @Test
    public void mailCountStoredFirstIsNotCountedTwice() throws Exception {
        // GetMailInfoLogic stored the mail module row with the server's count first
        UnreadMessage mail = new UnreadMessage();
        mail.bizModuleID = 103;
        mail.toUserID = ME;
        mail.count = 2;
        unreadDao.updateUnreadMessage(mail);
        save("20240102080000", msg(7, 103, 0, 0, "2024-01-01 09:00:00"),
                msg(8, 103, 0, 0, "2024-01-01 10:00:00"));

        // The count stays at the server's 2 rather than 4, and there is still one row.
        assertEquals(2, unreadCount(103));
        assertEquals(1, unreadDao.queryAllUnreadMessage(103, ME, 0).size());
    }

    @Test
    public void pagesModuleMessagesNewestFirst() {
        List<Message> list = new ArrayList<>();
        // Minutes 01 to 12 make id 12 the newest and id 1 the oldest.
        for (int i = 1; i <= 12; i++) {
            list.add(msg(i, 102, 0, 0, String.format("2024-01-01 10:%02d:00", i)));
        }
        save("20240102080000", list.toArray(new Message[0]));

        List<Message> page1 = MessageUtil.getOtherMessageDatas(DbTestSupport.ctx(), 2, 102, ME, 1);
        List<Message> page2 = MessageUtil.getOtherMessageDatas(DbTestSupport.ctx(), 2, 102, ME, 2);
        // Pages hold 10, newest first: page 1 covers ids 12 to 3, and page 2 has 2 then 1.
        assertEquals(10, page1.size());
        assertEquals(12, page1.get(0).id);
        assertEquals(2, page2.size());
        assertEquals(1, page2.get(1).id);
    }

    @Test
    public void mailInfoAndSyncedMailAtOnceMakeOneRow() throws Exception {
        // The race does not show on every run, so it is repeated 20 times with cleared tables.
        for (int i = 0; i < 20; i++) {
            DbTestSupport.clear(Message.class, UnreadMessage.class);
            MessagesResult mr = new MessagesResult();
            mr.messages = new ArrayList<>(Arrays.asList(msg(7, 103, 0, 0, "2024-01-01 09:00:00")));
            answer[0] = null;
            MessageUtil.saveMessage(DbTestSupport.ctx(), mr, handler, 2001, 2002);
            // the mail info answer is stored on the main thread while the sync thread stores the message
            while (msgDao.queryMessage(7, ME) == null) {
                Thread.yield();
            }
            unreadDao.updateUnreadMessage(unreadDao.queryOrCreate(103, ME, 1));
            assertTrue(Wait.until(() -> answer[0] != null));
            // Whatever order the two writers took, module 103 must end with exactly one summary
            // row.
            assertEquals(1, unreadDao.queryAllUnreadMessage(103, ME, 0).size());
        }
    }

    @Test
    public void allReadAndDeleteModule() throws Exception {
        save("20240102080000", msg(1, 102, 0, 0, "2024-01-01 09:00:00"),
                msg(2, 101, 0, 0, "2024-01-01 10:00:00"), msg(3, 101, 1, 0, "2024-01-01 11:00:00"));

        // updateAll marks read only the messages of module 102, so message 2 in 101 stays unread.
        msgDao.updateAll(102, ME);
        assertEquals(1, msgDao.queryMessage(1, ME).is_read);
        assertEquals(0, msgDao.queryMessage(2, ME).is_read);

        unreadDao.deleteUnreadMessage(101, ME, 0);
        msgDao.deleteMessage(101, ME);
        assertEquals(null, unreadDao.queryUnreadMessage(101, ME, 0));
        assertEquals(null, msgDao.queryMessage(2, ME));
        assertEquals(3, msgDao.getToDoMessage(ME).id);
    }

    @Test
    public void searchAndTodoList() {
        Message a = msg(1, 102, 0, 0, "2024-01-01 09:00:00");
        a.title = "端午节放假安排";
        Message b = msg(2, 101, 0, 0, "2024-01-01 10:00:00");
        b.content = "请审批 O'Neil 的方案";
        save("20240102080000", a, b, msg(3, 101, 2, 0, "2024-01-01 08:00:00"),
                msg(4, 101, 1, 0, "2024-01-01 11:00:00"));

        assertEquals(1, msgDao.searchMessages(ME, "放假").get(0).id);
        // The match is found in content, not title, and the quote in the term must not break the
        // query.
        assertEquals(2, msgDao.searchMessages(ME, "O'Neil").get(0).id);
        // Messages of another receiver are never returned.
        assertTrue(msgDao.searchMessages(ME + 1, "放假").isEmpty());
        List<Message> todos = msgDao.getToDoMessages(ME);
        assertEquals(2, todos.size());
        assertEquals(4, todos.get(0).id);
    }
}
