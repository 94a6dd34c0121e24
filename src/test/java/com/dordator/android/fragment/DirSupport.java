package com.dordator.android.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.DeptPermissionManager;
import com.dordator.android.utility.UpdateContactDeptThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Login, directory and screen helpers of the directory tests. */
public final class DirSupport {

    private DirSupport() {
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** logs a seed user in (Session.login) with fresh directory statics and the first start's permissions */
    public static void login(String user, String pwd) {
        // the directory screens share these statics; every test starts from a fresh app state
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        GlobalPamas.deptID = 0;
        GlobalPamas.addressBook = "";
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0;
        GlobalPamas.scroll_position = 0;
        Session.login(user, pwd);
        // granted as after the first start: MainActivity asks for two sets at once otherwise
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** fills the directory tables with the program's sync thread and sets the visible scope */
    public static void fillDirectory() {
        final boolean[] done = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 104 || msg.what == 105) {
                done[0] = true;
            }
            return true;
        });
        new UpdateContactDeptThread(ctx(), handler).start();
        assertTrue(Wait.until(() -> done[0], 30000));
        DeptPermissionManager permission = new DeptPermissionManager(ctx());
        HuaXiaMOAApplication.applicationContext.setDeptPermissionManager(permission);
        permission.requestDeptScope();
        String key = "dept_scope_cache_" + LoginInfo.getCurrentUserID(ctx());
        assertTrue(Wait.until(() -> ctx().getSharedPreferences("huaxiaSP", 0).contains(key)));
    }

    /** lets the main looper run for a while (delayed posts included) */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) {
                    return (T) c;
                }
            }
        }
        return null;
    }

    /** names of a directory list's rows: people by name, departments by name */
    public static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Contact ? ((Contact) item).all_name
                    : item instanceof Dept ? ((Dept) item).descript : String.valueOf(item));
        }
        return rows;
    }

    /** every text in the latest dialog */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
