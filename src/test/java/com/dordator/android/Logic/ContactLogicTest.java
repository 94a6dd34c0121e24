package com.dordator.android.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.UpdatedAll;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.utility.ConnectUtils;
import com.google.gson.Gson;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class ContactLogicTest {

    private static final String LONG_AGO = "20000101000000";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static String isAll(String date) {
        final Box<String> box = new Box<>();
        new ContactAllLogic() {
            @Override
            public void isAllSucess(String r) {
                box.ok(r);
            }

            @Override
            public void isAllError(RequestBaseResult r) {
                box.err(r);
            }
        }.isAll(date);
        return box.get();
    }

    @Test
    public void fullOrIncrementalUpdateAndZipName() {
        Session.login("zhangsan", "zs123456");
        assertEquals("-1", isAll(LONG_AGO));
        assertTrue(Integer.parseInt(isAll(daysAgo(3))) >= 1);

        final Box<String> box = new Box<>();
        new ContactAllLogic() {
            @Override
            public void versionnumSucess(String r) {
                box.ok(r);
            }

            @Override
            public void versionnumError(RequestBaseResult r) {
                box.err(r);
            }
        }.versionnum();
        String zip = box.get();
        assertFalse(zip.isEmpty());
        assertFalse(zip.contains("/"));
    }

    @Test
    public void connectUtilsFetchesIncrementalUpdate() throws Exception {
        Session.login("zhangsan", "zs123456");
        String json = EntityUtils.toString(
                ConnectUtils.getHttpEntity(ctx, GlobalPamas.ContactUpDate_URL + daysAgo(3)), "UTF-8");
        UpdatedAll all = new Gson().fromJson(json, UpdatedAll.class);
        assertNotNull(all.time);
        assertTrue(ids(all.updates.persons).contains(1006));
        assertTrue(ids(all.deletes.persons).contains(1007));
        assertFalse(ids(all.updates.persons).contains(1001));
    }

    @Test
    public void connectUtilsThrowsWhenNotLoggedIn() {
        Session.none();
        try {
            ConnectUtils.getHttpEntity(ctx, GlobalPamas.ContactUpDate_URL + daysAgo(3));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("HTTP 4"));
        }
    }

    private static List<Integer> ids(List<Contact> list) {
        List<Integer> ids = new ArrayList<>();
        for (Contact c : list) {
            ids.add(c.id);
        }
        return ids;
    }

    /** add a favourite, sync it into the local table, delete it, sync again */
    @Test
    public void favouritesRoundTrip() {
        Session.login("wangwu", "ww123456");
        List<Contact> people = new ArrayList<>();
        for (int id : new int[]{1001, 1004}) {
            Contact c = new Contact();
            c.id = id;
            c.last_name = "L" + id;
            c.first_name = "F";
            people.add(c);
        }
        new ContactDao(ctx).addContact(people);
        CommonDao commonDao = new CommonDao(ctx);

        final Box<Common> posted = new Box<>();
        new ContactsCommonLogic(ctx) {
            @Override
            public void requestPostOk(Common c) {
                posted.ok(c);
            }

            @Override
            public void requestPostError(RequestBaseResult r) {
                posted.err(r);
            }
        }.postCommon(commonDao.data(new ContactDao(ctx).queryUserIdData(1004), 0));
        int favId = posted.get().detail_common_id;
        assertTrue(favId > 0);

        sync();
        assertEquals(favId, commonDao.getCommon(1004).detail_common_id);

        final Box<Boolean> deleted = new Box<>();
        new ContactsCommonLogic(ctx) {
            @Override
            public void requestDeleteOk() {
                deleted.ok(true);
            }

            @Override
            public void requestDeleteError(RequestBaseResult r) {
                deleted.err(r);
            }
        }.deleteCommon(favId, commonDao.getCommon(1004));
        deleted.get();
        sync();
        assertFalse(commonDao.queryBool(1004));
    }

    private void sync() {
        final Box<String> box = new Box<>();
        new ContactsCommonLogic(ctx) {
            @Override
            public void requestUpdateOk(String date) {
                box.ok(date);
            }

            @Override
            public void requestUpdateError(RequestBaseResult r) {
                box.err(r);
            }
        }.getUpdateCommon(LONG_AGO);
        assertNotNull(box.get());
    }
}
