/*
 * Runs MessagesLogic, GetMailInfoLogic and the unread-message table against the server, with one
 * seed user logged in before each test. Each helper subclasses a logic class so that its callbacks
 * pass the answer or the error to a Box, and then returns box.get(). Read flags set by these tests
 * stay on the server between runs. So the assertions check the state a message has now and never
 * assume fresh seed data.
 */
package com.dordator.android.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(AppTestRunner.class)
public class MessagesLogicTest {

    /**
     * Lower bound for byDate in the same 14-digit form as the server's time field, early enough
     * that the tests expect the whole message list back.
     */
    private static final String LONG_AGO = "20000101000000";

    /** lisi: read flags change here, the other seed users keep theirs */
    @Before
    public void login() {
        Session.login("lisi", "ls123456");
    }

    /** the messages one of MessagesLogic's queries answers */
    private static MessagesResult messages(Consumer<MessagesLogic> query) {
        final Box<MessagesResult> box = new Box<>();
        // Each query runs on a fresh anonymous subclass, so its two callbacks feed only this
        // call's box.
        query.accept(new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult r) {
                box.ok(r);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        });
        return box.get();
    }

    private static MessagesResult byDate(String date) {
        return messages(logic -> logic.byDate(date));
    }

    /**
     * Linear search by id; it returns null when the list lacks the id, and the caller's field
     * access then throws.
     */
    private static Message find(MessagesResult r, int id) {
        for (Message m : r.messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * allRead chooses putAllRead, which takes the id as a string (a module id in the test that
     * uses it), over read, which takes a single message id.
     */
    private static void markRead(boolean allRead, int id) {
        final Box<Boolean> box = new Box<>();
        MessagesLogic logic = new MessagesLogic() {
            @Override
            public void updateUIBySucess() {
                box.ok(true);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        };
        if (allRead) {
            logic.putAllRead(String.valueOf(id));
        } else {
            logic.read(id);
        }
        // The value is dropped; the call only makes the helper return after a callback has filled
        // the box.
        box.get();
    }

    @Test
    public void byDateThenReadMarksTheMessageRead() {
        MessagesResult first = byDate(LONG_AGO);
        assertNotNull(first.time);
        assertTrue(first.messages.size() >= 3);
        // the server keeps read flags while it runs: take a message still unread if there is one
        Message msg = first.messages.get(0);
        for (Message m : first.messages) {
            if (m.is_read == 0 && m.biz_module_id != 101) {
                msg = m;
            }
        }

        markRead(false, msg.id);
        // A second full fetch shows the flag the server stored, not a value kept by the client.
        assertEquals(1, find(byDate(LONG_AGO), msg.id).is_read);
        // nothing is newer than the server time given with the first answer
        MessagesResult later = byDate(first.time);
        // If a newer message comes back, the failure message shows both server times and the
        // count.
        assertTrue(first.time + " " + later.time + " " + later.messages.size(), later.messages.isEmpty());
    }

    @Test
    public void allReadMarksEveryMessageOfTheModule() {
        // Here 101 is a module id passed to putAllRead, not a message id.
        markRead(true, 101);
        for (Message m : byDate(LONG_AGO).messages) {
            if (m.biz_module_id == 101) {
                assertEquals(1, m.is_read);
            }
        }
    }

    @Test
    public void allToDoHoldsOnlyTodos() {
        // getAllToDo takes no argument, so the method reference can serve directly as the query.
        MessagesResult r = messages(MessagesLogic::getAllToDo);
        assertFalse(r.messages.isEmpty());
        for (Message m : r.messages) {
            assertTrue(m.todo_type != 0);
        }
    }

    @Test
    public void mailInfoIsStoredAsTheMailModuleUnreadRow() throws Exception {
        final Box<MailInfoResult> box = new Box<>();
        new GetMailInfoLogic() {
            @Override
            public void updateUIBySucess(MailInfoResult r) {
                box.ok(r);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        }.get(RuntimeEnvironment.getApplication(), 1002);
        // The row is read right after this answer arrives, so the logic must have stored it before
        // it called updateUIBySucess.
        MailInfoResult mail = box.get();
        UnreadMessage row = new UnreadMessageOperateDao(RuntimeEnvironment.getApplication())
                .queryUnreadMessage(mail.module_id, 1002, 0);
        assertNotNull(row);
        assertEquals(mail.count, row.count);
        assertEquals(mail.url, row.gotoURL);
    }
}
