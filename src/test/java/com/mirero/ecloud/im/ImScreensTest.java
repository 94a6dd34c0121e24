/*
 * Exercises the IM screens end to end with ImTestSupport: logins switch between the two seed
 * users, activities are opened through open(), and results are checked both on screen and in
 * ChatDAO's store. chat() builds a ChatActivity intent from a chat id, a subject and a chat type.
 * rowText and indexOf read list adapters directly, so rows count whether or not they are laid out.
 * Most checks poll with Wait.until because sends, loads and server replies land after the
 * triggering call. Some tests also drive the content provider, the settings preferences, the
 * broadcast table and the main looper directly.
 */
package com.mirero.ecloud.im;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static com.mirero.ecloud.ImTestSupport.find;
import static com.mirero.ecloud.ImTestSupport.open;
import static com.mirero.ecloud.ImTestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.UpgradeActivity;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatContentRecordActivity;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.im.activity.ChatReplyActivity;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.im.activity.ShareActivity;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.im.video.ChatVideoSendDialog;
import com.mirero.ecloud.im.video.VideoActivity;
import com.mirero.ecloud.im.video.VideoInfoListActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The IM screens with the two seed users on the replacement IM server (one of them logged in at a time). */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class ImScreensTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /**
     * The three extras ChatActivity reads. These tests pass type 0 for a one-to-one chat and 1 for
     * the group g11.
     */
    private static Intent chat(String chatid, String subject, int chattype) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        i.putExtra("chatid", chatid);
        i.putExtra("subject", subject);
        i.putExtra("chattype", chattype);
        return i;
    }

    /** Text a list row shows in a view (built by the list's own adapter). */
    private static String rowText(ListView list, int position, int viewId) {
        // Builds a fresh row with no convertView, so the result reflects the adapter's current
        // data rather than a recycled view.
        View row = list.getAdapter().getView(position, null, list);
        TextView t = (TextView) row.findViewById(viewId);
        // A view that is not visible reads as "", which is how a hidden unread badge compares
        // equal to the empty string.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static int indexOf(ListView list, java.util.function.Predicate<Object> item) {
        Adapter a = list.getAdapter();
        // A null adapter counts as empty and null items are skipped, so the predicate can cast
        // freely. Returns the first matching position, or -1 if none matches.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null && item.test(a.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void textFromChatShowsUnreadInOtherUsersListAndTheirChat() {
        // Unique text for each run, so every match below refers to this message only.
        String text = "你好 " + System.nanoTime();
        // Starts lisi from a read state with zhangsan, so the badge checked later counts only this
        // message.
        im.readEverything("lisi", LISI, ZHANGSAN);
        im.login("zhangsan", ZHANGSAN);
        ChatActivity mine = open(ChatActivity.class, chat(String.valueOf(LISI), "李四", 0));
        ((EditText) mine.findViewById(R.id.et_chat_input)).setText(text);
        mine.findViewById(R.id.btn_chat_send).performClick();
        ListView myRows = (ListView) mine.findViewById(R.id.lv_chat_content);
        // The send counts as done only when the row shows the text and is marked SEND_OK.
        assertTrue(Wait.until(() -> indexOf(myRows, o -> text.equals(((ChatContentModel) o).getContent())
                && ((ChatContentModel) o).getSendflag() == ChatContentModel.SEND_OK) >= 0));

        im.login("lisi", LISI);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView chats = (ListView) host.findViewById(R.id.lv_conversation);
        assertTrue(Wait.until(() -> indexOf(chats, o -> "张三".equals(((ChatModel) o).getSubject())) >= 0));
        int row = indexOf(chats, o -> "张三".equals(((ChatModel) o).getSubject()));
        // The badge must show exactly one unread message and the row must show the new text.
        assertEquals("1", rowText(chats, row, R.id.tv_unread));
        assertEquals(text, rowText(chats, row, R.id.tv_content));
        // The fragment's title carries the total unread count in parentheses.
        assertEquals("华信(1)", ((TextView) host.findViewById(R.id.top_title)).getText().toString());

        shadowOf(chats).performItemClick(row);
        // The row click starts ChatActivity from the host, so the intent is read from the host's
        // shadow.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(String.valueOf(ZHANGSAN), started.getStringExtra("chatid"));
        ChatActivity theirs = open(ChatActivity.class, started);
        ListView rows = (ListView) theirs.findViewById(R.id.lv_chat_content);
        assertTrue(Wait.until(() -> indexOf(rows, o -> text.equals(((ChatContentModel) o).getContent())) >= 0));
        // Opening the chat must clear the stored unread count and hide the badge. The row is
        // looked up again because the list may have changed order.
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatNewMessageCount(LISI, String.valueOf(ZHANGSAN)) == 0
                && "".equals(rowText(chats, indexOf(chats, o -> "张三".equals(((ChatModel) o).getSubject())), R.id.tv_unread))));
    }

    @Test
    public void atInGroupChatPicksReplyTargetWithoutSelf() {
        im.login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", ZHANGSAN) != null));
        // Type 1 makes this a group chat, where typing @ opens the member picker for a result.
        ChatActivity group = open(ChatActivity.class, chat("g11", "信息技术部", 1));
        EditText input = (EditText) group.findViewById(R.id.et_chat_input);
        // Appending @ through the editable fires the screen's text watcher just as typing does.
        input.append("@");
        ShadowActivity.IntentForResult asked = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(ChatReplyActivity.class.getName(), asked.intent.getComponent().getClassName());

        ChatReplyActivity reply = open(ChatReplyActivity.class, asked.intent);
        ListView members = (ListView) reply.findViewById(R.id.im_chat_reply_list_lv);
        // Two rows: the "all members" entry first, then lisi. The logged-in user is not offered.
        assertTrue(Wait.until(() -> members.getAdapter().getCount() == 2));
        assertEquals(reply.getString(R.string.all_member), rowText(members, 0, R.id.tv_reply_name));
        assertEquals("李四", rowText(members, 1, R.id.tv_reply_name));
        shadowOf(members).performItemClick(1);
        assertTrue(reply.isFinishing());
        // The reply screen's result is handed to the chat by hand, because Robolectric does not
        // deliver activity results on its own.
        shadowOf(group).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        // The @ stays and the picked name follows it with one trailing space.
        assertEquals("@李四 ", input.getText().toString());
    }

    @Test
    public void chatHistorySearchReloadsAndOpensTheChatsMessages() {
        String token = "kw" + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        // Unique token so the search below can match this message.
        sendText(String.valueOf(LISI), "记录 " + token);
        // Started with an empty intent, the screen lists chats from the store.
        ChatRecordActivity records = open(ChatRecordActivity.class, new Intent());
        ListView list = (ListView) records.findViewById(R.id.lv_chat_record);
        java.util.function.Predicate<Object> lisi = o -> String.valueOf(LISI).equals(((ChatModel) o).getChatid());
        assertTrue(Wait.until(() -> indexOf(list, lisi) >= 0));

        EditText search = (EditText) records.findViewById(R.id.et_search);
        // A search with no match must drop lisi's chat and the real token must bring it back, so
        // the list has to reload on each text change.
        search.setText("nothing-like-this");
        assertTrue(Wait.until(() -> indexOf(list, lisi) < 0));
        search.setText(token);
        assertTrue(Wait.until(() -> indexOf(list, lisi) >= 0));

        shadowOf(list).performItemClick(indexOf(list, lisi));
        // Tapping the chat opens its message records, which must include the message just sent.
        Intent started = shadowOf(records).getNextStartedActivity();
        assertEquals(ChatContentRecordActivity.class.getName(), started.getComponent().getClassName());
        ChatContentRecordActivity content = open(ChatContentRecordActivity.class, started);
        ListView messages = (ListView) content.findViewById(R.id.lv_chat_record);
        assertTrue(Wait.until(() -> indexOf(messages, o -> ("记录 " + token).equals(((ChatContentModel) o).getContent())) >= 0));
    }

    @Test
    public void sharedFileReachesFileHelperIsDownloadedAndRemoved() throws Exception {
        // Unique file name, so the file list and the download path can't collide with earlier
        // runs.
        String name = "report" + System.nanoTime() + ".txt";
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("季度报告".getBytes("UTF-8"));
        }
        im.login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", ZHANGSAN) != null));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // ShareActivity takes the file paths as a string list under shareInfoIntent.
        share.putStringArrayListExtra("shareInfoIntent", new java.util.ArrayList<>(java.util.List.of(shared.getPath())));
        ShareActivity picker = open(ShareActivity.class, share);
        ListView targets = (ListView) picker.findViewById(R.id.lv_messages);
        // into the group both are in (0098)
        assertTrue(Wait.until(() -> indexOf(targets, o -> "信息技术部".equals(((ChatModel) o).getSubject())) >= 0));
        shadowOf(targets).performItemClick(indexOf(targets, o -> "信息技术部".equals(((ChatModel) o).getSubject())));
        // Choosing a target opens a confirm dialog. Its positive button sends the file and opens
        // the chat.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // The upload is done once zhangsan's stored message with this attachment name reaches
        // SEND_OK.
        assertTrue(Wait.until(() -> {
            ChatContentModel m = find(ZHANGSAN, "g11", c -> name.equals(c.getAttachmentName()));
            return m != null && m.getSendflag() == ChatContentModel.SEND_OK;
        }));

        im.login("lisi", LISI);
        // lisi's stored file list must gain the file before the file helper screen is opened.
        assertTrue(Wait.until(() -> ChatDAO.getInstance().loadChatFile(LISI).stream().anyMatch(f -> name.equals(f.getFileName()))));
        FileHelperActivity helper = open(FileHelperActivity.class, new Intent());
        ListView files = (ListView) helper.findViewById(R.id.list_file);
        java.util.function.Predicate<Object> ours = o -> name.equals(((ChatFileModel) o).getFileName());
        assertTrue(Wait.until(() -> indexOf(files, ours) >= 0));
        int row = indexOf(files, ours);
        View rowView = files.getAdapter().getView(row, null, files);
        rowView.findViewById(R.id.btn_open).performClick();
        // The download goes to FileHelper.ecloud_root under the file's name. The wait also
        // requires the model's download flag.
        File local = new File(FileHelper.ecloud_root + name);
        assertTrue(Wait.until(() -> local.isFile() && ((ChatFileModel) files.getAdapter().getItem(row)).isDownload()));
        // The downloaded bytes must decode to the text that was written before sharing.
        assertEquals("季度报告", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
        // in batch mode a tap on the row ticks it
        helper.findViewById(R.id.fun_text_button).performClick();
        // A new row view is built after the toggle so that it carries the batch-mode binding.
        View batchRow = files.getAdapter().getView(row, null, files);
        batchRow.performClick();
        assertTrue(((android.widget.CheckBox) batchRow.findViewById(R.id.cb_file)).isChecked());
        helper.findViewById(R.id.fun_text_button).performClick();

        // The long-press uses the row view built before batch mode. Its first option must be
        // delete, which removes the row, the local file and the stored record.
        rowView.performLongClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
        assertEquals(helper.getString(R.string.chat_delete_lable), options.getAdapter().getItem(0));
        shadowOf(options).performItemClick(0);
        // There is no wait here, so the deletion must be complete by the time the click returns.
        assertTrue(indexOf(files, ours) < 0);
        assertTrue(!local.exists());
        assertTrue(ChatDAO.getInstance().loadChatFile(LISI).stream().noneMatch(f -> name.equals(f.getFileName())));
    }

    @Test
    public void recordedVideoIsPreviewedAndSent() {
        im.login("zhangsan", ZHANGSAN);
        ChatActivity chat = open(ChatActivity.class, chat(String.valueOf(LISI), "李四", 0));
        // The video button starts VideoActivity for a result.
        chat.findViewById(R.id.btn_chat_video).performClick();
        ShadowActivity.IntentForResult toVideo = shadowOf(chat).getNextStartedActivityForResult();
        VideoActivity video = open(VideoActivity.class, toVideo.intent);
        View shoot = video.findViewById(R.id.shoot_text);
        long t = SystemClock.uptimeMillis();
        // Press, advance the looper by 2100 ms, then release: the timed work during the hold runs
        // while the looper idles, and the screen must finish with a recorded file path.
        shoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        shoot.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
        Intent recorded = shadowOf(video).getResultIntent();
        String path = recorded.getStringExtra("videopath");
        assertTrue(new File(path).isFile());

        // Feeding the recording back makes ChatActivity start the preview, with the same path
        // under the video extra.
        shadowOf(chat).receiveResult(toVideo.intent, Activity.RESULT_OK, recorded);
        ShadowActivity.IntentForResult toPreview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(path, toPreview.intent.getStringExtra("video"));
        ChatVideoSendDialog preview = open(ChatVideoSendDialog.class, toPreview.intent);
        // send_click is called directly with a null view. Its result code goes back to the chat,
        // which must then send the file.
        preview.send_click(null);
        shadowOf(chat).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), null);
        String fileName = new File(path).getName();
        // The stored message is found by the recorded file's name and counts once it reaches
        // SEND_OK.
        assertTrue(Wait.until(() -> {
            ChatContentModel m = find(ZHANGSAN, String.valueOf(LISI), c -> fileName.equals(c.getAttachmentName()));
            return m != null && m.getSendflag() == ChatContentModel.SEND_OK;
        }));
    }

    @Test
    public void videoPickerListsOnlyVideos() throws Exception {
        // Two videos, one with an extra dot in its name, and a picture. Only .mp4 files may be
        // listed.
        File dir = new File(FileHelper.ecloud_root, "video");
        dir.mkdirs();
        new File(dir, "clip.mp4").createNewFile();
        new File(dir, "team.v2.mp4").createNewFile();
        new File(FileHelper.ecloud_root, "photo.jpg").createNewFile();
        VideoInfoListActivity picker = open(VideoInfoListActivity.class, new Intent());
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gallery_list_gridview);
        long videos;
        // The expected count is every .mp4 anywhere under the root, including files from earlier
        // tests, so the check doesn't need an empty folder.
        try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(new File(FileHelper.ecloud_root).toPath())) {
            videos = all.filter(f -> f.toString().endsWith(".mp4")).count();
        }
        assertEquals(videos, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        ((android.widget.CheckBox) first.findViewById(R.id.folder_list_item_check)).performClick();
        picker.findViewById(R.id.pic_send).performClick();
        String picked = shadowOf(picker).getResultIntent().getStringExtra("paths");
        assertTrue(picked.endsWith(".mp4"));
    }

    @Test
    public void contactProviderAnswersWithTheImUsers() {
        im.login("zhangsan", ZHANGSAN);
        // Queries the provider with zhangsan's user id appended to the contacts URI. The username
        // column must hold his name.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.withAppendedPath(Contact.Contacts.CONTENT_URI, String.valueOf(ZHANGSAN)),
                new String[] {"username"}, null, null, null);
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        assertEquals("张三", c.getString(0));
        c.close();
        // a contact inserted here is read and removed through the URI the insert answers
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("user_id", 987654);
        v.put("username", "新同事");
        // The URI returned by insert is used for both the read and the delete, and the delete must
        // report exactly one row.
        android.net.Uri added = RuntimeEnvironment.getApplication().getContentResolver().insert(Contact.Contacts.CONTENT_URI, v);
        c = RuntimeEnvironment.getApplication().getContentResolver().query(added, new String[] {"username"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("新同事", c.getString(0));
        c.close();
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().delete(added, null, null));
        // open to other apps
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(Contact.Contacts.CONTENT_URI.getAuthority(), 0).exported);
    }
    /**
     * Writes a 4×4 ARGB bitmap as PNG to bg.png in the cache dir. Each call overwrites the same
     * file.
     */
    private static File png() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void chatBackgroundPickedInSettingsIsKeptAndShownInChat() throws Exception {
        File png = png();
        // Opened with an empty intent and no IM login, the settings screen stores the background
        // under user id 0.
        ChatSettingActivity settings = open(ChatSettingActivity.class, new Intent());
        settings.findViewById(R.id.tv_chat_bg_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker's result is a file URI, and the screen must store the path of an existing
        // file.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));

        // The key is the user id followed by chat_bg. With no login the id is 0, giving 0chat_bg.
        String kept = settings.getSharedPreferences(settings.getString(R.string.packagename), 0).getString("0chat_bg", "");
        assertTrue(new File(kept).isFile());
        assertEquals(kept, ChatSettingActivity.getChatBackground());
        ChatActivity chat = open(ChatActivity.class, chat(String.valueOf(LISI), "李四", 0));
        // Once a background is set, the chat list's background is a bitmap drawable.
        assertTrue(chat.findViewById(R.id.lv_chat_content).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** after a restart the conversation list is up before the IM login answers (user id 0) */
    @Test
    public void chatBackgroundOfTheImUserIsReadOnceTheLoginAnswers() throws Exception {
        String kept = png().getPath();
        // Stores the picture under zhangsan's key and clears the in-memory background, so only the
        // login can bring the path back.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.packagename), 0).edit().putString(ZHANGSAN + "chat_bg", kept).commit();
        ChatSettingActivity.setChatBackground("");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        // The fragment is up before the login, as after a restart. The stored path must appear
        // once the login answers.
        im.login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> kept.equals(ChatSettingActivity.getChatBackground())));
        ChatActivity chat = open(ChatActivity.class, chat(String.valueOf(LISI), "李四", 0));
        assertTrue(chat.findViewById(R.id.lv_chat_content).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** a search without match shows "no results" alone, not over the previous search's rows */
    @Test
    public void conversationSearchWithoutMatchHidesEarlierResults() {
        // Unique token so the first search is sure to find this message.
        String token = "查找" + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        sendText(String.valueOf(LISI), token);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        EditText box = (EditText) host.findViewById(R.id.et_search);
        android.widget.ExpandableListView results = (android.widget.ExpandableListView) host.findViewById(R.id.listView_search);
        View blank = host.findViewById(R.id.tv_search_blank);
        // A search with a match must show the expandable results with at least one group.
        box.setText(token);
        host.findViewById(R.id.search_button).performClick();
        assertTrue(Wait.until(() -> results.getVisibility() == View.VISIBLE && results.getExpandableListAdapter() != null
                && results.getExpandableListAdapter().getGroupCount() > 0));

        // A second search with no match must show the blank text and hide the earlier results
        // entirely.
        box.setText("nothing-like-this");
        host.findViewById(R.id.search_button).performClick();
        assertTrue(Wait.until(() -> blank.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void requiredUpgradeLeadsFromTheConnectionBarToTheUpgradeScreen() {
        // The upgrade flag is set before the fragment is created, so the fragment's connection bar
        // shows the upgrade notice and button.
        ECloudApp.i().setNeedUpgrade(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        TextView bar = (TextView) host.findViewById(R.id.notify_title);
        TextView button = (TextView) host.findViewById(R.id.button_login);
        assertEquals(host.getString(R.string.upgrader_notify_title), bar.getText().toString());
        assertEquals(host.getString(R.string.upgrade), button.getText().toString());
        button.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        UpgradeActivity upgrade = open(UpgradeActivity.class, next);
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        // The upgrade button opens the store's details page for this package.
        assertEquals("market://details?id=" + upgrade.getPackageName(), shadowOf(upgrade).getNextStartedActivity().getDataString());
    }

    @Test
    public void broadcastsShowNewestFirstAndAreMarkedRead() {
        // Two broadcasts are written straight to the table, the second with the later sendtime.
        android.database.sqlite.SQLiteDatabase db = DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase();
        for (int i = 1; i <= 2; i++) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("sender", "行政部");
            v.put("recverid", 0);
            v.put("title", "通知" + i);
            v.put("content", "内容" + i);
            // sendtime is 1700000001 for the first and 1700000002 for the second, so the second is
            // newer and must show at row 0.
            v.put("sendtime", 1700000000 + i);
            db.insert(DatabaseHelper.TABLE_BROADCAST, null, v);
        }
        BroadcastActivity screen = open(BroadcastActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lv_broadcast);
        assertTrue(Wait.until(() -> indexOf(list, o -> true) >= 0));
        assertEquals("通知2", rowText(list, 0, R.id.tv_broadcast_title));
        assertEquals("通知1", rowText(list, 1, R.id.tv_broadcast_title));
        // Opening the screen marks the broadcasts read, so the new-broadcast count for receiver 0
        // drops to 0.
        assertEquals(0, ChatDAO.getInstance().getNewBroadcastCount(0));
    }

    /** the files load after the screen was first drawn (a busy phone): the list still fills and the spinner goes */
    @Test
    public void fileHelperLoadedAfterItsFirstDrawShowsTheList() throws Exception {
        // AsyncTasks are held rather than run, so the screen is drawn and the main looper idled
        // before the load happens.
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        FileHelperActivity helper = open(FileHelperActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first held task runs, on its own thread, like a late background load. The next
        // idle delivers its result on the main thread.
        Thread load = new Thread(held.get(0));
        load.start();
        load.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ListView) helper.findViewById(R.id.list_file)).getAdapter());
        assertEquals(View.GONE, helper.findViewById(R.id.progressBar).getVisibility());
    }

    /** a finger on the conversation rows after a search starts, before its results, finds no rows the list wasn't told of */
    @Test
    public void conversationRowsTouchedWhileASearchRuns() {
        String token = "搜" + System.nanoTime();
        im.login("zhangsan", ZHANGSAN);
        sendText(String.valueOf(LISI), token);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView chats = (ListView) host.findViewById(R.id.lv_conversation);
        // More than two rows must be laid out so that child 1 exists to touch.
        assertTrue(Wait.until(() -> chats.getChildCount() > 2));
        ((EditText) host.findViewById(R.id.et_search)).setText(token);
        host.findViewById(R.id.search_button).performClick();
        // The touch lands one pixel inside the second visible row, after the search starts and
        // before its results show.
        int y = chats.getChildAt(1).getTop() + 1;
        long t = SystemClock.uptimeMillis();
        chats.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        chats.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        View results = host.findViewById(R.id.listView_search);
        // The test passes when the tap completes and the search results still become visible.
        assertTrue(Wait.until(() -> results.getVisibility() == View.VISIBLE));
    }

    /** the broadcast row's delete removes that row, though a newer broadcast moved it while the dialog was open */
    @Test
    public void broadcastRowDeletedAfterItMovedIsTheRowRemoved() {
        im.login("zhangsan", ZHANGSAN);
        // A chat message comes first so the broadcast row is not at position 0. The later wait
        // needs room for it to move up.
        sendText(String.valueOf(LISI), "先 " + System.nanoTime());
        ChatDAO.getInstance().saveBroadcast(ZHANGSAN, "行政部", "旧通知", "内容", 1700000000);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView chats = (ListView) host.findViewById(R.id.lv_conversation);
        // Chat type 8 marks the broadcast row in this list.
        java.util.function.Predicate<Object> broadcast = o -> ((ChatModel) o).getChattype() == 8;
        assertTrue(Wait.until(() -> indexOf(chats, broadcast) > 0));
        int row = indexOf(chats, broadcast);
        int rows = chats.getAdapter().getCount();
        // The child index is the row minus the first visible position. The long-press opens the
        // options dialog.
        chats.getChildAt(row - chats.getFirstVisiblePosition()).performLongClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
        // A broadcast timestamped 60 s ahead of now moves the row up while the dialog is open.
        ChatDAO.getInstance().saveBroadcast(ZHANGSAN, "行政部", "新通知", "内容", (int) (System.currentTimeMillis() / 1000) + 60);
        assertTrue(Wait.until(() -> indexOf(chats, broadcast) < row));
        // Option 0 deletes. The broadcast row must vanish and the count drop by exactly one, so
        // the delete acted on the moved row and not on whatever now sits at its old position.
        shadowOf(options).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indexOf(chats, broadcast) < 0);
        assertEquals(rows - 1, chats.getAdapter().getCount());
    }
}
