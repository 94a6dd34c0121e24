/*
 * Checks CommonDao's favourite contacts. dao.data turns a contact plus a common id into a row, and
 * updateDate stores it. Lookups are made by person id or by common id, and they only see rows of
 * the user signed in by DbTestSupport.
 */
package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CommonDaoTest {

    private CommonDao dao;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(Common.class);
        DbTestSupport.signIn(1001, "zhangsan");
        dao = new CommonDao(DbTestSupport.ctx());
    }

    private static Contact person(int id, String name) {
        Contact c = new Contact();
        c.id = id;
        c.all_name = name;
        return c;
    }

    @Test
    public void favouritesOfTheCurrentUser() throws Exception {
        // The second argument ends up as detail_common_id, as the assertion on 8 shows. delete(7)
        // later removes person 1003 through that id.
        dao.updateDate(dao.data(person(1002, "李四"), 0));
        dao.updateDate(dao.data(person(1003, "王五"), 7));
        // the server's answer for the same person overwrites the local row
        dao.updateDate(dao.data(person(1002, "李四"), 8));

        assertEquals(2, dao.queryCommon().size());
        assertTrue(dao.queryBool(1002));
        assertEquals(8, dao.getCommon(1002).detail_common_id);
        assertTrue(dao.oldCommon().isEmpty());

        dao.delete(7);
        assertFalse(dao.queryBool(1003));

        // After the switch to user 1002, the rows saved under 1001 are no longer found, so every
        // query is scoped to the current LoginInfo.
        DbTestSupport.signIn(1002, "lisi");
        assertFalse(dao.queryBool(1002));
        assertFalse(dao.queryLoginBool());
    }
}
