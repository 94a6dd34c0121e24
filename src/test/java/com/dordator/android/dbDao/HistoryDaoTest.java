/*
 * Tests ContactHistoryDao's search keyword history. It saves, updates and looks up rows by user id
 * and keyword.
 */
package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HistoryDaoTest {

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(ContactHistory.class);
    }

    @Test
    public void keywordHistoryPerUser() {
        ContactHistoryDao dao = new ContactHistoryDao(DbTestSupport.ctx());
        ContactHistory h = new ContactHistory();
        h.userID = 1001;
        // The apostrophe checks that keywords reach SQL without breaking quoting.
        h.keyword = "o'k";
        h.count = 1;
        h.time = "2024-01-01 10:00:00";
        dao.saveContactSearchHistory(h);

        dao.updateContactHistoryTime("2024-01-02 10:00:00", 1001, "o'k");
        ContactHistory stored = dao.querySearchkey(1001, "o'k");
        assertEquals("2024-01-02 10:00:00", stored.time);
        stored.count++;
        // Saving the row that was read back updates it in place. Afterwards exactly one row
        // exists, with count 2.
        dao.saveContactSearchHistory(stored);

        assertEquals(1, dao.querySearchKeyWordExist_contact(1001, "o'k").size());
        assertEquals(2, dao.querySearchkey(1001, "o'k").count);
        // The same keyword under another user finds nothing.
        assertNull(dao.querySearchkey(1002, "o'k"));
    }
}
