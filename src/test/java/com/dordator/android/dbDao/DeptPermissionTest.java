/*
 * Tests DeptPermissionManager against a live login. The user lisi works in department 111, and the
 * server grants department 11 and below. Visibility is asked per department for people, and
 * department lists are filtered. The scope request is asynchronous, and its result stays cached
 * for managers made later.
 */
package com.dordator.android.dbDao;

import static com.dordator.android.dbDao.DbTestSupport.dept;
import static com.dordator.android.dbDao.DbTestSupport.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.DeptPermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DeptPermissionTest {

    /** lisi (person 1002 in dept 111) may see dept 11 and below, per the office server's seed */
    private void loginLisi() throws Exception {
        // Clearing these tables first keeps rows from earlier tests out of the user's contact and
        // department lookups.
        DbTestSupport.clear(LoginInfo.class, Contact.class, Dept.class);
        // Session.login signs in on the server, and the returned user_id is the id the contact row
        // must carry.
        int userID = Session.login("lisi", "ls123456").user_id;

        Contact me = new Contact();
        me.id = userID;
        me.dept_id = 111;
        // The contact row ties the signed-in user to department 111.
        new ContactDao(DbTestSupport.ctx()).addContact(Arrays.asList(me));
        new DeptDao(DbTestSupport.ctx()).addDept(Arrays.asList(dept(1, 0), dept(11, 1), dept(111, 11),
                dept(112, 11), dept(12, 1), dept(13, 1)));
    }

    @Test
    public void scopeLimitsPeopleAndDepartments() throws Exception {
        loginLisi();
        final DeptPermissionManager manager = new DeptPermissionManager(DbTestSupport.ctx());
        // The scope arrives later, so the test waits until department 12 is hidden before
        // asserting.
        manager.requestDeptScope();
        assertTrue(Wait.until(() -> !manager.canShowDeptPerson(12)));

        assertTrue(manager.canShowDeptPerson(111));
        // Department 1 is above the granted scope, so its people are not shown.
        assertFalse(manager.canShowDeptPerson(1));
        List<Dept> all = Arrays.asList(dept(1, 0), dept(11, 1), dept(12, 1), dept(13, 1), dept(111, 11));
        // 1 is kept as the parent on the way to 11 and 111, while the siblings 12 and 13 are
        // dropped.
        assertEquals(Arrays.asList(1, 11, 111), ids(manager.filterDeptList(all)));
        // a later manager (no network yet) starts from the cached scope
        assertFalse(new DeptPermissionManager(DbTestSupport.ctx()).canShowDeptPerson(13));
    }
}
