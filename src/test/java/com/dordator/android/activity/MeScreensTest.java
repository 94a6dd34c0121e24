/*
 * Exercises the "me" tab and the screens it opens, partly against the running server and partly
 * offline through Robolectric shadows. Screens are built with Robolectric.buildActivity and driven
 * by clicks on their real views. Started intents, results, toasts and dialogs are read back
 * through shadows. The tab is hosted in a bare FragmentActivity by adding FragmentFourth with
 * commitNow. The profile helper fetches the current profile through MyProfileLogic and waits for
 * it. Files written under /sdcard are deleted in finally blocks.
 */
package com.dordator.android.activity;

import static com.dordator.android.fragment.DirSupport.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.Logic.MyProfileLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.fragment.DirSupport;
import com.dordator.android.fragment.FragmentFourth;
import com.dordator.android.model.Advertisement;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** The "me" tab and the screens it opens, against the office server. */
@RunWith(AppTestRunner.class)
public class MeScreensTest {

    /** a signature saved on my profile shows there and on the server; logging out there (result 10) closes the tab's host */
    @Test
    public void savedSignatureShowsOnProfileAndServerAndLogoutClosesTheHost() throws Exception {
        DirSupport.login("wangwu", "ww123456");
        profile();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFourth()).commitNow();
        assertEquals("王五", text(host, R.id.my_name));
        host.findViewById(R.id.bt_my).performClick();
        // The profile screen is started for a result, and this same intent is needed later to hand
        // that result back to the host.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class, open).setup().get();
        assertEquals("人力资源部", text(a, R.id.msg_dept));

        // A time stamp makes each run's signature differ from the one the server already holds, so
        // the equality below proves a new save.
        String sign = "签名" + System.currentTimeMillis();
        ((EditText) a.findViewById(R.id.msg_sign)).setText(sign);
        a.findViewById(R.id.head_tv_right).performClick();
        // The toast is the save's completion signal; the wait ends once its text matches.
        assertTrue(Wait.until(() -> a.getString(R.string.toast_set_finish).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(sign, text(a, R.id.msg_sign));
        // A fresh profile request confirms that the server stored the value, not just the screen.
        assertEquals(sign, profile().sign);

        a.findViewById(R.id.msg_logout).performClick();
        // The second button of the custom dialog confirms the logout; the activity must then
        // finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
        assertTrue(Wait.until(a::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10, shadowOf(a).getResultCode());
        // Handing result code 10 back to the host is what makes the host finish.
        shadowOf(host).receiveResult(open, 10, null);
        assertTrue(host.isFinishing());
    }

    /** MeActivity shows my name, login name and the cached avatar picture */
    @Test
    public void meScreenShowsOwnNameAndAvatar() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        // The avatar file is named by the profile's avatar field under the cache directory, so it
        // must exist before the screen is built.
        File avatar = new File("/sdcard/huaxiaOaCache/" + profile().avatar);
        avatar.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(avatar)) {
            // The odd 7-pixel width identifies this file when the icon is checked below.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        try {
            MeActivity a = Robolectric.buildActivity(MeActivity.class).setup().get();
            assertEquals("张三", text(a, R.id.my_name));
            assertEquals("zhangsan", text(a, R.id.my_loginName));
            Drawable icon = ((ImageView) a.findViewById(R.id.my_icon)).getDrawable();
            assertEquals(7, ((BitmapDrawable) icon).getBitmap().getWidth());
        } finally { // a saved picture is never fetched again: the blank one is not left for later runs
            avatar.delete();
        }
    }

    /** the me tab opens help, my meetings and change password as web pages and the IM file helper */
    @Test
    public void meTabLinksOpenTheirPages() {
        DirSupport.login("zhangsan", "zs123456");
        profile();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFourth()).commitNow();
        host.findViewById(R.id.bt_help).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        // startsWith allows the help url to carry more after its base.
        assertTrue(help.getStringExtra("gotoURL").startsWith(GlobalPamas.HELP_URL));
        assertTrue(help.getBooleanExtra("help", false));
        host.findViewById(R.id.bt_zoom).performClick();
        Intent zoom = shadowOf(host).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(GlobalPamas.MY_MEETING_URL, zoom.getStringExtra("gotoURL"));
        host.findViewById(R.id.bt_change_pwd).performClick();
        assertEquals(GlobalPamas.CHANGE_PWD_URL + "zhangsan", shadowOf(host).getNextStartedActivity().getStringExtra("gotoURL"));
        host.findViewById(R.id.bt_zx_file).performClick();
        // This activity is started from the application context, so its intent is read from the
        // application's shadow and not the host's.
        Intent files = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mirero.ecloud.im.activity.FileHelperActivity", files.getComponent().getClassName());
    }

    /** a page collected in the web view is listed, opens again and can be removed */
    @Test
    public void collectedPageIsListedOpensAndIsRemoved() {
        DirSupport.login("zhangsan", "zs123456");
        // nanoTime keeps the url unique, so collected entries from earlier runs cannot match it.
        String url = "http://oa.company.example/doc/" + System.nanoTime();
        Intent page = new Intent(ctx(), HtmlViewActivity.class).putExtra("gotoURL", url)
                .putExtra("title", "会议纪要").putExtra("boolean_collect", true).putExtra("isgetsetting", false);
        // Clicking the right header button of a collectable page stores it for the collection
        // list.
        Robolectric.buildActivity(HtmlViewActivity.class, page).setup().get().findViewById(R.id.head_tv_right).performClick();

        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.collect_list);
        // Searches from the end for the row whose detailUrl is this url; row ends at -1 if there
        // is none, and the assertion fails.
        int row = list.getCount() - 1;
        while (row >= 0 && !url.equals(((com.dordator.android.DBmodel.MyCollectEntity) list.getItemAtPosition(row)).detailUrl)) {
            row--;
        }
        assertTrue(row >= 0);
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("会议纪要", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(item, row, row);
        assertEquals(url, shadowOf(a).getNextStartedActivity().getStringExtra("gotoURL"));

        int before = list.getCount();
        // The long-click listener is called directly; it opens the delete confirmation dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, item, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
        // The list is looked up again after the removal, and its count must have dropped by one.
        ListView after = (ListView) a.findViewById(R.id.collect_list);
        assertEquals(before - 1, after.getCount());
    }

    /** a camera frame holding a QR code opens its link in the in-app web page */
    @Test
    public void qrFrameOpensItsLink() throws Exception {
        DirSupport.login("zhangsan", "zs123456");
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        String link = "https://a.company.example/zx";
        BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        // A YUV 4:2:0 frame holds w*h luma bytes plus w*h/2 chroma bytes, 86400 here; only the
        // luma plane is filled, dark where the matrix is set and light elsewhere.
        byte[] yuv = new byte[240 * 240 * 3 / 2];
        for (int i = 0; i < 240 * 240; i++) {
            // i % 240 is the column and i / 240 the row, so the matrix is copied row by row; for
            // example, i = 241 is column 1 of row 1.
            yuv[i] = (byte) (m.get(i % 240, i / 240) ? 0 : 255);
        }
        // A blank frame yields no code, so decode returns false and nothing is started before the
        // real frame is tried.
        assertFalse(a.decode(new byte[240 * 240 * 3 / 2], 240, 240));
        assertTrue(a.decode(yuv, 240, 240));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("gotoURL"));
        // A successful decode also finishes the scanner.
        assertTrue(a.isFinishing());
    }

    /** the camera gets a FileProvider uri of TakePhoto's file; the dialog, made again while the camera ran, hands back the picture's name */
    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        // The controller is kept so the dialog can be recreated, as happens when the system
        // destroys it while the camera app runs.
        ActivityController<SelectPhotoDialog> dialog = Robolectric.buildActivity(SelectPhotoDialog.class).setup();
        SelectPhotoDialog a = dialog.get();
        a.findViewById(R.id.takePhoto).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must carry the app's FileProvider authority rather than be a plain file
        // uri.
        assertEquals("com.dordator.android.fileprovider", out.getAuthority());
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        // Red dots along a diagonal give the JPEG some content; x steps by 7 and y is 3/4 of x, so
        // the last dot is at (1197, 897).
        for (int x = 0; x < 1200; x += 7) {
            photo.setPixel(x, x * 3 / 4, Color.RED);
        }
        // the uri's path under the "sdcard" root is where the camera app writes
        try (OutputStream os = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        try {
            a = dialog.recreate().get();
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            ArrayList<String> paths = shadowOf(a).getResultIntent().getStringArrayListExtra("photo_path");
            assertEquals(1, paths.size());
            // The returned name is relative to the picture cache directory, and the file there
            // must not be empty.
            assertTrue(new File("/sdcard/huaxiaOaCache/picture/" + paths.get(0)).length() > 0);
        } finally {
            new File(out.getPath()).delete();
        }
    }

    /** a photo the camera took sideways (orientation 90) is kept upright, scaled or not: 1600x1200 as 600x800, 640x480 as 480x640 */
    @Test
    public void sidewaysCameraPhotoIsKeptUpright() throws Exception {
        for (int w : new int[]{1600, 640}) {
            SelectPhotoDialog a = Robolectric.buildActivity(SelectPhotoDialog.class).setup().get();
            a.findViewById(R.id.takePhoto).performClick();
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            String taken = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            try (OutputStream os = new FileOutputStream(taken)) {
                // The height is 3/4 of the width: 1600x1200 on the first pass and 640x480 on the
                // second.
                Bitmap.createBitmap(w, w * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            ExifInterface exif = new ExifInterface(taken);
            // ORIENTATION_ROTATE_90 tags the saved picture as needing a quarter turn to stand
            // upright.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
            try {
                shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the dimensions of the file as the dialog rewrote
                // it, without decoding pixels.
                BitmapFactory.decodeFile(taken, o);
                // The long side is capped at 800 and the sides swap. For w = 1600: min is 800, so
                // 800 * 3 / 4 = 600 and the result is 600x800. For w = 640: min is 640, giving
                // 480x640.
                assertEquals(Math.min(w, 800) * 3 / 4 + "x" + Math.min(w, 800), o.outWidth + "x" + o.outHeight);
            } finally {
                new File(taken).delete();
            }
        }
    }

    /** feedback goes to the server as a text file */
    @Test
    public void feedbackIsUploaded() {
        DirSupport.login("zhangsan", "zs123456");
        MyFeedbackActivity a = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedback_content)).setText("通讯录搜索很好用");
        a.findViewById(R.id.head_tv_right).performClick();
        String ok = a.getString(R.string.text_oa_submitsuccess);
        assertTrue(Wait.until(() -> DirSupport.dialogText().contains(ok)));
    }

    /** the advertisement page loads its jump url over https, or as given with its own scheme; the home ad closes on hxoaback:// */
    @Test
    public void adPagesLoadTheirPages() {
        Advertisement ad = new Advertisement();
        // Each pair is the jump_url given and the url the web view must load: https is added to a
        // bare host path, and a full url is kept.
        for (String[] link : new String[][]{{"a.company.example/ad/1", "https://a.company.example/ad/1"},
                {"https://a.company.example/ad/3", "https://a.company.example/ad/3"}}) {
            ad.jump_url = link[0];
            AdvertisementActivity a = Robolectric.buildActivity(AdvertisementActivity.class,
                    new Intent(ctx(), AdvertisementActivity.class).putExtra("advertisement", ad)).setup().get();
            assertEquals(link[1], shadowOf((WebView) a.findViewById(R.id.webView_ad)).getLastLoadedUrl());
        }

        AdOnHomePageActivity home = Robolectric.buildActivity(AdOnHomePageActivity.class, new Intent(ctx(), AdOnHomePageActivity.class)
                .putExtra(AdOnHomePageActivity.BUNDLE_KEY_URL, "http://a.company.example/ad/2")).setup().get();
        WebView web = (WebView) home.findViewById(R.id.webView_ad);
        assertEquals("http://a.company.example/ad/2", shadowOf(web).getLastLoadedUrl());
        // true from the client means the page handled the link itself, and handling it finishes
        // the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hxoaback://"));
        assertTrue(home.isFinishing());
    }

    /** a page's second loading dialog (two requests at once) takes the first one's place, so one dismiss leaves none */
    @Test
    public void secondWaitDialogOfAPageTakesTheFirstOnesPlace() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment page = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Two requests in a row each show a wait dialog; after one dismiss, none of the dialogs
        // ever shown may still be showing.
        page.showWaitDialog();
        page.showWaitDialog();
        page.dismissDialog();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    /** the audio player plays the given file and stops on request; a player done with is released */
    @Test
    public void audioPlaysAndStops() {
        String path = "/sdcard/huaxiaOaCache/voice.amr";
        // Registering 60000 ms of media for the path lets the shadow player prepare and play a
        // file that was never written.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<HXAudioPlayerActivity> screen = Robolectric.buildActivity(HXAudioPlayerActivity.class,
                new Intent(ctx(), HXAudioPlayerActivity.class).putExtra(HXAudioPlayerActivity.KEY_FILE_PATH, path)).setup();
        HXAudioPlayerActivity a = screen.get();
        a.findViewById(R.id.ib_play).performClick();
        assertTrue(a.player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_stop).getVisibility());
        a.findViewById(R.id.ib_stop).performClick();
        assertFalse(a.player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_play).getVisibility());

        // Pressing play again must release the earlier player (state END) before a new one is
        // used; destroying the screen then releases the current one.
        MediaPlayer first = a.player;
        a.findViewById(R.id.ib_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
    }

    /**
     * The success callback stores the profile. No error callback is overridden, so a failed
     * request leaves got[0] null until the wait times out and the assertion fails.
     */
    static MyProfileEntity profile() {
        final MyProfileEntity[] got = new MyProfileEntity[1];
        new MyProfileLogic(ctx()) {
            @Override
            public void updateUIBySucess(MyProfileEntity p) {
                got[0] = p;
            }
        }.profile();
        assertTrue(Wait.until(() -> got[0] != null));
        return got[0];
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
