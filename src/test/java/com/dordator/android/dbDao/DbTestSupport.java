package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.table.TableUtils;

import org.robolectric.RuntimeEnvironment;

/** Empties tables (the shared helper outlives a test) and signs a user in as LoginActivity does. */
final class DbTestSupport {

    private DbTestSupport() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void clear(Class<?>... tables) throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(ctx());
        for (Class<?> t : tables) {
            TableUtils.clearTable(helper.getConnectionSource(), t);
        }
    }

    static LoginInfo signIn(int userID, String userName) throws Exception {
        clear(LoginInfo.class);
        LoginInfo info = new LoginInfo();
        info.userID = userID;
        info.userName = userName;
        info.isCurrentUser = 1;
        new LoginDao(ctx()).createOrupdate(info);
        return info;
    }
}
