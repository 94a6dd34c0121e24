/*
 * All helpers go through DatabaseHelper.getInstance on the Robolectric application, so tests share
 * one database and rows stay unless a test clears them.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.table.TableUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Empties tables (the shared helper outlives a test), signs a user in as LoginActivity does, makes departments. */
final class DbTestSupport {

    private DbTestSupport() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void clear(Class<?>... tables) throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(ctx());
        for (Class<?> t : tables) {
            // clearTable deletes rows but leaves the table and its schema in place.
            TableUtils.clearTable(helper.getConnectionSource(), t);
        }
    }

    static LoginInfo signIn(int userID, String userName) throws Exception {
        // Clearing first leaves exactly one login row, so the current user cannot be ambiguous.
        clear(LoginInfo.class);
        LoginInfo info = new LoginInfo();
        info.userID = userID;
        info.userName = userName;
        info.isCurrentUser = 1;
        new LoginDao(ctx()).createOrupdate(info);
        return info;
    }

    /**
     * Only id and parent are set; tests that need names or order fill them in afterwards.
     */
    static Dept dept(int id, int parent) {
        Dept d = new Dept();
        d.id = id;
        d.parent_id = parent;
        return d;
    }

    /**
     * The input order is kept, so tests can assert the order a query returned.
     */
    static List<Integer> ids(List<Dept> depts) {
        List<Integer> l = new ArrayList<>();
        for (Dept d : depts) {
            l.add(d.id);
        }
        return l;
    }
}
