/*
 * Tests LoginDao's stored logins. Each login writes a row flagged current, then clears the flag on
 * every other row. The tests check the current user, cookie and token lookups, and the state after
 * a logout clears them.
 */
package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class LoginDaoTest {

    private LoginDao dao;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(LoginInfo.class);
        dao = new LoginDao(DbTestSupport.ctx());
    }

    /**
     * The returned row is the one stored, so a test can change it and save it again.
     */
    private LoginInfo login(int id, String name, String cookie) {
        LoginInfo info = new LoginInfo();
        info.userID = id;
        info.userName = name;
        // The token is derived from the id, so an assertion can expect token1002.
        info.token = "token" + id;
        info.cookie = cookie;
        info.isCurrentUser = 1;
        dao.createOrupdate(info);
        // as LoginActivity.modifiedOtherLoginInfo
        for (LoginInfo other : dao.getOtherLoginUser(id)) {
            // getOtherLoginUser(id) returns the rows of other users, and each is saved back as not
            // current.
            other.isCurrentUser = 0;
            dao.update(other);
        }
        return info;
    }

    @Test
    public void savedLoginIsTheCurrentUser() {
        login(1001, "zhangsan", "a=1;");
        // The apostrophe checks name lookups with a quote in the value.
        login(1002, "o'neil", "b=2;");

        LoginInfo current = dao.getCurrentUser();
        assertEquals(1002, current.userID);
        assertEquals("o'neil", current.userName);
        // getCookie reads the current user's row, so it returns the second login's cookie.
        assertEquals("b=2;", dao.getCookie());
        assertEquals(1002, LoginInfo.getCurrentUserID(DbTestSupport.ctx()));
        assertEquals("token1002", LoginInfo.getCurrentUserToken(DbTestSupport.ctx()));
        // the earlier user is kept for the login page, no longer current
        assertEquals(0, dao.getLoginUser("zhangsan").isCurrentUser);
        assertEquals(1002, dao.getLoginUser("o'neil").userID);
    }

    @Test
    public void loggingInAgainOverwritesTheUsersRow() {
        login(1001, "zhangsan", "a=1;");
        // The same userID again overwrites the existing row instead of adding one.
        LoginInfo again = login(1001, "zhangsan", "c=3;");
        again.isAutoLogin = 1;
        dao.createOrupdate(again);

        // No user has id 0, so this returns every row. A size of 1 proves the relogin kept a
        // single row.
        List<LoginInfo> others = dao.getOtherLoginUser(0);
        assertEquals(1, others.size());
        assertEquals("c=3;", others.get(0).cookie);
        assertEquals(1, others.get(0).isAutoLogin);
    }

    @Test
    public void noCurrentUserAfterRelogin() {
        LoginInfo info = login(1001, "zhangsan", "a=1;");
        // as BaseActivity.clearLoginInfo
        info.isCurrentUser = 0;
        // With token and cookie emptied and no row current, the lookups return null, an empty
        // string and 0, while the row itself remains.
        info.token = "";
        info.cookie = "";
        dao.update(info);

        assertNull(dao.getCurrentUser());
        assertEquals("", dao.getCookie());
        assertEquals(0, LoginInfo.getCurrentUserID(DbTestSupport.ctx()));
        assertEquals("", LoginInfo.getCurrentUserToken(DbTestSupport.ctx()));
        assertEquals("zhangsan", dao.getLoginUser("zhangsan").userName);
    }
}
