/*
 * Taps the links of a document page served by the office server, handing each one to the web view
 * client of the in-app HtmlViewActivity. open logs in, builds the page and scrapes the anchors of
 * the same HTML into a label-to-address map. tap passes an address to shouldOverrideUrlLoading;
 * its two-argument form also takes the activity started for a result and checks the request code.
 * The test then builds that activity, feeds its result back to the page with receiveResult, and
 * reads the javascript URL the page loaded last through js. get and html fetch from the server
 * directly with the current user's access token.
 */
package com.dordator.android.activity;

import static com.dordator.android.fragment.DirSupport.ctx;
import static com.dordator.android.fragment.DirSupport.fragment;
import static com.dordator.android.fragment.DirSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.attendance.ShowLocationActivity;
import com.dordator.android.calendar.TestCalendarProvider;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentAll;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.webview.WebViewConstant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The links of the office server's document page, tapped in the in-app web page as the page would. */
@RunWith(AppTestRunner.class)
public class WebLinksTest {

    /**
     * Address of document 2; every test opens this page.
     */
    private static final String DOC = "http://oa.company.example/doc/2";
    private HtmlViewActivity page;
    private WebView web;
    /**
     * Label to address for each anchor on the page, rebuilt by every open; when a label appears
     * twice, the last address wins.
     */
    private Map<String, String> links;

    /** a picture taken for "attach a photo" is uploaded; the page gets the upload's address, which serves that picture */
    @Test
    public void photoIsUploadedAndItsAddressGoesToThePage() throws Exception {
        open();
        IntentForResult ask = tap("附加照片", WebViewConstant.INTENT_SELECTPHOTO_REQUESTCODE);
        SelectPhotoDialog dialog = Robolectric.buildActivity(SelectPhotoDialog.class, ask.intent).setup().get();
        // Taking a photo starts the camera for a result, with EXTRA_OUTPUT naming a file; the test
        // writes a 400×300 blue JPEG at quality 90 into that file, as a camera would.
        dialog.findViewById(R.id.takePhoto).performClick();
        Intent camera = shadowOf(dialog).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream os = new FileOutputStream(taken)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        try {
            // Results are chained: the camera's OK goes to the dialog, and the dialog's own result
            // code and intent go to the page under the original request.
            shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, null);
            shadowOf(page).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            assertTrue(Wait.until(() -> js().startsWith("javascript:onPhoto(")));
            // Removing the javascript:onPhoto(' prefix and the '); suffix leaves the JSON, whose
            // url field is the upload's address.
            String url = new JSONObject(js().replaceAll("^javascript:onPhoto\\('|'\\);$", "")).getString("url");
            // The dialog's result names the copy it made in the picture cache; the bytes served
            // from the upload url must equal that copy.
            String name = shadowOf(dialog).getResultIntent().getStringArrayListExtra("photo_path").get(0);
            try (InputStream in = new FileInputStream("/sdcard/huaxiaOaCache/picture/" + name)) {
                assertArrayEquals(in.readAllBytes(), get(url).getInputStream().readAllBytes());
            }
        } finally { // the camera's picture is the test's own: none is left in the app's cache
            taken.delete();
        }
    }

    /** the text of a scanned code goes to the page, a quote or backslash in it escaped in the script's string */
    @Test
    public void scannedTextGoesToThePage() throws Exception {
        open();
        // Each pair holds the scanned text and the expected script argument; the second pair
        // checks that a quote becomes \' and a backslash is doubled.
        String[][] scans = {{"HT-2027-001", "'HT-2027-001'"}, {"Tom's desk \\ 3F", "'Tom\\'s desk \\\\ 3F'"}};
        for (String[] s : scans) {
            IntentForResult ask = tap("扫一扫", WebViewConstant.INTENT_SWEEP_REQUESTCODE);
            CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, ask.intent).setup().get();
            // Without a calling activity, the capture screen would have nowhere to return its
            // result.
            shadowOf(scan).setCallingActivity(page.getComponentName());
            BitMatrix m = new QRCodeWriter().encode(s[0], BarcodeFormat.QR_CODE, 240, 240);
            // Builds a 240×240 YUV420 frame: the first 57600 bytes are luminance, 0 for a dark
            // module and 255 for a light one, and the 28800 chroma bytes after them stay zero.
            byte[] yuv = new byte[240 * 240 * 3 / 2];
            for (int i = 0; i < 240 * 240; i++) {
                yuv[i] = (byte) (m.get(i % 240, i / 240) ? 0 : 255);
            }
            assertTrue(scan.decode(yuv, 240, 240));
            shadowOf(page).receiveResult(ask.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            assertEquals("javascript:onScan(" + s[1] + ");", js());
        }
    }

    /** the people chosen for "pick an approver" go to the page; the sender's name opens their details */
    @Test
    public void chosenPeopleGoToThePageAndTheSenderOpensTheirDetails() throws Exception {
        open();
        // fillDirectory supplies the contacts; the all-contacts list must reach 3 rows before the
        // clicks.
        DirSupport.fillDirectory();
        IntentForResult ask = tap("选择审批人", WebViewConstant.INTENT_SELECTCONTACT_REQUESTCODE);
        AddressBookActivity picker = Robolectric.buildActivity(AddressBookActivity.class, ask.intent).setup().get();
        assertTrue(Wait.until(() -> fragment(picker, FragmentAll.class) != null));
        ListView list = (ListView) fragment(picker, FragmentAll.class).getView().findViewById(R.id.linkman_listview_all_common);
        assertTrue(Wait.until(() -> rows(list.getAdapter()).size() == 3));
        list.performItemClick(null, 1, 1);
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.btn_ab_ok).performClick();
        shadowOf(page).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the row clicks and OK, the page must receive a JSON array holding only lisi with
        // id 1002.
        assertEquals("javascript:onApprover('[{\"id\":1002,\"name\":\"李四\",\"username\":\"lisi\"}]');", js());

        // Tapping the sender's name starts ContactsDetailsActivity, with the Contact in the "asd"
        // extra.
        tap("王五");
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals("王五", ((Contact) details.getSerializableExtra("asd")).all_name);
        assertEquals(ContactsDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    /** a verified gesture is told to the page */
    @Test
    public void gestureVerificationGoesToThePage() throws Exception {
        open();
        IntentForResult ask = tap("验证手势并提交", WebViewConstant.INTENT_GESTURE_REQUESTCODE);
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, ask.intent).setup().get();
        // Stores 14789 as the saved gesture under "gesturelock" and draws the same pattern, so the
        // verification succeeds and the page gets '1'.
        lock.saveData("gesturelock", "14789");
        lock.onPattern("14789");
        shadowOf(page).receiveResult(ask.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals("javascript:onVerified('1');", js());
    }

    /** the directory tab link brings the main screen (open under the page) forward on that tab */
    @Test
    public void tabLinkSwitchesTheMainScreensTab() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        // Main is set up before the page so that it lies under it; the tab link's intent must
        // carry FLAG_ACTIVITY_CLEAR_TOP, and delivering it through newIntent must show
        // FragmentThird.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        open();
        tap("通讯录");
        Intent tab = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.newIntent(tab);
        assertTrue(Wait.until(() -> fragment(main.get(), FragmentThird.class) != null && fragment(main.get(), FragmentThird.class).isVisible()));
    }

    /** the sender's number, copy, save photo, map and calendar links reach the phone's dialler, clipboard, gallery, map screen and calendar */
    @Test
    public void phoneLinksReachThePhone() throws Exception {
        // A test calendar provider registered under the calendar authority, together with the
        // calendar permissions, lets the add-to-schedule link insert an event that the query below
        // reads back.
        Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        open();
        // The number link must start ACTION_DIAL with a tel: URI of the same number.
        tap("13800000003");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
        // The copy link puts the document title into the clipboard's primary clip.
        tap("复制标题");
        assertEquals("关于调整考勤制度的通知",
                ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // The location link opens ShowLocationActivity with the place name and latitude 39.915,
        // compared to within 1e-9.
        tap("办理地点");
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("总部大厦", map.getStringExtra(ShowLocationActivity.KEY_ADDRESS));
        assertEquals(39.915, map.getDoubleExtra(ShowLocationActivity.KEY_LATITUDE, 0), 1e-9);
        tap("加入日程");
        Cursor event = ctx().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null);
        assertTrue(event.moveToFirst());
        assertEquals("关于调整考勤制度的通知", event.getString(0));
        // Saving the photo is asynchronous, so the test waits for a media-scanner broadcast; the
        // file that broadcast names must not be empty.
        tap("保存现场照片");
        assertTrue(Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    /** an audio attachment is fetched with the login and plays in the audio player; a PDF goes to the phone's viewer */
    @Test
    public void attachmentsAreFetchedAndOpened() throws Exception {
        open();
        // The attachment is downloaded before the player starts, so the test waits for the start;
        // the path ends under the docment folder, and the file begins with the RIFF header of a
        // WAV.
        tap("录音.wav");
        assertTrue(Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent audio = shadowOf(page).getNextStartedActivity();
        String path = audio.getStringExtra(HXAudioPlayerActivity.KEY_FILE_PATH);
        assertTrue(path.endsWith("/docment/录音.wav"));
        try (InputStream in = new FileInputStream(path)) {
            assertEquals("RIFF", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
        }
        // ShadowMediaPlayer needs media info registered for this data source, here 1000 ms long
        // with no preparation delay, before the play button can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HXAudioPlayerActivity player = Robolectric.buildActivity(HXAudioPlayerActivity.class, audio).setup().get();
        player.findViewById(R.id.ib_play).performClick();
        assertTrue(player.player.isPlaying());

        // FileProvider keeps the roots it read first, under an earlier test's app folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // After the root cache is cleared, the PDF must open with ACTION_VIEW, type
        // application/pdf and a content URI of the app's file provider.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        tap("说明.pdf");
        assertTrue(Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString().startsWith("content://com.dordator.android.fileprovider/"));
    }

    /** a submit the server refuses (stale login) is told to the user; "send again" resends it, and the server keeps it */
    @Test
    public void failedSubmitIsSentAgain() throws Exception {
        open();
        String submit = "http://oa.company.example/doc/2/submit?opinion=" + URLEncoder.encode("同意", "UTF-8") + "&approvers=lisi";
        HttpURLConnection stale = (HttpURLConnection) new URL(submit).openConnection();
        stale.setRequestProperty("Cookie", "access_token=stale");
        Matcher failed = Pattern.compile("oasubmitfailed://[^']*").matcher(new String(stale.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(failed.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, failed.group()));
        assertTrue(DirSupport.dialogText().contains(page.getString(R.string.text_oa_submitfailed)));
        // The second button is send again: the page reloads the same submit address, and a fetch
        // with the valid token gets a success link while the document shows the recorded opinion.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
        assertEquals(submit, shadowOf(web).getLastLoadedUrl());
        assertTrue(html(submit).contains("oasubmitsuccess://"));
        assertTrue(html(DOC).contains("zhangsan：同意，审批人 lisi"));
    }

    /** a file picked for the page's file input goes back to the page */
    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        open();
        // The one-element array captures what the callback receives.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        // The page must start the chooser under FILECHOOSER_RESULTCODE_FOR_ANDROID_5 and pass the
        // picked content URI back as a one-element array.
        IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WebViewConstant.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, ask.requestCode);
        Uri picked = Uri.parse("content://media/external/file/7");
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
    }

    // ------------------------------------------------------------------ helpers

    /** zhangsan opens document 2 in the in-app web page; the links are those the server put on that page */
    private void open() throws Exception {
        // Logs in first, so that the page and the direct fetch both carry zhangsan's token. The
        // page must have loaded DOC; the anchors are then taken from a separate fetch, and only
        // single-quoted hrefs match the pattern.
        DirSupport.login("zhangsan", "zs123456");
        page = Robolectric.buildActivity(HtmlViewActivity.class, new Intent(ctx(), HtmlViewActivity.class).putExtra("gotoURL", DOC)).setup().get();
        web = (WebView) page.findViewById(R.id.wv_content);
        assertEquals(DOC, shadowOf(web).getLastLoadedUrl());
        links = new HashMap<>();
        Matcher a = Pattern.compile("<a href='([^']*)'>([^<]*)</a>").matcher(html(DOC));
        while (a.find()) {
            links.put(a.group(2), a.group(1));
        }
    }

    private void tap(String label) {
        // Uses the label as the failure message; a label that is not on the page gives a null
        // address.
        assertTrue(label, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(label)));
    }

    private IntentForResult tap(String label, int requestCode) {
        tap(label);
        // Takes the next activity started for a result and checks that its request code matches.
        IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(requestCode, ask.requestCode);
        return ask;
    }

    private String js() {
        // After a result is delivered, the page's last load is the javascript: call it made.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the current user's token as the access_token cookie; no request is made until the
        // stream is read.
        c.setRequestProperty("Cookie", "access_token=" + LoginInfo.getCurrentUserToken(ctx()));
        return c;
    }

    private static String html(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8.
        return new String(get(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
