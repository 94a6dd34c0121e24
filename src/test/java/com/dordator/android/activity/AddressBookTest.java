/*
 * Drives the address-book picker from a filled local directory to creating a meeting on the
 * server. After login and DirSupport.fillDirectory, the activity opens with 1004 under
 * pass_addressbook, and its all-contacts fragment lists three rows. A click on the second row
 * replaces them with two people, and a click on the first of those fills GlobalPamas.userNames and
 * ids and the names line. The OK button then sends the choice, and the test waits for a dialog
 * with the zoom_isJoin text.
 */
package com.dordator.android.activity;

import static com.dordator.android.fragment.DirSupport.ctx;
import static com.dordator.android.fragment.DirSupport.fragment;
import static com.dordator.android.fragment.DirSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentAll;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class AddressBookTest {

    /** pick a person for a Zoom meeting: the choice is kept in GlobalPamas and the server creates the meeting */
    @Test
    public void pickAttendeeAndCreateMeeting() {
        DirSupport.login("zhangsan", "zs123456");
        DirSupport.fillDirectory();
        Intent intent = new Intent(ctx(), AddressBookActivity.class).putExtra("pass_addressbook", 1004);
        AddressBookActivity a = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        // The fragment may not be attached right after setup, so the test waits for it before
        // reading its list.
        assertTrue(Wait.until(() -> fragment(a, FragmentAll.class) != null));
        ListView list = (ListView) fragment(a, FragmentAll.class).getView().findViewById(R.id.linkman_listview_all_common);
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        // A null view is enough because the click reaches the list's item listener with position 1
        // and id 1.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("李四", "周八"), rows(list.getAdapter()));

        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Collections.singletonList("lisi"), GlobalPamas.userNames);
        assertEquals(Collections.singletonList(1002), GlobalPamas.ids);
        assertEquals("李四", ((TextView) a.findViewById(R.id.tv_ab_names)).getText().toString());

        a.findViewById(R.id.btn_ab_ok).performClick();
        String join = ctx().getString(R.string.zoom_isJoin);
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains(join)));
    }
}
