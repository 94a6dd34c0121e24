/*
 * Checks the two ways the local contact and department tables are filled from the server. The full
 * sync starts from the settings screen. It is judged by its success dialog and by which person and
 * department ids exist afterwards. The incremental sync first stores stale rows and sets the
 * last-update time three days back. It then runs UpdateContactDeptThread and records the thread's
 * messages through a main-looper handler.
 */
package com.dordator.android.activity;

import static com.dordator.android.fragment.DirSupport.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.UpdateContactDeptThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class ContactSyncTest {

    /** "update the directory" in the settings downloads the server's zip and fills both tables */
    @Test
    public void fullSyncFromSettings() {
        DirSupport.login("zhangsan", "zs123456");
        MySetActivity a = Robolectric.buildActivity(MySetActivity.class).setup().get();
        a.findViewById(R.id.updateAddress).performClick();
        String ok = ctx().getString(R.string.setting_dia_updateAddress_ok);
        // A full download can take a while, hence the 60-second limit instead of the default wait.
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains(ok), 60000));

        ContactDao contacts = new ContactDao(ctx());
        for (int id : new int[]{1001, 1002, 1003, 1004, 1005, 1006, 1008}) {
            assertNotNull("person " + id, contacts.queryUserIdData(id));
        }
        // Absence is checked as well as presence; 1007 is the same id the incremental test expects
        // the server to delete.
        assertNull(contacts.queryUserIdData(1007));
        DeptDao depts = new DeptDao(ctx());
        for (int id : new int[]{1, 11, 111, 112, 12, 13}) {
            assertNotNull("dept " + id, depts.getUserDept(id));
        }
        assertNull(depts.getUserDept(14));
    }

    /** an incremental sync applies the server's update of 1006 and delete of 1007, reporting up to 100% */
    @Test
    public void incrementalSyncAppliesUpdateAndDelete() {
        DirSupport.login("zhangsan", "zs123456");
        ContactDao contacts = new ContactDao(ctx());
        List<Contact> old = new ArrayList<>();
        for (int id : new int[]{1006, 1007}) {
            Contact c = new Contact();
            c.id = id;
            // A title that differs from the server's value, so the later check proves that row
            // 1006 was overwritten.
            c.title = "旧职务";
            old.add(c);
        }
        // Writes both rows from index 0 up to the list's size; upContact takes a handler as well.
        contacts.upContact(old, 0, old.size(), new Handler(Looper.getMainLooper()));
        // Three days before now, in the 14-digit form kept under update_contact_time, so the
        // thread fetches changes since then instead of the full set.
        String since = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        ctx().getSharedPreferences("huaxiaSP", 0).edit().putString("update_contact_time", since).commit();

        List<Integer> progress = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // Progress messages (what 103) record their percent from arg1, and any other message
            // records its what code negated, so -104 and -105 cannot collide with a percent.
            progress.add(msg.what == 103 ? msg.arg1 : -msg.what);
            return true;
        });
        new UpdateContactDeptThread(ctx(), handler).start();
        // Either -105 or -104 ends the wait; the last assertion then requires -105 right after a
        // final progress of 100.
        assertTrue(Wait.until(() -> progress.contains(-105) || progress.contains(-104), 30000));

        assertEquals("测试工程师", contacts.queryUserIdData(1006).title);
        assertNull(contacts.queryUserIdData(1007));
        assertEquals(Arrays.asList(100, -105), progress.subList(progress.size() - 2, progress.size()));
    }
}
