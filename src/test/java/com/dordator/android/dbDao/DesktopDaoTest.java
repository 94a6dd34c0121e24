/*
 * DesktopLogic.saveDeskTopData parses a JSON app list and stores it for the signed-in user. These
 * tests then read it back through DesktopDao: group name by language, the attendance app, the
 * parameter by app id, and whether a peacock app exists. Another user sees only defaults.
 */
package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.R;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DesktopDaoTest {

    /**
     * App 101 has the only English group name. 401 carries parameter attendance with
     * lowest_version 1.0, and 301 carries parameter 3011.
     */
    private static final String APPS = "[{\"id\":101,\"name\":\"公文\",\"group_name\":\"办公\",\"group_name_en\":\"Office\",\"order_index\":1,\"lowest_version\":\"*\"},"
            + "{\"id\":401,\"name\":\"考勤\",\"group_name\":\"行政\",\"order_index\":4,\"parameter\":\"attendance\",\"lowest_version\":\"1.0\"},"
            + "{\"id\":301,\"name\":\"日程\",\"group_name\":\"行政\",\"order_index\":5,\"parameter\":\"3011\",\"lowest_version\":\"*\"}]";

    private DesktopDao dao;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(Desktop.class);
        DbTestSupport.signIn(1001, "zhangsan");
        dao = new DesktopDao(DbTestSupport.ctx());
        // language is a static the first test changes, so it is reset to 0 for each test.
        GlobalPamas.language = 0;
    }

    @Test
    public void savedDesktopAnswersTheQueries() throws Exception {
        assertTrue(new DesktopLogic().saveDeskTopData(DbTestSupport.ctx(), APPS));

        assertTrue(dao.queryDeskFirst());
        // The expected name is the group of app 101, the lowest order_index. Language 1 switches
        // to group_name_en.
        assertEquals("办公", dao.queryDeskName());
        GlobalPamas.language = 1;
        assertEquals("Office", dao.queryDeskName());
        assertEquals("1.0", dao.getAttendanceDesk().get(0).lowest_version);
        // Lookup is by app id as a string, and an unknown id gives null.
        assertEquals("3011", dao.queryDeskTopParameter("301"));
        assertNull(dao.queryDeskTopParameter("999"));
        // No app in APPS has parameter peacock.
        assertFalse(dao.queryDeskPeacock());
    }

    @Test
    public void desktopsBelongToTheirUser() throws Exception {
        new DesktopLogic().saveDeskTopData(DbTestSupport.ctx(), APPS);
        // a new save for the same user replaces the old apps
        new DesktopLogic().saveDeskTopData(DbTestSupport.ctx(),
                "[{\"id\":501,\"name\":\"孔雀\",\"group_name\":\"工具\",\"parameter\":\"peacock\"}]");
        assertTrue(dao.queryDeskPeacock());
        assertNull(dao.queryDeskTopParameter("301"));

        DbTestSupport.signIn(1002, "lisi");
        assertFalse(dao.queryDeskFirst());
        // With no desktop stored for 1002, the name falls back to the data_desk_name string
        // resource.
        assertEquals(DbTestSupport.ctx().getString(R.string.data_desk_name), dao.queryDeskName());
        assertTrue(dao.getAttendanceDesk().isEmpty());
    }
}
