/*
 * Tests DeptDao's department tree. Departments are stored, then read back as a department's direct
 * children or by id. Progress reporting goes through a Handler, and UpdateDeptDao is shown to
 * write a separate database from DeptDao.
 */
package com.dordator.android.dbDao;

import static com.dordator.android.dbDao.DbTestSupport.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DeptDaoTest {

    private DeptDao dao;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.clear(Dept.class);
        dao = new DeptDao(DbTestSupport.ctx());
    }

    private static Dept dept(int id, int parent, String name, int orderly) {
        Dept d = DbTestSupport.dept(id, parent);
        d.descript = name;
        d.orderly = orderly;
        return d;
    }

    @Test
    public void returnsADepartmentsChildrenInOrder() {
        // Progress arrives as what 103 with the percentage in arg1, posted to the main looper.
        final List<Integer> percents = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 103) {
                    percents.add(msg.arg1);
                }
            }
        };
        // Start 0 and total 4 give the expected 25, 50, 75, 100, one step per department counted
        // against 4. Department 12 is inserted before 11 on purpose.
        dao.addDept2(Arrays.asList(dept(1, 0, "总公司", 1), dept(12, 1, "人力资源部", 2),
                dept(11, 1, "信息技术部", 1), dept(111, 11, "开发组", 1)), 0, 4, handler);

        // 11 comes before 12 because it has orderly 1 against 2, so children are sorted by orderly
        // and not by insert order.
        assertEquals(Arrays.asList(11, 12), ids(dao.getUserDeptAllChildDept(1)));
        assertEquals(Arrays.asList(111), ids(dao.getUserDeptAllChildDept(11)));
        assertTrue(dao.getUserDeptAllChildDept(111).isEmpty());
        assertEquals("信息技术部", dao.getUserDept(11).descript);
        assertNull(dao.getUserDept(99));
        // Progress messages are posted, so the test waits for 100 before checking the whole list.
        assertTrue(Wait.until(() -> percents.contains(100)));
        assertEquals(Arrays.asList(25, 50, 75, 100), percents);
    }

    @Test
    public void updatesAndDeletesByDeptId() {
        dao.addDept(Arrays.asList(dept(1, 0, "总公司", 1), dept(11, 1, "信息技术部", 1), dept(12, 1, "人力资源部", 2)));
        Handler handler = new Handler(Looper.getMainLooper());

        // upDept both changes the existing 11 and adds the unknown 13. dlDept continues the same
        // count at 2 of 3.
        dao.upDept(Arrays.asList(dept(11, 1, "科技部", 3), dept(13, 1, "财务部", 1)), 0, 3, handler);
        dao.dlDept(Arrays.asList(dept(12, 1, null, 0)), 2, 3, handler);

        // 13 now has orderly 1 and 11 has 3, and 12 has been removed.
        assertEquals(Arrays.asList(13, 11), ids(dao.getUserDeptAllChildDept(1)));
        assertEquals("科技部", dao.getUserDept(11).descript);
        assertNull(dao.getUserDept(12));
    }

    @Test
    public void updateDeptDaoWritesTheUpdateDatabase() {
        // UpdateDeptDao writes a different database, so DeptDao cannot see department 21.
        new UpdateDeptDao(DbTestSupport.ctx()).addDept(Arrays.asList(dept(21, 0, "新库部门", 1)));

        assertNull(dao.getUserDept(21));
        assertEquals("新库部门", new UpdateDeptDao(DbTestSupport.ctx()).getUserDept(21).descript);
    }
}
