/*
 * Runs the contacts tab of MainActivity end to end against the servers. Each test logs a seed user
 * in and fills the directory tables through DirSupport.fillDirectory. It then drives FragmentAll,
 * the drawer tree, search, favourites or the contact details page by clicks, and reads list rows
 * back as names through DirSupport.rows. Lists refill asynchronously, so most checks wait on
 * adapter contents. Server state is read through ContactsCommonRequest with the listener helper.
 * PhoneBook is registered as the contacts provider so that the save-to-phone path finds an
 * existing entry.
 */
package com.dordator.android.fragment;

import static com.dordator.android.fragment.DirSupport.ctx;
import static com.dordator.android.fragment.DirSupport.fragment;
import static com.dordator.android.fragment.DirSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.model.response.FrequentContactResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactsCommonRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class DirectoryTest {

    /**
     * The order matters. login resets the shared statics and stores the current user, and
     * fillDirectory needs that user for its scope key. Only then is the activity built, so it
     * reads filled tables. The click opens the contacts tab, and the wait covers FragmentAll being
     * attached after it.
     */
    private MainActivity contactsTab(String user, String pwd) {
        DirSupport.login(user, pwd);
        DirSupport.fillDirectory();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_main_three).performClick();
        assertTrue(Wait.until(() -> fragment(a, FragmentAll.class) != null));
        return a;
    }

    /**
     * Looks the list up inside the given fragment's view. Call it again after a fragment swap,
     * because a new FragmentAll brings a new ListView.
     */
    private static ListView list(FragmentAll all) {
        return (ListView) all.getView().findViewById(R.id.linkman_listview_all_common);
    }

    /** the user's department: people first, then sub-departments, in seed order */
    @Test
    public void browseShowsPeopleThenDepartments() {
        MainActivity a = contactsTab("zhangsan", "zs123456");
        ListView list = list(fragment(a, FragmentAll.class));
        // Three rows, one person followed by two sub-departments. The wait is needed because the
        // adapter is filled after the tab opens.
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        assertEquals(Arrays.asList("张三", "开发组", "运维组"), rows(list.getAdapter()));

        // Breadcrumb text at the user's own department, kept to compare after going back.
        String home = DirSupport.texts(fragment(a, FragmentAll.class).getView().findViewById(R.id.layout_bread));
        // Row 1 is the first sub-department. The next assertion reads the list without waiting, so
        // this click must refill the adapter at once.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("李四", "周八"), rows(list.getAdapter()));

        // the back arrow goes up one department, the breadcrumb with it
        fragment(a, FragmentAll.class).getView().findViewById(R.id.rl_back).performClick();
        // Going back refills the list asynchronously, so the wait again requires the three rows of
        // the starting department.
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        assertEquals(home, DirSupport.texts(fragment(a, FragmentAll.class).getView().findViewById(R.id.layout_bread)));
    }

    /** a crumb shows its department with its title, and back goes up from there */
    @Test
    public void breadcrumbTapShowsThatDepartmentAndBackGoesUp() {
        MainActivity a = contactsTab("zhangsan", "zs123456");
        View all = fragment(a, FragmentAll.class).getView();
        ListView list = list(fragment(a, FragmentAll.class));
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        list.performItemClick(null, 1, 1); // 开发组
        ((ViewGroup) all.findViewById(R.id.layout_bread)).getChildAt(1).performClick(); // 总公司 > 信息技术部 > 开发组
        // Crumb 1 is the middle department of the path, so its list again contains the second
        // sub-department.
        assertTrue(Wait.until(() -> rows(list.getAdapter()).contains("运维组")));
        assertEquals("信息技术部", ((TextView) all.findViewById(R.id.contact_currendepart)).getText().toString());
        all.findViewById(R.id.rl_back).performClick();
        assertTrue(Wait.until(() -> rows(list.getAdapter()).contains("人力资源部")));
        assertEquals("总公司", ((TextView) all.findViewById(R.id.contact_currendepart)).getText().toString());
        // At the root department the back control is disabled, as there is no level above it.
        assertFalse(all.findViewById(R.id.rl_back).isEnabled());
    }

    /** a chat opened on the contact page of someone the IM side hasn't seen takes the directory's name */
    @Test
    public void chatFromContactPageIsTitledWithTheName() {
        MainActivity a = contactsTab("zhangsan", "zs123456");
        ListView list = list(fragment(a, FragmentAll.class));
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        // Row 2 is the second sub-department, whose list has a single person.
        list.performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList("孙七"), rows(list.getAdapter()));
        // Row 0 of that list is the person; the tap starts the details page.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        // The main screen may have started other activities first, so intents are popped until the
        // one for ContactsDetailsActivity.
        while (!ContactsDetailsActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(a).getNextStartedActivity();
        }
        // The details page is built from the captured intent, so it gets the contact extra the
        // list put in.
        ContactsDetailsActivity page = Robolectric.buildActivity(ContactsDetailsActivity.class, details).setup().get();
        page.findViewById(R.id.contact_send_zxmessage_button).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The chat intent must carry the IM id and the subject taken from the directory, as exact
        // strings.
        assertEquals("20005", chat.getStringExtra("chatid"));
        assertEquals("孙七", chat.getStringExtra("subject"));
    }

    /** the drawer lists the company tree; choosing a department shows it in the directory */
    @Test
    public void drawerHandsDepartmentToDirectory() {
        MainActivity a = contactsTab("zhangsan", "zs123456");
        FragmentAll first = fragment(a, FragmentAll.class);
        // Opens the drawer, which attaches FragmentSlidingContact.
        first.getView().findViewById(R.id.rl_sliding).performClick();
        ListView tree = (ListView) fragment(a, FragmentSlidingContact.class).getView().findViewById(R.id.lv_sliding);
        // The drawer list is the company tree flattened depth first: the root, one department, its
        // two groups, then the remaining departments.
        assertEquals(Arrays.asList("总公司", "信息技术部", "开发组", "运维组", "人力资源部", "财务部"), rows(tree.getAdapter()));

        // Position 5 is the last department of the flattened tree.
        tree.performItemClick(null, 5, 5);
        // Lets delayed posts such as the drawer close and the fragment swap run.
        DirSupport.idle(300);
        // The directory fragment is replaced rather than refilled; comparing with the saved
        // instance detects the swap.
        assertTrue(Wait.until(() -> fragment(a, FragmentAll.class) != first));
        // The list is looked up on the new fragment, because the earlier ListView belongs to the
        // replaced one.
        ListView list = list(fragment(a, FragmentAll.class));
        assertTrue(Wait.until(() -> rows(list.getAdapter()).equals(Collections.singletonList("赵六"))));
    }

    /** a search lists the person, keeps the keyword in the box and in the history */
    @Test
    public void searchFindsPersonAndKeepsKeyword() {
        MainActivity a = contactsTab("zhangsan", "zs123456");
        EditText box = (EditText) a.findViewById(R.id.linkman_history_track_record_auto);
        box.setText("李四");
        // Setting the text does not search by itself; the search editor action starts it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DirSupport.idle(100);
        FragmentContactSearch result = fragment(a, FragmentContactSearch.class);
        ListView found = (ListView) result.getView().findViewById(R.id.lv_contact_list);
        assertEquals(Collections.singletonList("李四"), rows(found.getAdapter()));
        // The box keeps the keyword after the search.
        assertEquals("李四", box.getText().toString());

        // A touch down on the box, at zero coordinates, switches the frame to the keyword history.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DirSupport.idle(100);
        FragmentThird third = fragment(a, FragmentThird.class);
        // Found by container id, not by type: the result list and the history are both
        // FragmentContactSearch, and the one now in the frame is the history.
        FragmentContactSearch history = (FragmentContactSearch) third.getChildFragmentManager().findFragmentById(R.id.contact_frame);
        ListView keywords = (ListView) history.getView().findViewById(R.id.lv_contact_list);
        assertTrue(rows(keywords.getAdapter()).contains("李四"));
        // The history table counts the keyword exactly once for id 1001.
        assertEquals(1, new ContactHistoryDao(ctx()).querySearchkey(1001, "李四").count);

        // cancel leaves the directory alone in the frame
        a.findViewById(R.id.linkman_history_track_record_quexiao_button).performClick();
        DirSupport.idle(100);
        ViewGroup frame = (ViewGroup) third.getView().findViewById(R.id.contact_frame);
        // After cancel the frame has one child, and it is FragmentAll's view, so no search view is
        // left stacked over the directory.
        assertEquals(1, frame.getChildCount());
        assertEquals(fragment(a, FragmentAll.class).getView(), frame.getChildAt(0));
    }

    /** a favourite added on the contact page is on the server and in frequent contacts */
    @Test
    public void favouriteAppearsInFrequentContactsAndOnServer() {
        DirSupport.login("lisi", "ls123456");
        DirSupport.fillDirectory();
        // Favourites persist on the server across runs. A live one left from an earlier run is
        // deleted first and the wait confirms it is gone, so the add below starts without a live
        // favourite.
        FrequentContactResult.FrequentContact old = serverFavourite(1005);
        if (old != null) {
            // The delete's reply goes to a throwaway array; success is judged by polling the list
            // instead.
            new ContactsCommonRequest().commonDelete(old.id, listener(new String[1]));
            assertTrue(Wait.until(() -> serverFavourite(1005) == null));
        }
        // Person 1005 from the filled table is passed under the extra key the details page reads.
        Contact sun = new ContactDao(ctx()).queryUserIdData(1005);
        Intent intent = new Intent(ctx(), ContactsDetailsActivity.class).putExtra("asd", sun);
        ContactsDetailsActivity page = Robolectric.buildActivity(ContactsDetailsActivity.class, intent).setup().get();
        page.findViewById(R.id.contact_collect).performClick();
        String ok = ctx().getString(R.string.contact_add_ok);
        // The dialog text is the failure message, so any other dialog shows its words.
        assertTrue(DirSupport.dialogText(), Wait.until(() -> DirSupport.dialogText().contains(ok)));
        assertNotNull(serverFavourite(1005));

        // A new MainActivity, so the frequent contacts list is loaded after the favourite exists.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_main_three).performClick();
        DirSupport.idle(100);
        // Switches the contacts tab to frequent contacts, which attaches FragmentCommon.
        a.findViewById(R.id.linkman_radiobuttton_common).performClick();
        DirSupport.idle(100);
        FragmentCommon common = fragment(a, FragmentCommon.class);
        ListView list = (ListView) common.getView().findViewById(R.id.lv_contact_list);
        assertTrue(rows(list.getAdapter()).contains("孙七"));
    }

    /** "save to phone" for a number already in the phone book, whose cached avatar is no picture: the entry is updated, without a photo */
    @Test
    public void saveToPhoneWithABrokenCachedAvatarUpdatesTheEntry() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        DirSupport.fillDirectory();
        Contact li = new ContactDao(ctx()).queryUserIdData(1002);
        // Registers PhoneBook under the contacts authority, so the page's phone book queries and
        // inserts reach it.
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granted here because login grants only the first start's set, which lacks contact
        // writes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Intent intent = new Intent(ctx(), ContactsDetailsActivity.class).putExtra("asd", li);
        ContactsDetailsActivity page = Robolectric.buildActivity(ContactsDetailsActivity.class, intent).setup().get();
        // The page's avatar cache path for this contact's avatar name; a file there makes the
        // avatar look cached.
        File avatar = new File("/sdcard/huaxiaOaCache/" + li.avatar);
        avatar.getParentFile().mkdirs();
        Files.write(avatar.toPath(), new byte[]{'P', 'N'}); // a download cut short
        // With invalid image data disallowed, the two written bytes decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // it decodes to null, as on a phone
        try {
            page.findViewById(R.id.linkman_personal_save_phone_button).performClick();
            // A number already in the book leads to the update message. inserted staying 0 shows
            // that no insert of any kind reached the provider.
            assertTrue(DirSupport.dialogText().contains(ctx().getString(R.string.contact_update_phone)));
            assertEquals(0, book.inserted);
        } finally {
            avatar.delete();
        }
    }

    /** the phone's contacts: every number is found, as contact 7 (raw contact 8) without a photo */
    public static class PhoneBook extends ContentProvider {
        /**
         * Counts insert calls; each insert returns a URI whose id is the running count.
         */
        int inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, selection or projection, answers one row with contact
            // id 7, raw contact id 8 and a null photo id, so every number lookup finds an entry.
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "_id", "photo_id"});
            c.addRow(new Object[]{"7", "8", null});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Pre-increment: the first insert returns id 1, the second id 2.
            return ContentUris.withAppendedId(uri, ++inserted);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates report zero rows changed; the test asserts only on inserts.
            return 0;
        }
    }

    /**
     * Stores either the raw success body or "error " plus the message in slot 0, so a waiter sees
     * any reply as non-null.
     */
    private static NewcgListener listener(String[] answer) {
        return new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                answer[0] = "error " + result.msg;
            }
        };
    }

    /** the current user's live favourite of that person on the server, or null */
    private static FrequentContactResult.FrequentContact serverFavourite(int personId) {
        String[] answer = new String[1];
        // Fetches the user's favourites list with a fixed tag and timestamp string; the raw answer
        // is parsed below.
        new ContactsCommonRequest().commonGet("DirectoryTest", "20000101000000", listener(answer));
        assertTrue(Wait.until(() -> answer[0] != null));
        FrequentContactResult r = new Gson().fromJson(answer[0], FrequentContactResult.class);
        for (FrequentContactResult.FrequentContact f : r.list) {
            // Deleted favourites stay in the list with is_delete set, so only an entry with
            // is_delete 0 counts as live; the first match is returned.
            if (f.user_id == personId && f.is_delete == 0) {
                return f;
            }
        }
        return null;
    }
}
