package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.LoginLogic;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.DeptPermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DeptPermissionTest {

    private static Dept dept(int id, int parent) {
        Dept d = new Dept();
        d.id = id;
        d.parent_id = parent;
        return d;
    }

    /** lisi (person 1002 in dept 111) may see dept 11 and below, per the office server's seed */
    private void loginLisi() throws Exception {
        DbTestSupport.clear(LoginInfo.class, Contact.class, Dept.class);
        final LoginInfo info = new LoginInfo();
        info.userName = "lisi";
        info.userPWD = "ls123456";
        final LoginResult[] ok = new LoginResult[1];
        final RequestBaseResult[] err = new RequestBaseResult[1];
        new LoginLogic() {
            @Override
            public void updateUIBySucess(LoginResult result) {
                ok[0] = result;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                err[0] = result;
            }
        }.login(info);
        assertTrue(Wait.until(() -> ok[0] != null || err[0] != null));
        assertNull("login failed: " + err[0], err[0]);
        info.userID = ok[0].user_id;
        info.token = ok[0].access_token;
        info.isCurrentUser = 1;
        new LoginDao(DbTestSupport.ctx()).createOrupdate(info);

        Contact me = new Contact();
        me.id = info.userID;
        me.dept_id = 111;
        new ContactDao(DbTestSupport.ctx()).addContact(Arrays.asList(me));
        new DeptDao(DbTestSupport.ctx()).addDept(Arrays.asList(dept(1, 0), dept(11, 1), dept(111, 11),
                dept(112, 11), dept(12, 1), dept(13, 1)));
    }

    private static List<Integer> ids(List<Dept> depts) {
        List<Integer> l = new ArrayList<>();
        for (Dept d : depts) {
            l.add(d.id);
        }
        return l;
    }

    @Test
    public void scopeLimitsPeopleAndDepartments() throws Exception {
        loginLisi();
        final DeptPermissionManager manager = new DeptPermissionManager(DbTestSupport.ctx());
        manager.requestDeptScope();
        assertTrue(Wait.until(() -> !manager.canShowDeptPerson(12)));

        assertTrue(manager.canShowDeptPerson(111));
        assertFalse(manager.canShowDeptPerson(1));
        List<Dept> all = Arrays.asList(dept(1, 0), dept(11, 1), dept(12, 1), dept(13, 1), dept(111, 11));
        assertEquals(Arrays.asList(1, 11, 111), ids(manager.filterDeptList(all)));
        // a later manager (no network yet) starts from the cached scope
        assertFalse(new DeptPermissionManager(DbTestSupport.ctx()).canShowDeptPerson(13));
    }
}
