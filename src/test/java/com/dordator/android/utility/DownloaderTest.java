/*
 * Checks that a download the server refuses returns false, posts a single message to the caller's
 * handler and leaves neither the target file nor its .tmp sibling behind.
 */
package com.dordator.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DownloaderTest {

    @Test
    public void aRefusedDownloadLeavesNoFileAndReportsFailure() throws Exception {
        // 未登录（先清掉前面测试留下的登录）：服务器拒绝下载通讯录包
        TableUtils.clearTable(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getConnectionSource(),
                LoginInfo.class);
        // Message codes are collected on the main looper, where the handler runs, and read only
        // after Wait.until has idled it.
        final List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "allzip/all.zip");
        Downloader loader = new Downloader();
        // Four distinct what values are passed; the test expects only the last, 3, to arrive for a
        // refused download.
        loader.setHandler(handler, 0, 1, 2, 3);

        boolean ok = loader.download(RuntimeEnvironment.getApplication(), target.getPath(), GlobalPamas.ALLDOWNLOAD_URL);

        // download answers false straight away, while the handler message is delivered later
        // through the looper.
        assertFalse(ok);
        assertTrue(Wait.until(() -> !whats.isEmpty()));
        assertEquals(List.of(3), whats);
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }
}
